/*
 * Holds one command's arguments in public fields: the target element id, a property name, an
 * element type, and the objects as a list of property maps.
 */
package io.jmix.bpmui.uicomponent.bpmnmodeler.command;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CreateAndSetListPropertyCmd implements Serializable {

    public String elementId;
    public String propertyName;
    public String elementType;
    public List<Map<String, Object>> objects;

    public CreateAndSetListPropertyCmd(String elementId, String propertyName, String elementType, List<Map<String, Object>> objects) {
        this.elementId = elementId;
        this.propertyName = propertyName;
        this.elementType = elementType;
        this.objects = objects;
    }
}
