package io.jmix.bpmui.processform.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Metadata of the output variable.
 *
 * @see ProcessForm
 * @see Outcome
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface OutputVariable {

    String name();

    // Takes any class, since the raw Class type puts no bound on it.
    Class type();

}
