/*
 * Holds one command's arguments in public fields: the target element id and the extension element
 * type it names.
 */
package io.jmix.bpmui.uicomponent.bpmnmodeler.command;

import java.io.Serializable;

public class RemoveExtensionElementsCmd implements Serializable {

    public String elementId;
    public String extensionElementType;

    public RemoveExtensionElementsCmd(String elementId, String extensionElementType) {
        this.elementId = elementId;
        this.extensionElementType = extensionElementType;
    }
}
