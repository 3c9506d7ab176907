/*
 * Picks and shows the properties panel for the diagram element selected in the modeler. setElement
 * maps the element type to a fragment class, using a detail read from the business object JSON for
 * events and service tasks, and falls back to an unknown-element panel. openPropertiesFrame then
 * builds that fragment, hands it the shared modeler and a model object created from the same JSON,
 * and replaces whatever panel the scroll box held. setModeler has to be called before setElement,
 * or panels receive a null modeler.
 */
package io.jmix.bpmui.screen.modeler.properties;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import io.jmix.bpmui.screen.modeler.properties.businessruletask.BusinessRuleTaskPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.callactivity.CallActivityPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.entitydatatask.EntityDataTaskPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.errorevent.ErrorEventPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.lane.LanePropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.messageevent.MessageEventPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.participant.ParticipantPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.process.ProcessPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.scripttask.ScriptTaskPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.sendemailtask.SendEmailTaskPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.sequenceflow.SequenceFlowPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.servicetask.ServiceTaskPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.signalevent.SignalEventPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.startevent.StartEventPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.subprocess.SubProcessPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.terminateendevent.TerminateEndEventPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.timerevent.TimerEventPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.unknown.UnknownPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.usertask.UserTaskPropertiesFragment;
import io.jmix.bpmui.uicomponent.bpmnmodeler.BpmnModeler;
import io.jmix.ui.Fragments;
import io.jmix.ui.component.ScrollBoxLayout;
import io.jmix.ui.screen.ScreenFragment;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@UiController("bpm_DispatcherPropertiesFragment")
@UiDescriptor("dispatcher-properties-fragment.xml")
public class DispatcherPropertiesFragment extends ScreenFragment {

    private static final Logger log = LoggerFactory.getLogger(DispatcherPropertiesFragment.class);

    @Autowired
    protected Fragments fragments;
    @Autowired
    protected ScrollBoxLayout scrollBox;
    @Autowired
    protected ModelElementsCreator modelElementsCreator;

    /**
     * Handed to every panel opened afterwards; stays null until setModeler is called.
     */
    protected BpmnModeler modeler;

    /**
     * Service task type values that switch the panel: dmn selects the business rule panel, the
     * three entity operations select the data task panel, and the email type selects the
     * send-email panel.
     */
    protected static final String DMN_TASK_TYPE = "dmn";
    protected static final List<String> DATA_TASK_TYPES = ImmutableList.of(
      "jmix-load-entities-jpql", "jmix-modify-entity", "jmix-create-entity"
    );
    protected static final String SEND_EMAIL_TASK_TYPE = "jmix-send-email";

    /**
     * Panels chosen directly by element type; events and service tasks are resolved by setElement
     * before this map is reached.
     */
    protected static final Map<String, Class<? extends AbstractElementPropertiesFragment>> ELEMENT_TYPE_TO_FRAGMENT_CLASS_MAP =
            new ImmutableMap.Builder<String, Class<? extends AbstractElementPropertiesFragment>>()
                    .put("bpmn:StartEvent", StartEventPropertiesFragment.class)
                    .put("bpmn:UserTask", UserTaskPropertiesFragment.class)
                    .put("bpmn:Process", ProcessPropertiesFragment.class)
                    .put("bpmn:SequenceFlow", SequenceFlowPropertiesFragment.class)
                    .put("bpmn:ServiceTask", ServiceTaskPropertiesFragment.class)
                    .put("bpmn:ScriptTask", ScriptTaskPropertiesFragment.class)
                    .put("bpmn:Participant", ParticipantPropertiesFragment.class)
                    .put("bpmn:Lane", LanePropertiesFragment.class)
                    .put("bpmn:CallActivity", CallActivityPropertiesFragment.class)
                    .put("bpmn:SubProcess", SubProcessPropertiesFragment.class)
                    .build();
    /**
     * Panels for events whose editor depends on the event definition rather than the element type,
     * e.g. an end event holding bpmn:TerminateEventDefinition gets the terminate panel.
     */
    protected static final Map<String, Class<? extends AbstractElementPropertiesFragment>> EVENT_DEFINITION_TYPE_TO_FRAGMENT_CLASS_MAP =
            new ImmutableMap.Builder<String, Class<? extends AbstractElementPropertiesFragment>>()
                    .put("bpmn:TimerEventDefinition", TimerEventPropertiesFragment.class)
                    .put("bpmn:SignalEventDefinition", SignalEventPropertiesFragment.class)
                    .put("bpmn:MessageEventDefinition", MessageEventPropertiesFragment.class)
                    .put("bpmn:TerminateEventDefinition", TerminateEndEventPropertiesFragment.class)
                    .put("bpmn:ErrorEventDefinition", ErrorEventPropertiesFragment.class)
                    .build();

    public void setElement(String elementType, String businessObjectJson) {
        Class<? extends ScreenFragment> propertiesFrameClass;
        // These four event kinds are told apart only by their event definition, so the panel is
        // looked up by the definition type extracted from the JSON.
        if ("bpmn:BoundaryEvent".equals(elementType)
                || "bpmn:IntermediateCatchEvent".equals(elementType)
                || "bpmn:IntermediateThrowEvent".equals(elementType)
                || "bpmn:EndEvent".equals(elementType)) {

            String eventDefinitionType = modelElementsCreator.extractEventDefinitionType(businessObjectJson);
            propertiesFrameClass = EVENT_DEFINITION_TYPE_TO_FRAGMENT_CLASS_MAP.get(eventDefinitionType);

        } else if ("bpmn:ServiceTask".equals(elementType)) {
            ObjectMapper mapper = new ObjectMapper();
            String type = null;
            try {
                JsonNode root = mapper.readTree(businessObjectJson);
                JsonNode typeNode = root.get("type");
                // A missing or JSON-null type becomes an empty string, which matches no special
                // type and so yields the plain service task panel.
                type = typeNode != null && !typeNode.isNull() ? typeNode.asText() : "";

            } catch (IOException e) {
                // On a parse error the type stays null, matches none of the checks below, and the
                // plain service task panel is chosen.
                log.error("Error on business object JSON parsing", e);
            }

            // For example {"type":"jmix-modify-entity"} fails the first two checks and is found in
            // DATA_TASK_TYPES, giving the entity data task panel.
            if (DMN_TASK_TYPE.equals(type)) {
                propertiesFrameClass = BusinessRuleTaskPropertiesFragment.class;
            } else if (SEND_EMAIL_TASK_TYPE.equals(type)) {
                propertiesFrameClass = SendEmailTaskPropertiesFragment.class;
            } else if (DATA_TASK_TYPES.contains(type)) {
                propertiesFrameClass = EntityDataTaskPropertiesFragment.class;
            } else {
                propertiesFrameClass = ServiceTaskPropertiesFragment.class;
            }

        } else {
            propertiesFrameClass = ELEMENT_TYPE_TO_FRAGMENT_CLASS_MAP.get(elementType);
        }

        // Reached for element types absent from the maps and for event definitions without a
        // dedicated panel, so a selection always shows some panel.
        if (propertiesFrameClass == null) {
            propertiesFrameClass = UnknownPropertiesFragment.class;
        }

        openPropertiesFrame(propertiesFrameClass, businessObjectJson);
    }

    /**
     * Fragments outside the AbstractElementPropertiesFragment hierarchy are shown as created, with
     * no model element or modeler.
     */
    protected void openPropertiesFrame(Class<? extends ScreenFragment> fragmentClass, String businessObjectJson) {
        ScreenFragment screenFragment = fragments.create(this, fragmentClass).init();
        if (screenFragment instanceof AbstractElementPropertiesFragment) {
            Class<?> instanceClass = ((AbstractElementPropertiesFragment) screenFragment).getInstanceClass();
            // The panel's declared instance class tells the creator which model type to build from
            // the JSON. The modeler is set before the model element because setModelElement runs
            // the onModelElementSet hook at once, and that hook can then reach the modeler.
            Object modelElement = modelElementsCreator.createModelElement(instanceClass, businessObjectJson);
            ((AbstractElementPropertiesFragment) screenFragment).setModeler(modeler);
            ((AbstractElementPropertiesFragment) screenFragment).setModelElement(modelElement);
        }

        // Clearing first keeps a single panel in the scroll box, so each selection replaces the
        // previous one.
        scrollBox.removeAll();
        scrollBox.add(screenFragment.getFragment());
    }

    public void setModeler(BpmnModeler modeler) {
        this.modeler = modeler;
    }
}
