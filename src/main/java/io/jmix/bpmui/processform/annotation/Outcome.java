/*
 * Declares a runtime-retained, class-level annotation that names one outcome by id and lists the
 * output variables tied to it, none by default.
 */
package io.jmix.bpmui.processform.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Metadata of the process outcome.
 *
 * @see ProcessForm
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Outcome {

    String id();

    OutputVariable[] outputVariables() default {};

}
