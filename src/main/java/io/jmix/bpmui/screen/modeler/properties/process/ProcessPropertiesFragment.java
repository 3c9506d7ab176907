/*
 * Properties fragment for the process itself. Setting a process model puts it in processDc and
 * loads the message and error definitions parsed from the modeler's current XML into their
 * containers. A documentation change goes to the modeler as its own command, and every other
 * property change goes through the shared helper. Event listeners are rewritten in full on each
 * change of their container. Message and error definitions are written one at a time after a
 * committed edit, and on delete they are removed from both the modeler and their container.
 */
package io.jmix.bpmui.screen.modeler.properties.process;

import io.jmix.bpmui.model.ErrorDefinitionModel;
import io.jmix.bpmui.model.EventListenerModel;
import io.jmix.bpmui.model.MessageDefinitionModel;
import io.jmix.bpmui.model.ProcessModel;
import io.jmix.bpmui.parser.BpmnXmlParser;
import io.jmix.bpmui.screen.modeler.properties.AbstractElementPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.ModelerPropsPanelUiHelper;
import io.jmix.bpmui.screen.modeler.properties.errordefinition.ErrorDefinitionEdit;
import io.jmix.bpmui.screen.modeler.properties.eventlistener.EventListenerEdit;
import io.jmix.bpmui.screen.modeler.properties.messagedefinition.MessageDefinitionEdit;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateExtensionElementCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateRootElementCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.RemoveExtensionElementsCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.RemoveRootElementCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.UpdateProcessDocumentationCmd;
import io.jmix.ui.ScreenBuilders;
import io.jmix.ui.action.Action;
import io.jmix.ui.component.Table;
import io.jmix.ui.model.CollectionChangeType;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.model.DataContext;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.StandardEditor;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The process's id, name, documentation and event listeners, and the message and error root
 * elements of its diagram, read from the modeler's XML.
 */
@UiController("bpm_ProcessPropertiesFragment")
@UiDescriptor("process-properties-fragment.xml")
public class ProcessPropertiesFragment extends AbstractElementPropertiesFragment<ProcessModel> {

    @Autowired
    protected InstanceContainer<ProcessModel> processDc;
    @Autowired
    protected CollectionContainer<EventListenerModel> eventListenersDc;
    @Autowired
    protected CollectionContainer<MessageDefinitionModel> messageDefinitionsDc;
    @Autowired
    protected CollectionContainer<ErrorDefinitionModel> errorDefinitionsDc;
    @Autowired
    protected Table<EventListenerModel> eventListenersTable;
    @Autowired
    protected Table<MessageDefinitionModel> messageDefinitionsTable;
    @Autowired
    protected Table<ErrorDefinitionModel> errorDefinitionsTable;
    @Autowired
    protected ModelerPropsPanelUiHelper modelerPropsPanelUiHelper;
    @Autowired
    protected BpmnXmlParser bpmnXmlParser;
    @Autowired
    protected ScreenBuilders screenBuilders;
    @Autowired
    protected DataContext dataContext;

    @Override
    public Class<ProcessModel> getInstanceClass() {
        return ProcessModel.class;
    }

    @Override
    protected void onModelElementSet(ProcessModel modelElement) {
        // The definitions are parsed again from the modeler's XML each time a process is set, so
        // they reflect the diagram as it is at that moment.
        processDc.setItem(modelElement);
        String bpmnXml = modeler.getBpmnXmlFromState();
        // The message and error containers have no collection listener; their modeler writes
        // happen only in the after-close and remove handlers.
        messageDefinitionsDc.setItems(bpmnXmlParser.getMessageDefinitions(bpmnXml));
        errorDefinitionsDc.setItems(bpmnXmlParser.getErrorDefinitions(bpmnXml));
    }

    @Subscribe(id = "processDc", target = Target.DATA_CONTAINER)
    protected void onProcessDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<ProcessModel> event) {
        // Documentation goes through its own command, addressed by the process's business id, and
        // its value is cast to String.
        if ("documentation".equals(event.getProperty())) {
            modeler.updateProcessDocumentation(new UpdateProcessDocumentationCmd(event.getItem().getBusinessId(),
                    (String) event.getValue()));
        } else {
            modelerPropsPanelUiHelper.handleCommonPropertiesChanged(event, modeler);
        }
    }

    /**
     * The process's event listeners are rebuilt in the modeler from the table on every change.
     */
    @Subscribe(id = "eventListenersDc", target = Target.DATA_CONTAINER)
    protected void onEventListenersDcCollectionChange(CollectionContainer.CollectionChangeEvent<EventListenerModel> event) {
        // Refresh events are ignored. Any other change removes every flowable:EventListener of the
        // process and re-creates one per row in table order.
        if (event.getChangeType() == CollectionChangeType.REFRESH) {
            return;
        }
        // The commands are addressed by the process's business id, not by the model's generated
        // id.
        String processId = processDc.getItem().getBusinessId();
        modeler.removeExtensionElements(new RemoveExtensionElementsCmd(processId, "flowable:EventListener"));
        for (EventListenerModel eventListener : eventListenersDc.getItems()) {
            modeler.createOrUpdateExtensionElement(new CreateOrUpdateExtensionElementCmd(processId,
                    "flowable:EventListener", eventListenerProperties(eventListener), true));
        }
    }

    /**
     * The attributes of a flowable:EventListener extension element.
     */
    public static Map<String, Object> eventListenerProperties(EventListenerModel eventListener) {
        // A HashMap keeps null entries, so a listener without an entity type still sends
        // entityType as null. The class name goes under the attribute name class.
        // ParticipantPropertiesFragment uses this too.
        Map<String, Object> properties = new HashMap<>();
        properties.put("events", eventListener.getEvents());
        properties.put("class", eventListener.getClassName());
        properties.put("entityType", eventListener.getEntityType());
        return properties;
    }

    @Subscribe("eventListenersTable.create")
    protected void onEventListenersTableCreate(Action.ActionPerformedEvent event) {
        // The committed listener joins eventListenersDc through the table, which fires the rewrite
        // above.
        screenBuilders.editor(eventListenersTable).newEntity().withScreenClass(EventListenerEdit.class)
                .withParentDataContext(dataContext).build().show();
    }

    @Subscribe("eventListenersTable.edit")
    protected void onEventListenersTableEdit(Action.ActionPerformedEvent event) {
        screenBuilders.editor(eventListenersTable).withScreenClass(EventListenerEdit.class)
                .withParentDataContext(dataContext).build().show();
    }

    @Subscribe("eventListenersTable.remove")
    protected void onEventListenersTableRemove(Action.ActionPerformedEvent event) {
        // Removing from the container fires the collection change that rewrites the modeler.
        eventListenersDc.getMutableItems().remove(eventListenersTable.getSingleSelected());
    }

    /**
     * A renamed definition is found in the modeler by the id it had when its editor opened.
     */
    @Subscribe("messageDefinitionsTable.create")
    protected void onMessageDefinitionsTableCreate(Action.ActionPerformedEvent event) {
        // Nothing reaches the modeler until the editor closes; afterMessageEdit then writes only a
        // commit.
        screenBuilders.editor(messageDefinitionsTable).newEntity().withScreenClass(MessageDefinitionEdit.class)
                .withParentDataContext(dataContext).withAfterCloseListener(e -> afterMessageEdit(e.getSource(), e.getCloseAction()))
                .build().show();
    }

    @Subscribe("messageDefinitionsTable.edit")
    protected void onMessageDefinitionsTableEdit(Action.ActionPerformedEvent event) {
        screenBuilders.editor(messageDefinitionsTable).withScreenClass(MessageDefinitionEdit.class)
                .withParentDataContext(dataContext).withAfterCloseListener(e -> afterMessageEdit(e.getSource(), e.getCloseAction()))
                .build().show();
    }

    /**
     * For example, renaming Msg_1 to Msg_2 sends a command addressed to Msg_1 whose properties
     * carry id Msg_2. When the editor reports no initial id, the current id addresses the element.
     * Any close action other than commit-and-close writes nothing.
     */
    protected void afterMessageEdit(MessageDefinitionEdit editor, Object closeAction) {
        if (closeAction == StandardEditor.WINDOW_COMMIT_AND_CLOSE_ACTION) {
            MessageDefinitionModel message = editor.getEditedEntity();
            Map<String, Object> properties = new HashMap<>();
            properties.put("id", message.getBusinessId());
            properties.put("name", message.getName());
            String id = editor.getInitialBusinessId() != null ? editor.getInitialBusinessId() : message.getBusinessId();
            modeler.createOrUpdateRootElement(new CreateOrUpdateRootElementCmd(id, "bpmn:Message", properties));
        }
    }

    @Subscribe("messageDefinitionsTable.remove")
    protected void onMessageDefinitionsTableRemove(Action.ActionPerformedEvent event) {
        // Unlike event listeners, a definition is removed individually: the modeler first, by
        // business id and bpmn:Message, then the container row.
        MessageDefinitionModel message = messageDefinitionsTable.getSingleSelected();
        modeler.removeRootElement(new RemoveRootElementCmd(message.getBusinessId(), "bpmn:Message"));
        messageDefinitionsDc.getMutableItems().remove(message);
    }

    @Subscribe("errorDefinitionsTable.create")
    protected void onErrorDefinitionsTableCreate(Action.ActionPerformedEvent event) {
        // Like messages, an error definition reaches the modeler only through afterErrorEdit.
        screenBuilders.editor(errorDefinitionsTable).newEntity().withScreenClass(ErrorDefinitionEdit.class)
                .withParentDataContext(dataContext).withAfterCloseListener(e -> afterErrorEdit(e.getSource(), e.getCloseAction()))
                .build().show();
    }

    @Subscribe("errorDefinitionsTable.edit")
    protected void onErrorDefinitionsTableEdit(Action.ActionPerformedEvent event) {
        screenBuilders.editor(errorDefinitionsTable).withScreenClass(ErrorDefinitionEdit.class)
                .withParentDataContext(dataContext).withAfterCloseListener(e -> afterErrorEdit(e.getSource(), e.getCloseAction()))
                .build().show();
    }

    /**
     * Same rule as afterMessageEdit, for bpmn:Error with errorCode as a third attribute; a null
     * error code is sent as a null entry.
     */
    protected void afterErrorEdit(ErrorDefinitionEdit editor, Object closeAction) {
        if (closeAction == StandardEditor.WINDOW_COMMIT_AND_CLOSE_ACTION) {
            ErrorDefinitionModel error = editor.getEditedEntity();
            Map<String, Object> properties = new HashMap<>();
            properties.put("id", error.getBusinessId());
            properties.put("name", error.getName());
            properties.put("errorCode", error.getErrorCode());
            String id = editor.getInitialBusinessId() != null ? editor.getInitialBusinessId() : error.getBusinessId();
            modeler.createOrUpdateRootElement(new CreateOrUpdateRootElementCmd(id, "bpmn:Error", properties));
        }
    }

    @Subscribe("errorDefinitionsTable.remove")
    protected void onErrorDefinitionsTableRemove(Action.ActionPerformedEvent event) {
        // The modeler element is removed by business id and bpmn:Error before the row leaves the
        // container.
        ErrorDefinitionModel error = errorDefinitionsTable.getSingleSelected();
        modeler.removeRootElement(new RemoveRootElementCmd(error.getBusinessId(), "bpmn:Error"));
        errorDefinitionsDc.getMutableItems().remove(error);
    }
}
