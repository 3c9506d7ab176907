/*
 * Holds one command's arguments in public fields: the target element id, a bean name, a method
 * name, and that method's parameters as BeanMethodParamModel entries with name, type and value.
 */
package io.jmix.bpmui.uicomponent.bpmnmodeler.command;

import io.jmix.bpm.entity.BeanMethodParamModel;

import java.io.Serializable;
import java.util.List;

public class CreateOrUpdateSpringBeanCmd implements Serializable {

    public String elementId;
    public String beanName;
    public String methodName;
    public List<BeanMethodParamModel> methodParams;

    public CreateOrUpdateSpringBeanCmd(String elementId, String beanName, String methodName, List<BeanMethodParamModel> methodParams) {
        this.elementId = elementId;
        this.beanName = beanName;
        this.methodName = methodName;
        this.methodParams = methodParams;
    }
}
