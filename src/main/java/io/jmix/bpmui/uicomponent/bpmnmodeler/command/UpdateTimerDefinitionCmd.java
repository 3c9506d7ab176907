/*
 * Holds a target element id, the kind of timer definition, and the definition text itself, all in
 * public fields set by the constructor.
 */
package io.jmix.bpmui.uicomponent.bpmnmodeler.command;

import java.io.Serializable;

public class UpdateTimerDefinitionCmd implements Serializable {

    public String elementId;
    public String timerDefinitionType;
    public String timerDefinition;

    public UpdateTimerDefinitionCmd(String elementId, String timerDefinitionType, String timerDefinition) {
        this.elementId = elementId;
        this.timerDefinitionType = timerDefinitionType;
        this.timerDefinition = timerDefinition;
    }
}
