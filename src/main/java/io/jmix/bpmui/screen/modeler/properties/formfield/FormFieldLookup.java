/*
 * Lookup screen that lists form field models supplied by the caller rather than loaded from
 * storage. The selection comes from the table named formFieldsTable.
 */
package io.jmix.bpmui.screen.modeler.properties.formfield;

import io.jmix.bpmui.model.FormFieldModel;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.screen.LookupComponent;
import io.jmix.ui.screen.PrimaryLookupScreen;
import io.jmix.ui.screen.StandardLookup;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@UiController("bpm_FormField.lookup")
@UiDescriptor("form-field-lookup.xml")
@LookupComponent("formFieldsTable")
@PrimaryLookupScreen(FormFieldModel.class)
public class FormFieldLookup extends StandardLookup<FormFieldModel> {
    @Autowired
    protected CollectionContainer<FormFieldModel> formFieldsDc;

    /**
     * Replaces the container's items, so call this before the screen is used.
     */
    public void setFormFields(List<FormFieldModel> formFields) {
        formFieldsDc.setItems(formFields);
    }
}
