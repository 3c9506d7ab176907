/*
 * Holds a target element id, the name of the multi-instance property to set, and the expression
 * text for it, all in public fields.
 */
package io.jmix.bpmui.uicomponent.bpmnmodeler.command;

import java.io.Serializable;

public class SetMultiInstanceFormalExpressionCmd implements Serializable {

    public String elementId;
    public String propertyName;
    public String expression;

    public SetMultiInstanceFormalExpressionCmd(String elementId, String propertyName, String expression) {
        this.elementId = elementId;
        this.propertyName = propertyName;
        this.expression = expression;
    }
}
