/*
 * Holds a target element id, the type of event definition on it, and a map of that definition's
 * properties, all in public fields.
 */
package io.jmix.bpmui.uicomponent.bpmnmodeler.command;

import java.io.Serializable;
import java.util.Map;

public class UpdateEventDefinitionPropertiesCmd implements Serializable {

    public String elementId;
    public String eventDefinitionType;
    public Map<String, Object> properties;

    public UpdateEventDefinitionPropertiesCmd(String elementId, String eventDefinitionType, Map<String, Object> properties) {
        this.elementId = elementId;
        this.eventDefinitionType = eventDefinitionType;
        this.properties = properties;
    }
}
