/*
 * Pairs a target element id with a bean name in two public fields set by the constructor.
 */
package io.jmix.bpmui.uicomponent.bpmnmodeler.command;

import java.io.Serializable;

public class RemoveSpringBeanCmd implements Serializable {

    public String elementId;
    public String beanName;

    public RemoveSpringBeanCmd(String elementId, String beanName) {
        this.elementId = elementId;
        this.beanName = beanName;
    }
}
