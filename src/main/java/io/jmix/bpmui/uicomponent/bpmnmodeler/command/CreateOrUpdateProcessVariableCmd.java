/*
 * Holds one command's arguments in public fields: the target element id, a variable name, and the
 * variable's properties as a map.
 */
package io.jmix.bpmui.uicomponent.bpmnmodeler.command;

import java.io.Serializable;
import java.util.Map;

/**
 * On a rename, variableName is the previous name.
 */
public class CreateOrUpdateProcessVariableCmd implements Serializable {

    public String elementId;
    public String variableName;
    public Map<String, Object> properties;

    public CreateOrUpdateProcessVariableCmd(String elementId, String variableName, Map<String, Object> properties) {
        this.elementId = elementId;
        this.variableName = variableName;
        this.properties = properties;
    }
}
