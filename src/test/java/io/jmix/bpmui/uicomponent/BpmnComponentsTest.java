/*
 * Drives the BPMN viewer and modeler components through Browser, which plays the client side, to
 * test how server requests and browser replies are matched. A request call carries a generated
 * request id as its last argument. The tests cut that id out of the sent text, reply with it, and
 * expect the callback to run only for the first reply carrying a known id. The marker test also
 * reads the Vaadin shared state. It checks that later commands for an element replace earlier ones
 * in state, while every command is still sent to the browser.
 */
package io.jmix.bpmui.uicomponent;

import io.jmix.bpm.BpmConfiguration;
import io.jmix.bpmui.BpmUiConfiguration;
import io.jmix.bpmui.uicomponent.bpmnmodeler.BpmnModeler;
import io.jmix.bpmui.uicomponent.bpmnmodeler.BpmnXmlResponseListener.BpmnXmlResponse;
import io.jmix.bpmui.uicomponent.bpmnviewer.BpmnViewer;
import io.jmix.bpmui.uicomponent.bpmnviewer.command.AddMarkerCmd;
import io.jmix.bpmui.uicomponent.bpmnviewer.command.RemoveMarkerCmd;
import io.jmix.bpmui.uicomponent.bpmnviewer.command.SetElementColorCmd;
import io.jmix.bpmui.uicomponent.bpmnviewer.vaadin.BpmnViewerJavaScriptComponent;
import io.jmix.bpmui.uicomponent.bpmnviewer.vaadin.BpmnViewerState;
import io.jmix.bpmui.uicomponent.bpmnviewer.vaadin.BpmnXmlSetResult;
import io.jmix.ui.UiComponents;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

@SpringJUnitConfig({BpmConfiguration.class, BpmUiConfiguration.class})
class BpmnComponentsTest {
    @Autowired
    UiComponents uiComponents;

    @Test
    void viewerCallsBackOnceWithTheReportedResult() {
        BpmnViewer viewer = uiComponents.create(BpmnViewer.class);
        List<BpmnXmlSetResult> results = new ArrayList<>();
        viewer.setBpmnXml("<definitions/>", results::add);
        List<String> sent = Browser.sent(viewer);
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).startsWith("setBpmnXml \"<definitions/>\" "));
        // The sent text looks like setBpmnXml "<definitions/>" "<id>". Starting two characters
        // after the last space skips the space and the opening quote, and dropping the last
        // character drops the closing quote. This relies on the id holding no space.
        String requestId = sent.get(0).substring(sent.get(0).lastIndexOf(' ') + 2, sent.get(0).length() - 1);

        // The first reply with the issued id reaches the callback even though it carries an error.
        // The repeat with the same id is dropped, and so is a reply with a null id, so exactly one
        // result remains.
        Browser.call(viewer, "afterBpmnXmlSet", "no diagram", requestId);
        Browser.call(viewer, "afterBpmnXmlSet", null, requestId);
        Browser.call(viewer, "afterBpmnXmlSet", null, null);
        assertEquals(1, results.size());
        assertEquals("no diagram", results.get(0).getErr());
    }

    @Test
    void viewerMarkersAndColoursReachStateAndBrowser() throws Exception {
        BpmnViewer viewer = uiComponents.create(BpmnViewer.class);
        viewer.addMarker(new AddMarkerCmd("task1", "active"));
        viewer.addMarker(new AddMarkerCmd("task1", "done"));
        viewer.addMarker(new AddMarkerCmd("task2", "active"));
        viewer.removeMarker(new RemoveMarkerCmd("task2", "active"));
        viewer.setElementColor(new SetElementColorCmd("task1", "red", "black"));
        viewer.setElementColor(new SetElementColorCmd("task1", "green", "black"));

        // getState is protected in Vaadin, so it is invoked by reflection on the Vaadin component
        // that Browser.vaadin unwraps.
        Method getState = BpmnViewerJavaScriptComponent.class.getDeclaredMethod("getState");
        getState.setAccessible(true);
        BpmnViewerState state = (BpmnViewerState) getState.invoke(Browser.vaadin(viewer));
        // State keeps one marker per element: done replaced active on task1, task2 has none after
        // its removal, and the later green fill replaced red.
        assertEquals(Map.of("task1", "done"), state.markers);
        assertEquals("green", state.setElementColorCmds.get("task1").fill);
        List<String> sent = Browser.sent(viewer);
        // All six commands go out in call order. Index 1 is the second addMarker, index 3 the
        // removeMarker, and index 5 the second colour.
        assertEquals(6, sent.size());
        assertTrue(sent.get(1).startsWith("addMarker ") && sent.get(1).contains("\"marker\":\"done\""), sent.get(1));
        assertTrue(sent.get(3).startsWith("removeMarker ") && sent.get(3).contains("\"elementId\":\"task2\""), sent.get(3));
        assertTrue(sent.get(5).startsWith("setElementColor ") && sent.get(5).contains("\"fill\":\"green\""), sent.get(5));
    }

    @Test
    void modelerAnswersEachXmlRequestOnce() {
        BpmnModeler modeler = uiComponents.create(BpmnModeler.class);
        List<BpmnXmlResponse> responses = new ArrayList<>();
        modeler.requestForBpmnXml(responses::add);
        String sent = Browser.sent(modeler).get(0);
        // The request call has the id as its only argument, a JSON string, so the id lies between
        // the quote after the function name and the final quote.
        String requestId = sent.substring("requestForBpmnXml \"".length(), sent.length() - 1);

        // Arguments are xml, error, process id and request id. Only the first reply with the
        // issued id is passed on. The repeat with other XML and the reply for an id never issued
        // are ignored.
        Browser.call(modeler, "responseWithBpmnXml", "<definitions/>", null, "p1", requestId);
        Browser.call(modeler, "responseWithBpmnXml", "<other/>", null, "p1", requestId);
        Browser.call(modeler, "responseWithBpmnXml", null, "broken", "p1", "unknown");
        assertEquals(1, responses.size());
        assertEquals("<definitions/>", responses.get(0).getXml());
        assertNull(responses.get(0).getErr());
        assertEquals("p1", responses.get(0).getProcessId());

        // The browser pushing its XML only updates server state. Nothing is sent back, so no calls
        // are pending after it.
        Browser.call(modeler, "setBpmnXmlServerState", "<changed/>");
        assertEquals("<changed/>", modeler.getBpmnXmlFromState());
        assertTrue(Browser.sent(modeler).isEmpty());
    }
}
