/*
 * Pairs a target element id with the documentation text for it, both in public fields set by the
 * constructor.
 */
package io.jmix.bpmui.uicomponent.bpmnmodeler.command;

import java.io.Serializable;

public class UpdateProcessDocumentationCmd implements Serializable {

    public String elementId;
    public String documentation;

    public UpdateProcessDocumentationCmd(String elementId, String documentation) {
        this.elementId = elementId;
        this.documentation = documentation;
    }
}
