/*
 * Helper bean for form-data editing in the properties panel, keeping no state between calls.
 * editFormField and addExistingFormFields open the form field editor and the lookup as dialogs.
 * The editor is offered the process variables parsed from the current BPMN XML, and the lookup the
 * form fields parsed from it. createFormDataCmd flattens a FormDataModel into the command that the
 * modeler applies to one element.
 */
package io.jmix.bpmui.screen.modeler.properties.formfield;

import io.jmix.bpmui.model.FormDataModel;
import io.jmix.bpmui.model.FormFieldModel;
import io.jmix.bpmui.parser.BpmnXmlParser;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateFormDataCmd;
import io.jmix.ui.ScreenBuilders;
import io.jmix.ui.builder.EditorClassBuilder;
import io.jmix.ui.component.Table;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.model.DataContext;
import io.jmix.ui.screen.FrameOwner;
import io.jmix.ui.screen.OpenMode;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The form parts shared by the start-event and user-task panels: the form field dialogs and the
 * command that writes the whole form data of an element.
 */
@Component("bpm_FormDataUiHelper")
public class FormDataUiHelper {

    @Autowired
    protected ScreenBuilders screenBuilders;
    @Autowired
    protected BpmnXmlParser bpmnXmlParser;

    /** Opens FormFieldEdit for a new field or the selected one; the process variables of the XML are offered as ids. */
    public void editFormField(Table<FormFieldModel> formFieldsTable, boolean newField, DataContext dataContext, String bpmnXml) {
        // The editor is bound to the table, so a committed field lands in the table's container.
        // The parent data context keeps the edit among the panel's own uncommitted changes.
        EditorClassBuilder<FormFieldModel, FormFieldEdit> builder = screenBuilders.editor(formFieldsTable)
                .withScreenClass(FormFieldEdit.class)
                .withOpenMode(OpenMode.DIALOG)
                .withParentDataContext(dataContext);
        // Without newEntity the builder edits the table's selected row.
        if (newField) {
            builder.newEntity();
        }
        FormFieldEdit formFieldEdit = builder.build();
        // The suggestions are set after build and before show, so the editor has them when it
        // appears.
        formFieldEdit.setExistingProcessVariables(bpmnXmlParser.getProcessVariablesFromStartEvents(bpmnXml));
        formFieldEdit.show();
    }

    /** Opens FormFieldLookup with the fields of the process's forms; the picked ones are added to the container. */
    public void addExistingFormFields(FrameOwner origin, CollectionContainer<FormFieldModel> formFieldsDc, String bpmnXml) {
        // The selected items are appended to the container as the lookup returns them.
        FormFieldLookup formFieldLookup = screenBuilders.lookup(FormFieldModel.class, origin)
                .withScreenClass(FormFieldLookup.class)
                .withOpenMode(OpenMode.DIALOG)
                .withSelectHandler(formFieldsDc.getMutableItems()::addAll)
                .build();
        // The lookup's rows come from the parser rather than from a data load.
        formFieldLookup.setFormFields(bpmnXmlParser.getFormFieldsWithUniqueId(bpmnXml));
        formFieldLookup.show();
    }

    public CreateOrUpdateFormDataCmd createFormDataCmd(String elementId, FormDataModel formData) {
        // Each field becomes a command field: its properties turn into name and value maps, and
        // its enum values into caption and value maps.
        List<CreateOrUpdateFormDataCmd.Field> fields = formData.getFields().stream().map(field -> new CreateOrUpdateFormDataCmd.Field(
                field.getBusinessId(), field.getCaption(), field.getType(), field.getEditable(), field.getRequired(),
                field.getProperties().stream()
                        .map(p -> map("name", p.getName(), "value", p.getValue())).collect(Collectors.toList()),
                field.getEnumValues().stream()
                        .map(v -> map("caption", v.getCaption(), "value", v.getValue())).collect(Collectors.toList())))
                .collect(Collectors.toList());
        List<Map<String, Object>> outcomes = formData.getOutcomes().stream().map(outcome -> {
            // The icon is added separately because map takes two pairs; a null icon is kept as a
            // null entry.
            Map<String, Object> map = map("id", outcome.getBusinessId(), "caption", outcome.getCaption());
            map.put("icon", outcome.getIcon());
            return map;
        }).collect(Collectors.toList());
        // A null form type is sent as null rather than as an id. Screen id and open mode are
        // passed as they are.
        return new CreateOrUpdateFormDataCmd(elementId, formData.getType() == null ? null : formData.getType().getId(),
                formData.getScreenId(), formData.getOpenMode(), fields, outcomes);
    }

    /**
     * Unlike Map.of, a HashMap accepts null values, so empty model fields do not fail, and the
     * result stays mutable for extra entries such as icon.
     */
    protected Map<String, Object> map(String key1, Object value1, String key2, Object value2) {
        Map<String, Object> map = new HashMap<>();
        map.put(key1, value1);
        map.put(key2, value2);
        return map;
    }
}
