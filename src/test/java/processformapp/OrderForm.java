/*
 * Declares a process form screen for the tests. It has one form param, orderId, and two outcomes:
 * approve, which adds an output variable comment, and reject. It also declares a form-wide output
 * variable amount. The annotated fields are public so tests can read what the framework placed in
 * them. onInit keeps the process form context taken from the opening options.
 */
package processformapp;

import io.jmix.bpmui.processform.ProcessFormContext;
import io.jmix.bpmui.processform.ProcessFormScreenOptions;
import io.jmix.bpmui.processform.annotation.Outcome;
import io.jmix.bpmui.processform.annotation.OutputVariable;
import io.jmix.bpmui.processform.annotation.Param;
import io.jmix.bpmui.processform.annotation.ProcessForm;
import io.jmix.bpmui.processform.annotation.ProcessFormParam;
import io.jmix.bpmui.processform.annotation.ProcessVariable;
import io.jmix.ui.component.TextField;
import io.jmix.ui.screen.Screen;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;
import org.springframework.beans.factory.annotation.Autowired;

/** A host application's process form. */
@UiController("test_OrderForm")
@UiDescriptor("order-form.xml")
@ProcessForm(params = @Param(name = "orderId"),
        outcomes = {@Outcome(id = "approve", outputVariables = @OutputVariable(name = "comment", type = String.class)),
                @Outcome(id = "reject")},
        outputVariables = @OutputVariable(name = "amount", type = Long.class))
public class OrderForm extends Screen {
    @Autowired
    @ProcessVariable(name = "amount")
    public TextField<Long> amountField;
    @ProcessVariable
    public String comment;
    @ProcessFormParam
    public Object orderId;
    public ProcessFormContext context;

    @Subscribe
    protected void onInit(InitEvent event) {
        // The cast assumes the screen was opened with ProcessFormScreenOptions; any other options
        // would throw ClassCastException.
        context = ((ProcessFormScreenOptions) event.getOptions()).getProcessFormContext();
    }
}
