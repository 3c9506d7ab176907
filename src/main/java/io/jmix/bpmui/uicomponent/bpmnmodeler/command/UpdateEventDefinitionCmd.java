/*
 * Holds, in public fields, a target element id and an event definition type, plus a reference: the
 * referenced element's type and id, and the name of the property that points to it.
 */
package io.jmix.bpmui.uicomponent.bpmnmodeler.command;

import java.io.Serializable;

public class UpdateEventDefinitionCmd implements Serializable {

    public String elementId;
    public String eventDefinitionType;
    public String referencedElementType;
    public String referencedElementId;
    public String referencePropertyName;

    public UpdateEventDefinitionCmd(String elementId, String eventDefinitionType, String referencedElementType, String referencedElementId, String referencePropertyName) {
        this.elementId = elementId;
        this.eventDefinitionType = eventDefinitionType;
        this.referencedElementType = referencedElementType;
        this.referencedElementId = referencedElementId;
        this.referencePropertyName = referencePropertyName;
    }
}
