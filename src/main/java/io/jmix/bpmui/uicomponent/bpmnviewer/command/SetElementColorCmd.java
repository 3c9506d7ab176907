/*
 * Holds an element id with fill and stroke values in public fields, with one constructor that sets
 * all three and one that sets none.
 */
package io.jmix.bpmui.uicomponent.bpmnviewer.command;

import java.io.Serializable;

public class SetElementColorCmd implements Serializable {

    public String elementId;
    public String fill;
    public String stroke;

    /**
     * Leaves all three fields null until they are assigned directly.
     */
    public SetElementColorCmd() {
    }

    public SetElementColorCmd(String elementId, String fill, String stroke) {
        this.elementId = elementId;
        this.fill = fill;
        this.stroke = stroke;
    }

    public String getElementId() {
        return elementId;
    }
}
