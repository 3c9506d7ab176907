/*
 * Holds a target element id and a map of property names to values, both in public fields set by
 * the constructor.
 */
package io.jmix.bpmui.uicomponent.bpmnmodeler.command;

import java.io.Serializable;
import java.util.Map;

public class UpdateElementPropertiesCmd implements Serializable {

    public String elementId;
    public Map<String, Object> properties;

    public UpdateElementPropertiesCmd(String elementId, Map<String, Object> properties) {
        this.elementId = elementId;
        this.properties = properties;
    }
}
