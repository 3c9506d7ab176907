/*
 * Connects the server to a browser script that renders BPMN diagrams, using Vaadin client calls
 * and shared state. Each command is sent to the client at once through callFunction and is also
 * recorded in BpmnViewerState, so the state holds the latest XML, colors and markers as well.
 * Loading XML is asynchronous. setBpmnXml stores the caller's callback under a random request id,
 * and the browser answers through the afterBpmnXmlSet function with that id and an error text.
 * Callbacks therefore run later, when the client reply arrives, and not inside setBpmnXml.
 */
package io.jmix.bpmui.uicomponent.bpmnviewer.vaadin;

import com.google.common.base.Strings;
import com.vaadin.annotations.JavaScript;
import com.vaadin.annotations.StyleSheet;
import com.vaadin.server.EncodeResult;
import com.vaadin.server.JsonCodec;
import com.vaadin.ui.AbstractJavaScriptComponent;

import elemental.json.impl.JreJsonNull;

import io.jmix.bpmui.uicomponent.bpmnviewer.command.AddMarkerCmd;
import io.jmix.bpmui.uicomponent.bpmnviewer.command.RemoveMarkerCmd;
import io.jmix.bpmui.uicomponent.bpmnviewer.command.SetElementColorCmd;
import io.jmix.ui.widget.WebJarResource;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

@JavaScript({"bpmn-viewer-connector.js"})
@StyleSheet("bpmn-viewer.css")
@WebJarResource({
        "jquery:jquery.min.js",
        "jmix-bpm-modeler:bpm-viewer.bundled.js",
        "jmix-bpm-modeler:css/diagram-js.css",
        "jmix-bpm-modeler:css/bpmn.css"
})
public class BpmnViewerJavaScriptComponent extends AbstractJavaScriptComponent {

    // Pending XML-load callbacks, keyed by request id. An entry is removed when the client reply
    // with that id arrives.
    protected Map<String, Consumer<BpmnXmlSetResult>> afterXmlSetCallbacksMap = new HashMap<>();

    public BpmnViewerJavaScriptComponent() {
        // The client passes two arguments: an error text and the request id. A JSON null in either
        // becomes a Java null. A null or empty id, or an id with no stored callback, is ignored,
        // so each callback runs at most once.
        addFunction("afterBpmnXmlSet", arguments -> {
            String err = (arguments.get(0) instanceof JreJsonNull) ? null : arguments.getString(0);
            String requestId = (arguments.get(1) instanceof JreJsonNull) ? null : arguments.getString(1);

            if (!Strings.isNullOrEmpty(requestId)) {
                Consumer<BpmnXmlSetResult> afterXmlSetCallback = afterXmlSetCallbacksMap.remove(requestId);
                if (afterXmlSetCallback != null) {
                    // The result carries the error text exactly as received, or null when the
                    // client sent null.
                    afterXmlSetCallback.accept(new BpmnXmlSetResult(err));
                }
            }
        });
    }

    @Override
    protected BpmnViewerState getState() {
        return (BpmnViewerState) super.getState();
    }

    @Override
    protected BpmnViewerState getState(boolean markAsDirty) {
        return (BpmnViewerState) super.getState(markAsDirty);
    }

    public void setBpmnXml(String bpmnXml, Consumer<BpmnXmlSetResult> callback) {
        // A fresh UUID for each call keeps overlapping loads apart. If setBpmnXml is called twice
        // before either reply arrives, each reply reaches its own callback. A null callback is
        // stored as a null value, so its reply finds nothing to run.
        String requestId = generateRequestId();
        afterXmlSetCallbacksMap.put(requestId, callback);

        callFunction("setBpmnXml", bpmnXml, requestId);

        // getState(false) updates the stored XML without marking the component dirty, so this
        // assignment alone triggers no state resend. The client receives the XML through the call
        // above.
        getState(false).bpmnXml = bpmnXml;
    }

    public void setElementColor(SetElementColorCmd setElementColorCmd) {
        // The command is serialized to JSON with Vaadin's codec so the client function receives a
        // plain object.
        EncodeResult encodedCmd = JsonCodec.encode(setElementColorCmd, null, SetElementColorCmd.class, null);

        callFunction("setElementColor", encodedCmd.getEncodedValue());

        Map<String, SetElementColorCmd> elementColorCmds = getState().setElementColorCmds;
        if (elementColorCmds == null) {
            elementColorCmds = new HashMap<>();
            getState().setElementColorCmds = elementColorCmds;
        }
        // The map is keyed by element id, so a second color command for the same element replaces
        // the first. getState() here marks the state dirty.
        elementColorCmds.put(setElementColorCmd.getElementId(), setElementColorCmd);
    }

    public void addMarker(AddMarkerCmd addMarkerCmd) {
        EncodeResult encodedCmd = JsonCodec.encode(addMarkerCmd, null, AddMarkerCmd.class, null);

        callFunction("addMarker", encodedCmd.getEncodedValue());

        Map<String, String> markers = getState().markers;
        if (markers == null) {
            markers = new HashMap<>();
            getState().markers = markers;
        }
        // The state keeps one marker per element id. Adding marker B to an element that already
        // maps to A overwrites A in this map.
        markers.put(addMarkerCmd.getElementId(), addMarkerCmd.getMarker());
    }

    public void removeMarker(RemoveMarkerCmd removeMarkerCmd) {
        EncodeResult encodedCmd = JsonCodec.encode(removeMarkerCmd, null, RemoveMarkerCmd.class, null);

        callFunction("removeMarker", encodedCmd.getEncodedValue());

        Map<String, String> markers = getState().markers;
        // Removal uses only the element id, so whatever marker the state holds for that element is
        // dropped. If no markers map exists yet, only the client call above is made.
        if (markers != null) {
            getState().markers.remove(removeMarkerCmd.getElementId());
        }
    }

    protected String generateRequestId() {
        // Random UUID text is used as the correlation key between a call and its client reply.
        return UUID.randomUUID().toString();
    }
}
