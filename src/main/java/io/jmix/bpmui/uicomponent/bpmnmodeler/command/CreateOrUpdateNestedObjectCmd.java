/*
 * Holds one command's arguments in public fields: the target element id, the name of the property
 * holding the nested object, that object's type, and its properties.
 */
package io.jmix.bpmui.uicomponent.bpmnmodeler.command;

import java.io.Serializable;
import java.util.Map;

public class CreateOrUpdateNestedObjectCmd implements Serializable {

    public String elementId;
    public String propertyName;
    public String objectType;
    public Map<String, Object> properties;

    public CreateOrUpdateNestedObjectCmd(String elementId, String propertyName, String objectType, Map<String, Object> properties) {
        this.elementId = elementId;
        this.propertyName = propertyName;
        this.objectType = objectType;
        this.properties = properties;
    }
}
