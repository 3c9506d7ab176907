/*
 * Holds one command's arguments in public fields: the target element id, the property's name and a
 * map of properties for it.
 */
package io.jmix.bpmui.uicomponent.bpmnmodeler.command;

import java.io.Serializable;
import java.util.Map;

/**
 * On a rename, propertyName is the previous name.
 */
public class CreateOrUpdateExtensionPropertyCmd implements Serializable {

    public String elementId;
    public String propertyName;
    public Map<String, Object> properties;

    public CreateOrUpdateExtensionPropertyCmd(String elementId, String propertyName, Map<String, Object> properties) {
        this.elementId = elementId;
        this.propertyName = propertyName;
        this.properties = properties;
    }
}
