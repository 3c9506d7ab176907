/*
 * Pairs an element id with a marker in public fields, which can also be read through the two
 * getters.
 */
package io.jmix.bpmui.uicomponent.bpmnviewer.command;

import java.io.Serializable;

public class AddMarkerCmd implements Serializable {

    public String elementId;
    public String marker;

    public AddMarkerCmd(String elementId, String marker) {
        this.elementId = elementId;
        this.marker = marker;
    }

    public String getElementId() {
        return elementId;
    }

    public String getMarker() {
        return marker;
    }
}
