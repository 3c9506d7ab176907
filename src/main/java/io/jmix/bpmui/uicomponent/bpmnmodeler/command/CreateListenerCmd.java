/*
 * Holds one command's arguments in public fields: the target element id, a listener type, the
 * listener's own properties as a map, and its fields as a list of maps.
 */
package io.jmix.bpmui.uicomponent.bpmnmodeler.command;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CreateListenerCmd implements Serializable {

    public String elementId;
    public String listenerType;
    public Map<String, Object> properties;
    public List<Map<String, Object>> fields;

    public CreateListenerCmd(String elementId, String listenerType, Map<String, Object> properties, List<Map<String, Object>> fields) {
        this.elementId = elementId;
        this.listenerType = listenerType;
        this.properties = properties;
        this.fields = fields;
    }
}
