/*
 * Properties fragment for a pool. The participant model is placed in elementDc, and its property
 * changes go to the modeler through the shared helper. Event listeners are edited in a table over
 * eventListenersDc. Create and edit open EventListenerEdit within this fragment's data context,
 * and remove deletes the selected row. Every resulting collection change rewrites all
 * flowable:EventListener extension elements of the pool's process in the modeler.
 */
package io.jmix.bpmui.screen.modeler.properties.participant;

import io.jmix.bpmui.model.EventListenerModel;
import io.jmix.bpmui.model.ParticipantModel;
import io.jmix.bpmui.screen.modeler.properties.AbstractElementPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.ModelerPropsPanelUiHelper;
import io.jmix.bpmui.screen.modeler.properties.eventlistener.EventListenerEdit;
import io.jmix.bpmui.screen.modeler.properties.process.ProcessPropertiesFragment;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateExtensionElementCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.RemoveExtensionElementsCmd;
import io.jmix.ui.ScreenBuilders;
import io.jmix.ui.action.Action;
import io.jmix.ui.component.Table;
import io.jmix.ui.model.CollectionChangeType;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.model.DataContext;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Id, name and documentation of a pool, and the event listeners of its process.
 */
@UiController("bpm_ParticipantPropertiesFragment")
@UiDescriptor("participant-properties-fragment.xml")
public class ParticipantPropertiesFragment extends AbstractElementPropertiesFragment<ParticipantModel> {

    @Autowired
    protected InstanceContainer<ParticipantModel> elementDc;
    @Autowired
    protected CollectionContainer<EventListenerModel> eventListenersDc;
    @Autowired
    protected Table<EventListenerModel> eventListenersTable;
    @Autowired
    protected ModelerPropsPanelUiHelper modelerPropsPanelUiHelper;
    @Autowired
    protected ScreenBuilders screenBuilders;
    @Autowired
    protected DataContext dataContext;

    @Override
    public Class<ParticipantModel> getInstanceClass() {
        return ParticipantModel.class;
    }

    @Override
    protected void onModelElementSet(ParticipantModel modelElement) {
        elementDc.setItem(modelElement);
    }

    @Subscribe(id = "elementDc", target = Target.DATA_CONTAINER)
    protected void onElementDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<ParticipantModel> event) {
        modelerPropsPanelUiHelper.handleCommonPropertiesChanged(event, modeler);
    }

    /**
     * The event listeners of the pool's process are rebuilt in the modeler from the table on every change.
     */
    @Subscribe(id = "eventListenersDc", target = Target.DATA_CONTAINER)
    protected void onEventListenersDcCollectionChange(CollectionContainer.CollectionChangeEvent<EventListenerModel> event) {
        // REFRESH is skipped so that loading the container does not write the same listeners back
        // into the modeler.
        if (event.getChangeType() == CollectionChangeType.REFRESH) {
            return;
        }
        // Both commands are addressed by the participant's business id and go through the
        // participant-process methods of the modeler.
        String participantId = elementDc.getItem().getBusinessId();
        // Removing all and then re-adding keeps the modeler in the table's order and drops deleted
        // rows; for example, deleting the second of three listeners leaves two re-created
        // elements, the first and the third.
        modeler.removeParticipantProcessExtensionElements(new RemoveExtensionElementsCmd(participantId, "flowable:EventListener"));
        for (EventListenerModel eventListener : eventListenersDc.getItems()) {
            // The attributes come from the process fragment's helper, so pool and process
            // listeners are written with one attribute layout.
            modeler.createOrUpdateParticipantProcessExtensionElement(new CreateOrUpdateExtensionElementCmd(participantId,
                    "flowable:EventListener", ProcessPropertiesFragment.eventListenerProperties(eventListener), true));
        }
    }

    @Subscribe("eventListenersTable.create")
    protected void onEventListenersTableCreate(Action.ActionPerformedEvent event) {
        // The editor is bound to the table, so a committed listener joins eventListenersDc and
        // fires the rewrite above.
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
        // Removing the row from the container fires the collection change that rewrites the
        // modeler.
        eventListenersDc.getMutableItems().remove(eventListenersTable.getSingleSelected());
    }
}
