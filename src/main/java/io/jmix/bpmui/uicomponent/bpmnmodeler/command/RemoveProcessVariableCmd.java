/*
 * Pairs a target element id with a variable name in two public fields, both set by the
 * constructor.
 */
package io.jmix.bpmui.uicomponent.bpmnmodeler.command;

import java.io.Serializable;

public class RemoveProcessVariableCmd implements Serializable {

    public String elementId;
    public String variableName;

    public RemoveProcessVariableCmd(String elementId, String variableName) {
        this.elementId = elementId;
        this.variableName = variableName;
    }
}
