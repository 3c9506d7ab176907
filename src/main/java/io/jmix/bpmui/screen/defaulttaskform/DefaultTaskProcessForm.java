/*
 * Shows a task's form and completes the task through an outcomes panel. setTask must be called
 * before the screen is shown. onBeforeShow fills the name label and builds a text field per task
 * form field, passing the task's current process variables as initial values. It then wires three
 * callbacks into the outcomes panel: a predicate that validates before completion, a supplier of
 * the variables to write, and a handler that closes the screen afterwards. The field map lives
 * only in the closures of these callbacks.
 */
package io.jmix.bpmui.screen.defaulttaskform;

import io.jmix.bpm.data.form.FormData;
import io.jmix.bpm.data.form.FormField;
import io.jmix.bpm.processform.ProcessFormDataExtractor;
import io.jmix.bpmui.screen.defaultstartform.DefaultFormFields;
import io.jmix.bpmui.uicomponent.outcomespanel.OutcomesPanel;
import io.jmix.ui.component.Form;
import io.jmix.ui.component.Label;
import io.jmix.ui.component.TextField;
import io.jmix.ui.component.ValidationErrors;
import io.jmix.ui.screen.Screen;
import io.jmix.ui.screen.ScreenValidation;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.List;
import java.util.Map;

import org.flowable.engine.TaskService;
import org.flowable.task.api.Task;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Shows the given task with the fields of its form, filled from the task's process variables, and
 * completes it with one of its outcomes, or plainly where it has none, writing the fields' values;
 * a required field left empty or an entry that does not convert refuses completion. Then closes.
 */
@UiController("bpm_DefaultTaskProcessForm")
@UiDescriptor("default-task-process-form.xml")
public class DefaultTaskProcessForm extends Screen {

    @Autowired
    protected ProcessFormDataExtractor processFormDataExtractor;
    @Autowired
    protected DefaultFormFields defaultFormFields;
    @Autowired
    protected ScreenValidation screenValidation;
    @Autowired
    protected TaskService taskService;
    @Autowired
    protected Label<String> taskNameLabel;
    @Autowired
    protected Form form;
    @Autowired
    protected OutcomesPanel outcomesPanel;

    protected Task task;

    /**
     * Must be set before show; onBeforeShow reads both its name and its id.
     */
    public void setTask(Task task) {
        this.task = task;
    }

    @Subscribe
    protected void onBeforeShow(BeforeShowEvent event) {
        taskNameLabel.setValue(task.getName());
        FormData formData = processFormDataExtractor.getTaskFormData(task.getId());
        // With no form data no fields are built, but the task's variables are still read and
        // passed.
        Map<FormField, TextField<Object>> fields = defaultFormFields.createFields(form,
                formData != null ? formData.getFields() : List.of(), taskService.getVariables(task.getId()));
        // Returning false keeps the task open. The values getValues returns are discarded here;
        // only the conversion errors it adds to the validation errors count.
        outcomesPanel.setBeforeTaskCompletedPredicate(outcome -> {
            ValidationErrors errors = screenValidation.validateUiComponents(getWindow());
            defaultFormFields.getValues(fields, errors);
            if (!errors.isEmpty()) {
                screenValidation.showValidationErrors(this, errors);
            }
            return errors.isEmpty();
        });
        // Values are read again when the variables are needed. The fresh error list is dropped,
        // and the predicate above is what reports errors.
        outcomesPanel.setProcessVariablesSupplier(() -> defaultFormFields.getValues(fields, new ValidationErrors()));
        outcomesPanel.setAfterTaskCompletedHandler(outcome -> closeWithDefaultAction());
        // Outcomes are null when the task has no form data. The layout is created only after all
        // three callbacks are set.
        outcomesPanel.createLayout(task, formData != null ? formData.getOutcomes() : null);
    }
}
