package io.jmix.bpmui.processform.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Metadata of the parameter that outlines the features of the process for which it is used.
 *
 * @see ProcessForm
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Param {

    // Required because it has no default; every param must give a name.
    String name();

}
