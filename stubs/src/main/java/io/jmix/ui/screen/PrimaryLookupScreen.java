// Part of the host stand-in.
package io.jmix.ui.screen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the screen that opens for the entity class when a builder is given no screen class. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PrimaryLookupScreen {
    Class<?> value();
}
