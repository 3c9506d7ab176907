package io.jmix.bpmui.processform.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for a user interface component to provide metadata of the process
 * the form is used for.
 * <p>
 * Example:
 * <pre>
 * &#064;ProcessForm(allowedProcessKeys = {"startOrder", "startOrder2"})
 * &#064;UiDescriptor("order-process-form-fragment.xml")
 * public class OrderProcessFormFragment extends ProcessFormFragment {
 * ...
 * }
 * </pre>
 *
 * @see ProcessFormParam
 * @see ProcessVariable
 * @see io.jmix.bpmui.processform.ProcessFormContext
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ProcessForm {

    // All four members default to empty arrays, so a bare @ProcessForm compiles.
    String[] allowedProcessKeys() default {};

    Param[] params() default {};

    Outcome[] outcomes() default {};

    // Form-level output variables, separate from the ones declared on each Outcome.
    OutputVariable[] outputVariables() default {};

}
