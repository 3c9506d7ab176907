/*
 * Pairs a target element id with a property name in two public fields, both set by the
 * constructor.
 */
package io.jmix.bpmui.uicomponent.bpmnmodeler.command;

import java.io.Serializable;

public class RemoveExtensionPropertyCmd implements Serializable {

    public String elementId;
    public String propertyName;

    public RemoveExtensionPropertyCmd(String elementId, String propertyName) {
        this.elementId = elementId;
        this.propertyName = propertyName;
    }
}
