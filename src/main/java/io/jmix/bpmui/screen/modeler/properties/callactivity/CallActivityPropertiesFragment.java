/*
 * Edits a call activity in the BPMN modeler's properties panel and pushes each change straight
 * into the diagram. Simple attributes go through element property updates. The in and out variable
 * bindings are written as flowable:In and flowable:Out extension elements, and any add, remove or
 * property edit in either binding container rewrites both sets from scratch. Binding editors open
 * as dialogs that share this fragment's data context. They receive the current diagram XML and the
 * called process's deployed XML, as source and target for in bindings and the other way round for
 * out bindings. The called process is resolved by definition id or by latest version of a key,
 * depending on calledElementType.
 */
package io.jmix.bpmui.screen.modeler.properties.callactivity;

import com.google.common.base.Strings;

import io.jmix.bpm.entity.ProcessDefinitionData;
import io.jmix.bpm.util.FlowableEntitiesConverter;
import io.jmix.bpmui.model.CallActivityModel;
import io.jmix.bpmui.model.CalledElementType;
import io.jmix.bpmui.model.InOutBindingModel;
import io.jmix.bpmui.screen.modeler.properties.AbstractElementPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.ModelerPropsPanelUiHelper;
import io.jmix.bpmui.screen.modeler.properties.executionlistener.ExecutionListenersFragment;
import io.jmix.bpmui.screen.modeler.properties.inoutbinding.InOutBindingModelEdit;
import io.jmix.bpmui.screen.modeler.properties.multiinstance.MultiInstanceLoopCharacteristicsPropertiesFragment;
import io.jmix.bpmui.screen.processdefinition.ProcessDefinitionLookup;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateExtensionElementCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.RemoveExtensionElementsCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.UpdateElementPropertiesCmd;
import io.jmix.ui.ScreenBuilders;
import io.jmix.ui.action.Action;
import io.jmix.ui.component.Button;
import io.jmix.ui.component.Table;
import io.jmix.ui.model.CollectionChangeType;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.model.DataContext;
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
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.io.IOUtils;
import org.flowable.engine.RepositoryService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@UiController("bpm_CallActivityPropertiesFragment")
@UiDescriptor("call-activity-properties-fragment.xml")
public class CallActivityPropertiesFragment extends AbstractElementPropertiesFragment<CallActivityModel> {
    /**
     * Used only to record property changes the switch below does not handle.
     */
    private static final Logger log = LoggerFactory.getLogger(CallActivityPropertiesFragment.class);
    @Autowired
    protected InstanceContainer<CallActivityModel> callActivityDc;
    @Autowired
    protected CollectionContainer<InOutBindingModel> inBindingsDc;
    @Autowired
    protected CollectionContainer<InOutBindingModel> outBindingsDc;
    @Autowired
    protected Table<InOutBindingModel> inBindingsTable;
    @Autowired
    protected Table<InOutBindingModel> outBindingsTable;
    @Autowired
    protected ModelerPropsPanelUiHelper modelerPropsPanelUiHelper;
    @Autowired
    protected ScreenBuilders screenBuilders;
    @Autowired
    protected RepositoryService repositoryService;
    @Autowired
    protected FlowableEntitiesConverter entitiesConverter;
    @Autowired
    protected ExecutionListenersFragment executionListenersFragment;
    @Autowired
    protected DataContext dataContext;
    @Autowired
    protected MultiInstanceLoopCharacteristicsPropertiesFragment multiInstanceLoopCharacteristicsPropertiesFragment;

    @Override
    public Class<CallActivityModel> getInstanceClass() {
        return CallActivityModel.class;
    }

    @Override
    protected void onModelElementSet(CallActivityModel modelElement) {
        // Merging makes the container item the instance tracked by dataContext; the binding
        // editors use this context as their parent, so their saved changes land here.
        modelElement = dataContext.merge(modelElement);

        callActivityDc.setItem(modelElement);

        // Both child fragments need the modeler and the parent element before they can write to
        // the diagram.
        executionListenersFragment.setModeler(modeler);
        executionListenersFragment.setParentModelElement(modelElement);

        multiInstanceLoopCharacteristicsPropertiesFragment.setModeler(modeler);
        multiInstanceLoopCharacteristicsPropertiesFragment.setParentModelElement(modelElement);
    }

    @Subscribe(id = "callActivityDc", target = Target.DATA_CONTAINER)
    protected void onCallActivityDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<CallActivityModel> event) {
        // Common properties are handled by the helper first; the switch below covers only
        // attributes specific to call activities.
        modelerPropsPanelUiHelper.handleCommonPropertiesChanged(event, getModeler());

        String property = event.getProperty();
        Object value = event.getValue();
        String businessId = event.getItem().getBusinessId();

        Map<String, Object> elementProperties = new HashMap<>();
        // Four attributes are sent as they are, calledElementType is converted to its id, and any
        // other property is only logged. For example, switching the type to ID sends a map holding
        // "calledElementType" mapped to CalledElementType.ID's id.
        switch (property) {
            case "calledElement":
            case "businessKey":
            case "inheritBusinessKey":
            case "inheritVariables":
                elementProperties.put(property, value);
                modeler.updateElementProperties(new UpdateElementPropertiesCmd(businessId, elementProperties));
                break;
            case "calledElementType":
                // A cleared type sends null so the attribute is unset in the diagram.
                elementProperties.put(property, value != null ? ((CalledElementType) value).getId() : null);
                modeler.updateElementProperties(new UpdateElementPropertiesCmd(businessId, elementProperties));
                break;

            default:
                log.debug("Changing property {} cannot be handled", property);
        }
    }

    @Subscribe(id = "inBindingsDc", target = Target.DATA_CONTAINER)
    protected void onInBindingsDcCollectionChange(CollectionContainer.CollectionChangeEvent<InOutBindingModel> event) {
        // Only additions and removals trigger a rewrite; other collection change types are
        // ignored.
        if (event.getChangeType() == CollectionChangeType.ADD_ITEMS || event.getChangeType() == CollectionChangeType.REMOVE_ITEMS) {
            rewriteAllInOutBindingsInModeler();
        }
    }

    @Subscribe(id = "outBindingsDc", target = Target.DATA_CONTAINER)
    protected void onOutBindingsDcCollectionChange(CollectionContainer.CollectionChangeEvent<InOutBindingModel> event) {
        if (event.getChangeType() == CollectionChangeType.ADD_ITEMS || event.getChangeType() == CollectionChangeType.REMOVE_ITEMS) {
            rewriteAllInOutBindingsInModeler();
        }
    }

    /**
     * An edit to any binding's property rewrites both in and out sets, not just the edited
     * binding.
     */
    @Subscribe(id = "inBindingsDc", target = Target.DATA_CONTAINER)
    protected void onInBindingsDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<InOutBindingModel> event) {
        rewriteAllInOutBindingsInModeler();
    }

    @Subscribe(id = "outBindingsDc", target = Target.DATA_CONTAINER)
    protected void onOutBindingsDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<InOutBindingModel> event) {
        rewriteAllInOutBindingsInModeler();
    }

    protected void rewriteAllInOutBindingsInModeler() {
        // Both element types are removed before any are recreated, so the diagram ends up holding
        // exactly the container contents, in container order, in bindings first.
        modeler.removeExtensionElements(new RemoveExtensionElementsCmd(callActivityDc.getItem().getBusinessId(),
                "flowable:In"));
        modeler.removeExtensionElements(new RemoveExtensionElementsCmd(callActivityDc.getItem().getBusinessId(),
                "flowable:Out"));

        inBindingsDc.getItems().forEach(bindingModel -> createBindingInModeler(bindingModel, "flowable:In"));
        outBindingsDc.getItems().forEach(bindingModel -> createBindingInModeler(bindingModel, "flowable:Out"));
    }

    @Subscribe("inBindingsTable.create")
    protected void onInBindingsTableCreateActionPerformed(Action.ActionPerformedEvent event) {
        // Opens a new binding editor for the in table. The current diagram is the source and the
        // called process is the target.
        InOutBindingModelEdit editor = screenBuilders.editor(inBindingsTable)
                .newEntity()
                .withScreenClass(InOutBindingModelEdit.class)
                .withOpenMode(OpenMode.DIALOG)
                .withParentDataContext(dataContext)
                .build();

        editor.setSourceProcessBpmnXml(getModeler().getBpmnXmlFromState());
        editor.setTargetProcessBpmnXml(getCalledProcessBpmnXml());
        editor.show();
    }

    @Subscribe("inBindingsTable.edit")
    protected void onInBindingsTableEditActionPerformed(Action.ActionPerformedEvent event) {
        // Edits the binding selected in the in table, with the same source and target as creation.
        InOutBindingModelEdit editor = screenBuilders.editor(inBindingsTable)
                .withScreenClass(InOutBindingModelEdit.class)
                .withOpenMode(OpenMode.DIALOG)
                .withParentDataContext(dataContext)
                .build();

        editor.setSourceProcessBpmnXml(getModeler().getBpmnXmlFromState());
        editor.setTargetProcessBpmnXml(getCalledProcessBpmnXml());
        editor.show();
    }

    @Subscribe("outBindingsTable.create")
    protected void onOutBindingsTableCreateActionPerformed(Action.ActionPerformedEvent event) {
        // For out bindings the roles are reversed: the called process is the source and the
        // current diagram is the target.
        InOutBindingModelEdit editor = screenBuilders.editor(outBindingsTable)
                .newEntity()
                .withScreenClass(InOutBindingModelEdit.class)
                .withOpenMode(OpenMode.DIALOG)
                .withParentDataContext(dataContext)
                .build();

        editor.setSourceProcessBpmnXml(getCalledProcessBpmnXml());
        editor.setTargetProcessBpmnXml(getModeler().getBpmnXmlFromState());
        editor.show();
    }

    @Subscribe("outBindingsTable.edit")
    protected void onOutBindingsTableEditActionPerformed(Action.ActionPerformedEvent event) {
        // Edits the binding selected in the out table, again with the called process as source.
        InOutBindingModelEdit editor = screenBuilders.editor(outBindingsTable)
                .withScreenClass(InOutBindingModelEdit.class)
                .withOpenMode(OpenMode.DIALOG)
                .withParentDataContext(dataContext)
                .build();

        editor.setSourceProcessBpmnXml(getCalledProcessBpmnXml());
        editor.setTargetProcessBpmnXml(getModeler().getBpmnXmlFromState());
        editor.show();
    }

    @Nullable
    protected String getCalledProcessBpmnXml() {
        String targetBpmnXml = null;
        CallActivityModel callActivity = callActivityDc.getItem();
        String calledElement = callActivity.getCalledElement();
        if (!Strings.isNullOrEmpty(calledElement)) {
            if (callActivity.getCalledElementType() == CalledElementType.ID) {
                // Read fully as UTF-8; the stream is closed by try-with-resources, and an
                // IOException is rethrown unchecked.
                try (InputStream processModelInputStream = repositoryService.getProcessModel(calledElement)) {
                    targetBpmnXml = IOUtils.toString(processModelInputStream, StandardCharsets.UTF_8);
                } catch (IOException e) {
                    throw new RuntimeException("Error on reading process definition model", e);
                }
            } else {
                // Each match is converted to ProcessDefinitionData to obtain its id; if several
                // definitions come back, only the first is read.
                List<ProcessDefinitionData> processDefinitions = repositoryService.createProcessDefinitionQuery()
                        .processDefinitionKey(calledElement)
                        .latestVersion()
                        .list()
                        .stream()
                        .map(entitiesConverter::createProcessDefinitionData)
                        .collect(Collectors.toList());

                if (!processDefinitions.isEmpty()) {
                    try (InputStream processModelInputStream = repositoryService.getProcessModel(processDefinitions.get(0).getId())) {
                        targetBpmnXml = IOUtils.toString(processModelInputStream, StandardCharsets.UTF_8);
                    } catch (IOException e) {
                        throw new RuntimeException("Error on reading process definition model", e);
                    }
                }
            }
        }
        return targetBpmnXml;
    }

    @Subscribe("openProcessDefinitionLookupBtn")
    protected void onOpenProcessDefinitionLookupBtnClick(Button.ClickEvent event) {
        ProcessDefinitionLookup processDefinitionLookup =
                screenBuilders.lookup(ProcessDefinitionData.class, this)
                        .withScreenClass(ProcessDefinitionLookup.class)
                        .withSelectHandler(processDefinitionDataCollection -> {
                            // Only the first selected definition is used. Type ID stores its id;
                            // any other type, including null, stores its key.
                            ProcessDefinitionData processDefinitionData = processDefinitionDataCollection.iterator().next();
                            String calledElementValue = callActivityDc.getItem().getCalledElementType() == CalledElementType.ID ? processDefinitionData.getId() : processDefinitionData.getKey();
                            // Setting calledElement fires the item property change handler above,
                            // which writes the new value into the diagram.
                            callActivityDc.getItem().setCalledElement(calledElementValue);
                        })
                        .withOpenMode(OpenMode.DIALOG)
                        .build();
        processDefinitionLookup.show();
    }

    protected void createBindingInModeler(InOutBindingModel bindingModel, String extensionElementType) {
        // Source, sourceExpression and target are always sent, null when unset, and attached to
        // the call activity identified by its business id.
        Map<String, Object> properties = new HashMap<>();
        properties.put("source", bindingModel.getSource());
        properties.put("sourceExpression", bindingModel.getSourceExpression());
        properties.put("target", bindingModel.getTarget());

        modeler.createOrUpdateExtensionElement(new CreateOrUpdateExtensionElementCmd(callActivityDc.getItem().getBusinessId(),
                extensionElementType,
                properties,
                true));
    }

}
