package io.jmix.bpmui.processform.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that receives the value of a process form parameter.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ProcessFormParam {

    // Empty rather than null by default, since annotation members cannot be null.
    String name() default "";

}
