/*
 * Holds one command's arguments in public fields: the target element id, the extension element
 * type, its properties as a map and the createNew flag.
 */
package io.jmix.bpmui.uicomponent.bpmnmodeler.command;

import java.io.Serializable;
import java.util.Map;

/**
 * Updates the element's single extension element of the type, or, with createNew, appends a new one.
 */
public class CreateOrUpdateExtensionElementCmd implements Serializable {

    public String elementId;
    public String extensionElementType;
    public Map<String, Object> properties;
    public boolean createNew;

    /**
     * Delegates with createNew set to false, which is the default for callers that pass no flag.
     */
    public CreateOrUpdateExtensionElementCmd(String elementId, String extensionElementType, Map<String, Object> properties) {
        this(elementId, extensionElementType, properties, false);
    }

    public CreateOrUpdateExtensionElementCmd(String elementId, String extensionElementType, Map<String, Object> properties,
                                             boolean createNew) {
        this.elementId = elementId;
        this.extensionElementType = extensionElementType;
        this.properties = properties;
        this.createNew = createNew;
    }
}
