/*
 * Edits a business rule task in the BPMN modeler's properties panel, keeping a decision table key
 * in step with the task's field list and the diagram. The key lives in the field entry named
 * "decisionTableReferenceKey". Whether typed or picked from the DMN decision lookup, a new key
 * updates or creates that entry, then rewrites every flowable:Field extension element from the
 * list. A second button loads the latest deployed decision for the key and opens its DMN XML in
 * the decision table modeler. The handlers read the container item and the modeler, so the model
 * element must be set before they run.
 */
package io.jmix.bpmui.screen.modeler.properties.businessruletask;

import com.google.common.base.Strings;

import io.jmix.bpm.entity.DmnDecisionData;
import io.jmix.bpm.util.FlowableEntitiesConverter;
import io.jmix.bpmui.model.BusinessRuleTaskModel;
import io.jmix.bpmui.model.FieldModel;
import io.jmix.bpmui.screen.decisiontablemodeler.DecisionTableModelerScreen;
import io.jmix.bpmui.screen.dmndecisiontable.DmnDecisionTableLookup;
import io.jmix.bpmui.screen.modeler.properties.AbstractElementPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.ModelerPropsPanelUiHelper;
import io.jmix.bpmui.screen.modeler.properties.executionlistener.ExecutionListenersFragment;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateExtensionElementCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.RemoveExtensionElementsCmd;
import io.jmix.core.Metadata;
import io.jmix.ui.ScreenBuilders;
import io.jmix.ui.component.Button;
import io.jmix.ui.component.HasValue;
import io.jmix.ui.component.TextField;
import io.jmix.ui.model.CollectionPropertyContainer;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.OpenMode;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.IOUtils;
import org.flowable.dmn.api.DmnDecision;
import org.flowable.dmn.api.DmnRepositoryService;
import org.flowable.engine.RepositoryService;
import org.springframework.beans.factory.annotation.Autowired;

@UiController("bpm_BusinessRuleTaskPropertiesFragment")
@UiDescriptor("business-rule-task-properties-fragment.xml")
public class BusinessRuleTaskPropertiesFragment extends AbstractElementPropertiesFragment<BusinessRuleTaskModel> {

    @Autowired
    protected ModelerPropsPanelUiHelper modelerPropsPanelUiHelper;
    @Autowired
    protected InstanceContainer<BusinessRuleTaskModel> businessRuleTaskDc;
    @Autowired
    protected ScreenBuilders screenBuilders;
    @Autowired
    protected RepositoryService repositoryService;
    @Autowired
    protected ExecutionListenersFragment executionListenersFragment;
    /**
     * Field entries of the task being edited; the entry named decisionTableReferenceKey carries
     * the key shown in decisionKeyField.
     */
    @Autowired
    protected CollectionPropertyContainer<FieldModel> fieldsDc;
    @Autowired
    protected Metadata metadata;
    @Autowired
    protected TextField<String> decisionKeyField;
    @Autowired
    protected DmnRepositoryService dmnRepositoryService;
    @Autowired
    protected FlowableEntitiesConverter entitiesConverter;

    @Override
    public Class<BusinessRuleTaskModel> getInstanceClass() {
        return BusinessRuleTaskModel.class;
    }

    @Override
    protected void onModelElementSet(BusinessRuleTaskModel modelElement) {
        // The item is set before fieldsDc is searched below, since as a property container its
        // items come from the edited element.
        businessRuleTaskDc.setItem(modelElement);

        executionListenersFragment.setModeler(getModeler());
        executionListenersFragment.setParentModelElement(modelElement);

        // If the stored key differs from the field's current value, setValue fires
        // onDecisionKeyFieldValueChange, which rewrites the field elements in the diagram; with no
        // matching entry the text field is left unchanged.
        fieldsDc.getItems().stream().filter(field -> "decisionTableReferenceKey".equals(field.getName()))
                .findAny()
                .ifPresent(fieldModel -> decisionKeyField.setValue(fieldModel.getString()));
    }

    @Subscribe("decisionKeyField")
    protected void onDecisionKeyFieldValueChange(HasValue.ValueChangeEvent<String> event) {
        // If several entries share the name, findAny updates just one of them; a cleared field
        // stores a null string rather than removing the entry.
        Optional<FieldModel> decisionKeyFieldOpt = fieldsDc.getItems().stream().filter(field -> "decisionTableReferenceKey".equals(field.getName()))
                .findAny();
        if (decisionKeyFieldOpt.isPresent()) {
            decisionKeyFieldOpt.get().setString(event.getValue());
        } else {
            // The new entry is created through Metadata and added via getMutableItems so the
            // container registers the addition.
            FieldModel fieldModel = metadata.create(FieldModel.class);
            fieldModel.setName("decisionTableReferenceKey");
            fieldModel.setString(event.getValue());
            fieldsDc.getMutableItems().add(fieldModel);
        }

        // Runs after either branch, so the diagram always receives the complete current list, not
        // just the key entry.
        updateFieldsInModeler();
    }

    @Subscribe(id = "businessRuleTaskDc", target = Target.DATA_CONTAINER)
    protected void onBusinessRuleTaskDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<BusinessRuleTaskModel> event) {
        modelerPropsPanelUiHelper.handleCommonPropertiesChanged(event, getModeler());
    }

    protected void updateFieldsInModeler() {
        // Every flowable:Field element on this task is removed first, then one is recreated per
        // list entry; without the removal, stale or duplicate field elements would remain.
        modeler.removeExtensionElements(new RemoveExtensionElementsCmd(businessRuleTaskDc.getItem().getBusinessId(),
                "flowable:Field"));
        for (FieldModel fieldModel : fieldsDc.getItems()) {
            // All four keys are always sent, with null values for properties the entry does not
            // set.
            Map<String, Object> fieldProperties = new HashMap<>();
            fieldProperties.put("name", fieldModel.getName());
            fieldProperties.put("string", fieldModel.getString());
            fieldProperties.put("stringValue", fieldModel.getStringValue());
            fieldProperties.put("expression", fieldModel.getExpression());

            modeler.createOrUpdateExtensionElement(new CreateOrUpdateExtensionElementCmd(businessRuleTaskDc.getItem().getBusinessId(),
                    "flowable:Field",
                    fieldProperties,
                    true));
        }
    }

    @Subscribe("openDmnDecisionTableLookupBtn")
    protected void onOpenDmnDecisionTableLookupBtnClick(Button.ClickEvent event) {
        DmnDecisionTableLookup decisionTableLookup =
                screenBuilders.lookup(DmnDecisionData.class, this)
                        .withScreenClass(DmnDecisionTableLookup.class)
                        .withSelectHandler(dmnDecisionTableDataList -> {
                            // Only the first selected decision is used; setting the text field
                            // then runs the value change handler, which stores the key and updates
                            // the diagram.
                            DmnDecisionData decisionTableData = dmnDecisionTableDataList.iterator().next();
                            decisionKeyField.setValue(decisionTableData.getKey());
                        })
                        .withOpenMode(OpenMode.DIALOG)
                        .build();
        decisionTableLookup.show();
    }

    @Subscribe("openDecisionTableModelerBtn")
    protected void onOpenDecisionTableModelerBtnClick(Button.ClickEvent event) {
        // With no key there is nothing to open, so a null or empty value returns early.
        if (Strings.isNullOrEmpty(decisionKeyField.getValue())) {
            return;
        }

        DecisionTableModelerScreen decisionTableModelerScreen =
                screenBuilders.screen(this)
                        .withScreenClass(DecisionTableModelerScreen.class)
                        .withOpenMode(OpenMode.NEW_TAB)
                        .build();
        // The latest version of the decision with this key.
        DmnDecision decisionDefinition = dmnRepositoryService.createDecisionQuery().decisionKey(decisionKeyField.getValue()).latestVersion().singleResult();
        // The converted result is checked for null below before its id is read.
        DmnDecisionData dmnDecisionData = entitiesConverter.createDmnDecisionTableData(decisionDefinition);

        if (dmnDecisionData != null) {
            String dmnXml;
            // The resource is read fully as UTF-8 and the stream closed by try-with-resources; an
            // IOException is rethrown unchecked.
            try (InputStream is = dmnRepositoryService.getDmnResource(dmnDecisionData.getId())) {
                dmnXml = IOUtils.toString(is, StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new RuntimeException("Error on reading definition model", e);
            }

            // The screen is built earlier, but it is only shown when non-empty XML was read.
            if (!Strings.isNullOrEmpty(dmnXml)) {
                decisionTableModelerScreen.setDmnXml(dmnXml);
                decisionTableModelerScreen.show();
            }
        }

    }
}
