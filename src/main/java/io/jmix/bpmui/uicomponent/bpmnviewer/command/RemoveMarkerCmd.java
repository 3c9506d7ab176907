/*
 * Pairs an element id with a marker; only the id has a getter, so the marker is read from its
 * public field.
 */
package io.jmix.bpmui.uicomponent.bpmnviewer.command;

import java.io.Serializable;

public class RemoveMarkerCmd implements Serializable {

    public String elementId;
    public String marker;

    public RemoveMarkerCmd(String elementId, String marker) {
        this.elementId = elementId;
        this.marker = marker;
    }

    public String getElementId() {
        return elementId;
    }
}
