// Part of the host stand-in.
package io.jmix.ui.screen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(ElementType.METHOD)
public @interface Subscribe {
    String value() default "";

    String id() default "";

    /**
     * Jmix's Target also has CONTROLLER, FRAME and DATA_LOADER; this stub's has none of them.
     */
    Target target() default Target.COMPONENT;
}
