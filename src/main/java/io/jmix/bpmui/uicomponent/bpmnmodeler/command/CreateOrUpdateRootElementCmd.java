/*
 * Holds one command's arguments in public fields: an element id, the root element type, and its
 * properties as a map.
 */
package io.jmix.bpmui.uicomponent.bpmnmodeler.command;

import java.io.Serializable;
import java.util.Map;

public class CreateOrUpdateRootElementCmd implements Serializable {

    public String elementId;
    public String elementType;
    public Map<String, Object> properties;

    public CreateOrUpdateRootElementCmd(String elementId, String elementType, Map<String, Object> properties) {
        this.elementId = elementId;
        this.elementType = elementType;
        this.properties = properties;
    }
}
