/*
 * Shows a start form for one process definition and starts the process from it.
 * setProcessDefinition must be called before the screen is shown, because onBeforeShow reads the
 * definition's id to fetch the start form data. onBeforeShow builds one text field per form field
 * into the form and keeps the field map for the start button. On click, component validation and
 * value conversion add to one error list. The process starts only when that list is empty, with
 * each converted value as a variable, and then the screen closes.
 */
package io.jmix.bpmui.screen.defaultstartform;

import io.jmix.bpm.data.form.FormData;
import io.jmix.bpm.data.form.FormField;
import io.jmix.bpm.processform.ProcessFormDataExtractor;
import io.jmix.bpmui.processform.ProcessStarting;
import io.jmix.ui.component.Button;
import io.jmix.ui.component.Form;
import io.jmix.ui.component.TextField;
import io.jmix.ui.component.ValidationErrors;
import io.jmix.ui.screen.Screen;
import io.jmix.ui.screen.ScreenValidation;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.LinkedHashMap;
import java.util.Map;

import org.flowable.engine.repository.ProcessDefinition;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Starts the given process definition, with a field for each form field of its start event, whose
 * value, of the field's declared type, becomes the process variable of the field's id.
 */
@UiController("bpm_DefaultStartProcessForm")
@UiDescriptor("default-start-process-form.xml")
public class DefaultStartProcessForm extends Screen {

    @Autowired
    protected ProcessFormDataExtractor processFormDataExtractor;
    @Autowired
    protected ProcessStarting processStarting;
    @Autowired
    protected DefaultFormFields defaultFormFields;
    @Autowired
    protected ScreenValidation screenValidation;
    @Autowired
    protected Form form;

    protected ProcessDefinition processDefinition;
    /**
     * Empty until onBeforeShow replaces it. It stays empty when the definition has no start form
     * data, so the start button then adds no variables.
     */
    protected Map<FormField, TextField<Object>> fields = new LinkedHashMap<>();

    /**
     * Must be set before the screen is shown; onBeforeShow and the start button both dereference
     * it.
     */
    public void setProcessDefinition(ProcessDefinition processDefinition) {
        this.processDefinition = processDefinition;
    }

    @Subscribe
    protected void onBeforeShow(BeforeShowEvent event) {
        FormData formData = processFormDataExtractor.getStartFormData(processDefinition.getId());
        // Without start form data the screen shows no fields, but the button can still start the
        // process.
        if (formData == null) {
            return;
        }
        // The empty map gives the fields no initial values, since no process variables exist
        // before the start.
        fields = defaultFormFields.createFields(form, formData.getFields(), Map.of());
    }

    @Subscribe("startProcessBtn")
    protected void onStartProcessBtnClick(Button.ClickEvent event) {
        ValidationErrors errors = screenValidation.validateUiComponents(getWindow());
        // getValues adds conversion failures to the same errors that component validation
        // produced, so one check covers both.
        Map<String, Object> values = defaultFormFields.getValues(fields, errors);
        if (!errors.isEmpty()) {
            screenValidation.showValidationErrors(this, errors);
            return;
        }
        // The definition and every variable are handed to processStarting before start is called.
        processStarting.withProcessDefinition(processDefinition);
        values.forEach(processStarting::addProcessVariable);
        processStarting.start();
        closeWithDefaultAction();
    }
}
