/*
 * Tests ModelerScreen, which hosts a BPMN modeler in a Browser component and shows a properties
 * panel for the element selected there. The tests play the browser's part by calling Browser.call
 * with the callbacks setBpmnXmlServerState and elementSelected, and read what the screen sent
 * through Browser.sent. After each selection the scroll box must hold exactly one fragment, whose
 * controller class depends on the element type and, for events, on the event definition.
 */
package io.jmix.bpmui.screen.modeler;

import bpmexample.ExampleApplication;
import io.jmix.bpm.BpmConfiguration;
import io.jmix.bpmui.BpmUiConfiguration;
import io.jmix.bpmui.screen.modeler.properties.callactivity.CallActivityPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.errorevent.ErrorEventPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.lane.LanePropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.messageevent.MessageEventPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.participant.ParticipantPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.process.ProcessPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.scripttask.ScriptTaskPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.sequenceflow.SequenceFlowPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.servicetask.ServiceTaskPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.signalevent.SignalEventPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.startevent.StartEventPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.subprocess.SubProcessPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.terminateendevent.TerminateEndEventPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.timerevent.TimerEventPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.usertask.UserTaskPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.unknown.UnknownPropertiesFragment;
import io.jmix.bpmui.uicomponent.Browser;
import io.jmix.core.security.CurrentAuthentication;
import io.jmix.core.security.UserRepository;
import io.jmix.ui.Screens;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.Field;
import io.jmix.ui.component.Fragment;
import io.jmix.ui.component.ScrollBoxLayout;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/** In the example host's context: no beans of a test. */
@SpringJUnitConfig({BpmConfiguration.class, BpmUiConfiguration.class, ExampleApplication.class})
class ModelerScreenTest {
    // A minimal definition with a single process p1, enough to load the modeler.
    static final String XML = "<bpmn:definitions xmlns:bpmn=\"http://www.omg.org/spec/BPMN/20100524/MODEL\">"
            + "<bpmn:process id=\"p1\" name=\"Order\"/></bpmn:definitions>";

    @Autowired
    Screens screens;
    @Autowired
    UserRepository userRepository;
    @Autowired
    CurrentAuthentication currentAuthentication;

    @Test
    void eachSelectionOpensItsPanelInPlaceOfThePrevious() {
        ModelerScreen screen = screens.create(ModelerScreen.class);
        screen.setBpmnXml(XML);
        screen.show();
        Object modeler = screen.getWindow().getComponent("modeler");
        // Showing the screen first sends the XML to the browser as a setBpmnXml message.
        assertTrue(Browser.sent(modeler).get(0).startsWith("setBpmnXml "));
        // The browser side reports the XML back as the server state before any element is
        // selected.
        Browser.call(modeler, "setBpmnXmlServerState", XML);

        // A LinkedHashMap keeps insertion order, so each panel replaces the one from the previous
        // entry. Keys are the element type and the event definition type joined by |, with nothing
        // after | for plain elements.
        Map<String, Class<?>> panels = new LinkedHashMap<>();
        panels.put("bpmn:Process|", ProcessPropertiesFragment.class);
        panels.put("bpmn:BoundaryEvent|bpmn:TimerEventDefinition", TimerEventPropertiesFragment.class);
        panels.put("bpmn:EndEvent|bpmn:MessageEventDefinition", MessageEventPropertiesFragment.class);
        panels.put("bpmn:BoundaryEvent|bpmn:ErrorEventDefinition", ErrorEventPropertiesFragment.class);
        panels.put("bpmn:IntermediateCatchEvent|bpmn:SignalEventDefinition", SignalEventPropertiesFragment.class);
        panels.put("bpmn:EndEvent|bpmn:TerminateEventDefinition", TerminateEndEventPropertiesFragment.class);
        panels.put("bpmn:ScriptTask|", ScriptTaskPropertiesFragment.class);
        panels.put("bpmn:SubProcess|", SubProcessPropertiesFragment.class);
        panels.put("bpmn:Participant|", ParticipantPropertiesFragment.class);
        panels.put("bpmn:StartEvent|", StartEventPropertiesFragment.class);
        panels.put("bpmn:UserTask|", UserTaskPropertiesFragment.class);
        panels.put("bpmn:Lane|", LanePropertiesFragment.class);
        panels.put("bpmn:SequenceFlow|", SequenceFlowPropertiesFragment.class);
        panels.put("bpmn:ServiceTask|", ServiceTaskPropertiesFragment.class);
        panels.put("bpmn:CallActivity|", CallActivityPropertiesFragment.class);
        panels.put("bpmn:ExclusiveGateway|", UnknownPropertiesFragment.class);
        panels.forEach((selection, panelClass) -> {
            // The -1 limit keeps the empty trailing part: "bpmn:Process|" splits into
            // ["bpmn:Process", ""], so types[1] exists; without it, split would return a single
            // element.
            String[] types = selection.split("\\|", -1);
            // Only events get an eventDefinitions array; for example, the timer boundary event
            // adds ,"eventDefinitions":[{"$type":"bpmn:TimerEventDefinition"}].
            String definitions = types[1].isEmpty() ? "" : ",\"eventDefinitions\":[{\"$type\":\"" + types[1] + "\"}]";
            Browser.call(modeler, "elementSelected", types[0],
                    "{\"$type\":\"" + types[0] + "\",\"id\":\"e1\",\"name\":\"Element\"" + definitions + "}");
            // The same element type maps to different panels by definition (timer or error
            // boundary, message or terminate end), and the exclusive gateway gets
            // UnknownPropertiesFragment; every panel shows the element's name in nameField.
            assertEquals(panelClass, panel(screen).getFrameOwner().getClass(), selection);
            assertEquals("Element", ((Field<?>) panel(screen).getComponent("nameField")).getValue(), selection);
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    void entityDataTaskOffersTheApplicationsEntity() {
        userRepository.addUsers("ms_admin");
        currentAuthentication.setUser(userRepository.loadUserByUsername("ms_admin"));
        ModelerScreen screen = screens.create(ModelerScreen.class);
        screen.setBpmnXml(XML);
        screen.show();
        Object modeler = screen.getWindow().getComponent("modeler");
        Browser.call(modeler, "setBpmnXmlServerState", XML);
        // A service task whose type is jmix-create-entity opens a panel with an entity name
        // lookup.
        Browser.call(modeler, "elementSelected", "bpmn:ServiceTask",
                "{\"$type\":\"bpmn:ServiceTask\",\"id\":\"data1\",\"type\":\"jmix-create-entity\"}");
        ComboBox<String> entities = (ComboBox<String>) panel(screen).getComponent("entityNameLookupField");
        // With the example application in the context, example_Order is the only entity offered.
        assertEquals(List.of("example_Order"), entities.getOptions().getOptions().collect(Collectors.toList()));
    }

    private Fragment panel(ModelerScreen screen) {
        // The scroll box's children are copied into a list; exactly one child means the previous
        // panel was replaced rather than stacked.
        List<?> shown = List.copyOf(((ScrollBoxLayout) screen.getWindow().getComponent("scrollBox")).getComponents());
        assertEquals(1, shown.size());
        return (Fragment) shown.get(0);
    }
}
