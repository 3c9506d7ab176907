/*
 * Binds a signal event and its signal reference to two containers and turns edits into modeler
 * commands. The event's general properties go through the shared handler. An edit of the reference
 * rewrites the signalRef attribute of the event's signal definition.
 */
package io.jmix.bpmui.screen.modeler.properties.signalevent;

import io.jmix.bpmui.model.SignalEventModel;
import io.jmix.bpmui.model.SignalRefModel;
import io.jmix.bpmui.screen.modeler.properties.AbstractElementPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.ModelerPropsPanelUiHelper;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.UpdateEventDefinitionCmd;
import io.jmix.core.Metadata;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The signal is named by its id; the modeler points the event's signal definition at the bpmn:Signal
 * of that id.
 */
@UiController("bpm_SignalEventPropertiesFragment")
@UiDescriptor("signal-event-properties-fragment.xml")
public class SignalEventPropertiesFragment extends AbstractElementPropertiesFragment<SignalEventModel> {

    @Autowired
    protected InstanceContainer<SignalEventModel> signalEventDc;
    @Autowired
    protected InstanceContainer<SignalRefModel> signalRefModelDc;
    @Autowired
    protected ModelerPropsPanelUiHelper modelerPropsPanelUiHelper;
    @Autowired
    protected Metadata metadata;

    @Override
    public Class<SignalEventModel> getInstanceClass() {
        return SignalEventModel.class;
    }

    @Override
    protected void onModelElementSet(SignalEventModel modelElement) {
        // Creating an empty reference ensures signalRefModelDc always has an item to bind, so the
        // signal field can be filled in on an event that has no signal yet.
        if (modelElement.getSignalRefModel() == null) {
            modelElement.setSignalRefModel(metadata.create(SignalRefModel.class));
        }
        signalEventDc.setItem(modelElement);
        // Set after signalEventDc, because the reference listener reads the event's business id
        // from that container.
        signalRefModelDc.setItem(modelElement.getSignalRefModel());
    }

    @Subscribe(id = "signalEventDc", target = Target.DATA_CONTAINER)
    protected void onSignalEventDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<SignalEventModel> event) {
        modelerPropsPanelUiHelper.handleCommonPropertiesChanged(event, modeler);
    }

    @Subscribe(id = "signalRefModelDc", target = Target.DATA_CONTAINER)
    protected void onSignalRefModelDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<SignalRefModel> event) {
        // The element id comes from the owning event in signalEventDc. The new value is cast to
        // String and used as the id of the referenced bpmn:Signal, written into the definition's
        // signalRef attribute.
        modeler.updateEventDefinition(new UpdateEventDefinitionCmd(signalEventDc.getItem().getBusinessId(),
                "bpmn:SignalEventDefinition", "bpmn:Signal", (String) event.getValue(), "signalRef"));
    }
}
