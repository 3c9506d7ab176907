/*
 * Pairs an element id with the root element's type in two public fields set by the constructor.
 */
package io.jmix.bpmui.uicomponent.bpmnmodeler.command;

import java.io.Serializable;

public class RemoveRootElementCmd implements Serializable {

    public String elementId;
    public String elementType;

    public RemoveRootElementCmd(String elementId, String elementType) {
        this.elementId = elementId;
        this.elementType = elementType;
    }
}
