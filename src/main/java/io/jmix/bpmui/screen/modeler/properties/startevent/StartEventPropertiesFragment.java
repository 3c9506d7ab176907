/*
 * Edits a start event's form and the process variables it declares, and mirrors each change into
 * the BPMN modeler. onModelElementSet loads the element, wires the nested execution listeners
 * fragment, fills the variable type options and sets which form controls are visible. The form
 * data is rebuilt and resent whole whenever its properties or its field list change. Process
 * variables are sent one command at a time, keyed by the event's business id and the variable
 * name.
 */
package io.jmix.bpmui.screen.modeler.properties.startevent;

import com.google.common.base.Strings;
import io.jmix.bpmui.model.FormDataModel;
import io.jmix.bpmui.model.FormFieldModel;
import io.jmix.bpmui.model.FormType;
import io.jmix.bpmui.model.ProcessVariableModel;
import io.jmix.bpmui.model.StartEventModel;
import io.jmix.bpmui.screen.modeler.properties.AbstractElementPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.ModelerPropsPanelUiHelper;
import io.jmix.bpmui.screen.modeler.properties.executionlistener.ExecutionListenersFragment;
import io.jmix.bpmui.screen.modeler.properties.formfield.FormDataUiHelper;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateProcessVariableCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.RemoveProcessVariableCmd;
import io.jmix.ui.action.Action;
import io.jmix.ui.component.Button;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.Table;
import io.jmix.ui.component.TextField;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.model.DataContext;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.ArrayList;
import java.util.Map;

/**
 * Properties of the selected start event: its form with fields, and the process variables it declares.
 */
@UiController("bpm_StartEventPropertiesFragment")
@UiDescriptor("start-event-properties-fragment.xml")
public class StartEventPropertiesFragment extends AbstractElementPropertiesFragment<StartEventModel> {

    @Autowired
    protected ModelerPropsPanelUiHelper modelerPropsPanelUiHelper;
    @Autowired
    protected FormDataUiHelper formDataUiHelper;
    /**
     * Creates new process variables and is passed to the form field editor, so edited items belong
     * to this screen's data context.
     */
    @Autowired
    protected DataContext dataContext;
    @Autowired
    protected InstanceContainer<StartEventModel> startEventDc;
    @Autowired
    protected InstanceContainer<FormDataModel> formDataDc;
    @Autowired
    protected CollectionContainer<FormFieldModel> formFieldsDc;
    @Autowired
    protected CollectionContainer<ProcessVariableModel> processVariablesDc;
    @Autowired
    protected Table<FormFieldModel> formFieldsTable;
    @Autowired
    protected Table<ProcessVariableModel> processVariablesTable;
    @Autowired
    protected TextField<String> screenIdField;
    @Autowired
    protected TextField<String> processVariableNameField;
    @Autowired
    protected ComboBox<String> processVariableTypeField;
    @Autowired
    protected ExecutionListenersFragment executionListenersFragment;

    @Override
    public Class<StartEventModel> getInstanceClass() {
        return StartEventModel.class;
    }

    @Override
    protected void onModelElementSet(StartEventModel startEvent) {
        startEventDc.setItem(startEvent);
        executionListenersFragment.setModeler(modeler);
        executionListenersFragment.setParentModelElement(startEvent);
        // Options are loaded each time an element is set, before the user can pick a type for a
        // new variable.
        processVariableTypeField.setOptionsMap(modelerPropsPanelUiHelper.getProcessVariableTypesOptionsMap());
        // Runs last; it reads formDataDc, which must already hold an item at this point.
        initFormFieldsVisibility();
    }

    protected void initFormFieldsVisibility() {
        // JMIX_SCREEN shows only the screen id field, INPUT_DIALOG shows only the fields table,
        // and any other type, or null, hides both.
        FormType formType = formDataDc.getItem().getType();
        screenIdField.setVisible(formType == FormType.JMIX_SCREEN);
        formFieldsTable.setVisible(formType == FormType.INPUT_DIALOG);
    }

    @Subscribe(id = "startEventDc", target = Target.DATA_CONTAINER)
    protected void onStartEventDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<StartEventModel> event) {
        modelerPropsPanelUiHelper.handleCommonPropertiesChanged(event, modeler);
    }

    @Subscribe(id = "formDataDc", target = Target.DATA_CONTAINER)
    protected void onFormDataDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<FormDataModel> event) {
        // Any form property may be the type, so visibility is rechecked before the whole form is
        // resent.
        initFormFieldsVisibility();
        updateFormDataInModeler();
    }

    @Subscribe(id = "formFieldsDc", target = Target.DATA_CONTAINER)
    protected void onFormFieldsDcCollectionChange(CollectionContainer.CollectionChangeEvent<FormFieldModel> event) {
        // Removing rows at onFormFieldsTableRemove changes this collection too, so removals reach
        // the modeler through this listener.
        updateFormDataInModeler();
    }

    protected void updateFormDataInModeler() {
        // The helper builds one command from the event's business id and the current form data, so
        // each update replaces the whole form.
        modeler.createOrUpdateFormData(formDataUiHelper.createFormDataCmd(startEventDc.getItem().getBusinessId(), formDataDc.getItem()));
    }

    @Subscribe("formFieldsTable.create")
    protected void onFormFieldsTableCreate(Action.ActionPerformedEvent event) {
        // true marks a new field. The current BPMN XML is passed so the editor can see the
        // diagram's state at this moment.
        formDataUiHelper.editFormField(formFieldsTable, true, dataContext, modeler.getBpmnXmlFromState());
    }

    @Subscribe("formFieldsTable.edit")
    protected void onFormFieldsTableEdit(Action.ActionPerformedEvent event) {
        formDataUiHelper.editFormField(formFieldsTable, false, dataContext, modeler.getBpmnXmlFromState());
    }

    @Subscribe("formFieldsTable.add")
    protected void onFormFieldsTableAdd(Action.ActionPerformedEvent event) {
        // Existing fields are offered from the diagram's current XML and added straight into
        // formFieldsDc, which triggers a form update.
        formDataUiHelper.addExistingFormFields(this, formFieldsDc, modeler.getBpmnXmlFromState());
    }

    @Subscribe("formFieldsTable.remove")
    protected void onFormFieldsTableRemove(Action.ActionPerformedEvent event) {
        formFieldsDc.getMutableItems().removeAll(formFieldsTable.getSelected());
    }

    /** A process variable is added by its name and type; one of the same name is replaced. */
    @Subscribe("addProcessVariableBtn")
    protected void onAddProcessVariableBtnClick(Button.ClickEvent event) {
        String name = processVariableNameField.getValue();
        // Both name and type must be non-empty, otherwise the click does nothing. This also keeps
        // nulls out of Map.of below, which rejects them.
        if (Strings.isNullOrEmpty(name) || Strings.isNullOrEmpty(processVariableTypeField.getValue())) {
            return;
        }
        // Dropping any same-named entry first keeps names unique in the table. The command below
        // is create-or-update by name, so the modeler updates rather than duplicates.
        processVariablesDc.getMutableItems().removeIf(variable -> name.equals(variable.getName()));
        ProcessVariableModel variable = dataContext.create(ProcessVariableModel.class);
        variable.setName(name);
        variable.setType(processVariableTypeField.getValue());
        processVariablesDc.getMutableItems().add(variable);
        // The payload carries name, type and an empty properties list. For example, name "amount"
        // with a chosen type sends {name: amount, type: <type>, properties: []}.
        modeler.createOrUpdateProcessVariable(new CreateOrUpdateProcessVariableCmd(startEventDc.getItem().getBusinessId(),
                name, Map.of("name", name, "type", variable.getType(), "properties", new ArrayList<>())));
        // Only the name is cleared; the chosen type stays for the next entry.
        processVariableNameField.clear();
    }

    @Subscribe("processVariablesTable.remove")
    protected void onProcessVariablesTableRemove(Action.ActionPerformedEvent event) {
        // The selection is copied first, so removing items from the container cannot change the
        // collection being looped over. Each variable gets its own remove command, keyed by name.
        for (ProcessVariableModel variable : new ArrayList<>(processVariablesTable.getSelected())) {
            processVariablesDc.getMutableItems().remove(variable);
            modeler.removeProcessVariable(new RemoveProcessVariableCmd(startEventDc.getItem().getBusinessId(), variable.getName()));
        }
    }
}
