/*
 * Binds a terminate end event to the properties panel and sends edits to the modeler. The
 * terminateAll flag is written to the event's terminate definition. Every other property goes
 * through the shared handler. Execution listeners are edited by a nested fragment that gets the
 * same modeler and element.
 */
package io.jmix.bpmui.screen.modeler.properties.terminateendevent;

import io.jmix.bpmui.model.TerminateEndEventModel;
import io.jmix.bpmui.screen.modeler.properties.AbstractElementPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.ModelerPropsPanelUiHelper;
import io.jmix.bpmui.screen.modeler.properties.executionlistener.ExecutionListenersFragment;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.UpdateEventDefinitionPropertiesCmd;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * terminateAll is a property of the event's terminate event definition, not of the event.
 */
@UiController("bpm_TerminateEndEventPropertiesFragment")
@UiDescriptor("terminate-end-event-properties-fragment.xml")
public class TerminateEndEventPropertiesFragment extends AbstractElementPropertiesFragment<TerminateEndEventModel> {

    @Autowired
    protected InstanceContainer<TerminateEndEventModel> terminateEndEventDc;
    @Autowired
    protected ModelerPropsPanelUiHelper modelerPropsPanelUiHelper;
    @Autowired
    protected ExecutionListenersFragment executionListenersFragment;

    @Override
    public Class<TerminateEndEventModel> getInstanceClass() {
        return TerminateEndEventModel.class;
    }

    @Override
    protected void onModelElementSet(TerminateEndEventModel modelElement) {
        // Setting the item before any edit ensures the change listener below sees every later
        // change.
        terminateEndEventDc.setItem(modelElement);
        executionListenersFragment.setModeler(modeler);
        executionListenersFragment.setParentModelElement(modelElement);
    }

    @Subscribe(id = "terminateEndEventDc", target = Target.DATA_CONTAINER)
    protected void onTerminateEndEventDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<TerminateEndEventModel> event) {
        // Only this property needs the definition-level command. For example, ticking the flag
        // sends {"terminateAll": <new value>} for bpmn:TerminateEventDefinition on the element
        // with this business id.
        if ("terminateAll".equals(event.getProperty())) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("terminateAll", event.getValue());
            modeler.updateEventDefinitionProperties(new UpdateEventDefinitionPropertiesCmd(event.getItem().getBusinessId(),
                    "bpmn:TerminateEventDefinition", properties));
        } else {
            // Name and other event-level properties take the common path.
            modelerPropsPanelUiHelper.handleCommonPropertiesChanged(event, modeler);
        }
    }
}
