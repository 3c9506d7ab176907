package io.jmix.bpmui.screen.modeler;

import io.jmix.bpm.BpmConfiguration;
import io.jmix.bpmui.BpmUiConfiguration;
import io.jmix.bpmui.screen.modeler.properties.process.ProcessPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.timerevent.TimerEventPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.unknown.UnknownPropertiesFragment;
import io.jmix.bpmui.uicomponent.Browser;
import io.jmix.ui.Screens;
import io.jmix.ui.component.Fragment;
import io.jmix.ui.component.ScrollBoxLayout;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Compiles once the dispatcher does (issue 7's panels); until then excluded in pom.xml. */
@SpringJUnitConfig({BpmConfiguration.class, BpmUiConfiguration.class})
class ModelerScreenTest {
    static final String XML = "<bpmn:definitions xmlns:bpmn=\"http://www.omg.org/spec/BPMN/20100524/MODEL\">"
            + "<bpmn:process id=\"p1\" name=\"Order\"/></bpmn:definitions>";

    @Autowired
    Screens screens;

    @Test
    void eachSelectionOpensItsPanelInPlaceOfThePrevious() {
        ModelerScreen screen = screens.create(ModelerScreen.class);
        screen.setBpmnXml(XML);
        screen.show();
        Object modeler = screen.getWindow().getComponent("modeler");
        assertTrue(Browser.sent(modeler).get(0).startsWith("setBpmnXml "));
        Browser.call(modeler, "setBpmnXmlServerState", XML);

        Browser.call(modeler, "elementSelected", "bpmn:Process", "{\"$type\":\"bpmn:Process\",\"id\":\"p1\",\"name\":\"Order\"}");
        assertEquals(ProcessPropertiesFragment.class, panel(screen).getFrameOwner().getClass());
        Browser.call(modeler, "elementSelected", "bpmn:BoundaryEvent", "{\"$type\":\"bpmn:BoundaryEvent\",\"id\":\"t1\","
                + "\"eventDefinitions\":[{\"$type\":\"bpmn:TimerEventDefinition\"}]}");
        assertEquals(TimerEventPropertiesFragment.class, panel(screen).getFrameOwner().getClass());
        Browser.call(modeler, "elementSelected", "bpmn:ExclusiveGateway", "{\"$type\":\"bpmn:ExclusiveGateway\",\"id\":\"g1\",\"name\":\"Ok?\"}");
        assertEquals(UnknownPropertiesFragment.class, panel(screen).getFrameOwner().getClass());
        assertEquals("Ok?", ((io.jmix.ui.component.Field<?>) panel(screen).getComponent("nameField")).getValue());
    }

    private Fragment panel(ModelerScreen screen) {
        List<?> shown = List.copyOf(((ScrollBoxLayout) screen.getWindow().getComponent("scrollBox")).getComponents());
        assertEquals(1, shown.size());
        return (Fragment) shown.get(0);
    }
}
