// Part of the host stand-in.
package io.jmix.bpm.processform;

import io.jmix.bpm.data.form.*;
import org.flowable.bpmn.model.*;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.TaskService;
import org.flowable.task.api.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Reads the form of a start event or user task from the deployed BPMN. Format: namespace prefix
 * {@code jmix}, URI {@value #NAMESPACE} (declared on {@code definitions}); elements are matched by local
 * name within it. Inside {@code <bpmn:extensionElements>} of a start event or user task:
 * <pre>{@code
 * <jmix:FormData type="jmix-screen" screenId="order-form" openMode="DIALOG">
 *   <jmix:FormField id="amount" caption="Amount" type="long" editable="true" required="true">
 *     <jmix:FormFieldProperty name="uiComponent" value="comboBox"/>
 *     <jmix:FormFieldEnumValue caption="Low" value="low"/>
 *   </jmix:FormField>
 *   <jmix:FormOutcome id="approve" caption="Approve" icon="CHECK"/>
 *   <jmix:FormParam name="orderId" value="order" valueSource="processVariable"/>
 *   <jmix:FormOutputVariable name="order" type="com.example.Order"/>
 * </jmix:FormData>
 * <jmix:ProcessVariables>                         (start events only)
 *   <jmix:ProcessVariable name="order" type="entity">
 *     <jmix:ProcessVariableProperty name="entityName" value="sample_Order"/>
 *     <jmix:ProcessVariableEnumValue caption="Low" value="low"/>
 *   </jmix:ProcessVariable>
 * </jmix:ProcessVariables>
 * }</pre>
 * FormData type: default | custom | no-form | jmix-screen (no FormData: default form);
 * openMode: an OpenMode name, optional. FormField type: the form field type ids of the modeler (string,
 * long, double, boolean, date, dateTime, entity, entity-list, platformEnum, enum, ...); editable is true
 * unless "false". FormParam valueSource: directValue | processVariable. FormOutputVariable type: a Java
 * class name. Model property names match these attribute names (FormField/FormOutcome id is the
 * models' businessId).
 */
@Component("bpm_ProcessFormDataExtractor")
public class ProcessFormDataExtractor {
    public static final String NAMESPACE = "urn:bpmui:bpmn";

    @Autowired
    protected RepositoryService repositoryService;
    @Autowired
    protected TaskService taskService;

    /** The form of the definition's none start event, or null if it has none. */
    public FormData getStartFormData(String processDefinitionId) {
        String key = repositoryService.getProcessDefinition(processDefinitionId).getKey();
        List<StartEvent> startEvents = repositoryService.getBpmnModel(processDefinitionId).getProcessById(key)
                .findFlowElementsOfType(StartEvent.class, false);
        return startEvents.stream()
                .filter(e -> e.getEventDefinitions().isEmpty())
                .findFirst()
                .or(() -> startEvents.stream().findFirst())
                .map(this::extractFormData)
                .orElse(null);
    }

    /** The form of the task's user task, or null if it has none. */
    public FormData getTaskFormData(String taskId) {
        Task task = Objects.requireNonNull(taskService.createTaskQuery().taskId(taskId).singleResult(),
                () -> "Task not found: " + taskId);
        FlowElement element = repositoryService.getBpmnModel(task.getProcessDefinitionId())
                .getFlowElement(task.getTaskDefinitionKey());
        return element != null ? extractFormData(element) : null;
    }

    protected FormData extractFormData(BaseElement element) {
        ExtensionElement formDataElement = children(element.getExtensionElements(), "FormData").stream()
                .findFirst().orElse(null);
        if (formDataElement == null) {
            return null;
        }
        Map<String, List<ExtensionElement>> children = formDataElement.getChildElements();
        FormData formData = new FormData();
        formData.setType(attribute(formDataElement, "type"));
        formData.setScreenId(attribute(formDataElement, "screenId"));
        formData.setOpenMode(attribute(formDataElement, "openMode"));
        for (ExtensionElement e : children(children, "FormField")) {
            FormField field = new FormField();
            field.setId(attribute(e, "id"));
            field.setCaption(attribute(e, "caption"));
            field.setType(attribute(e, "type"));
            field.setEditable(!"false".equals(attribute(e, "editable")));
            field.setRequired("true".equals(attribute(e, "required")));
            children(e.getChildElements(), "FormFieldProperty")
                    .forEach(p -> field.getProperties().put(attribute(p, "name"), attribute(p, "value")));
            children(e.getChildElements(), "FormFieldEnumValue")
                    .forEach(v -> field.getEnumValues().put(attribute(v, "caption"), attribute(v, "value")));
            formData.getFields().add(field);
        }
        for (ExtensionElement e : children(children, "FormOutcome")) {
            FormOutcome outcome = new FormOutcome();
            outcome.setId(attribute(e, "id"));
            outcome.setCaption(attribute(e, "caption"));
            outcome.setIcon(attribute(e, "icon"));
            formData.getOutcomes().add(outcome);
        }
        for (ExtensionElement e : children(children, "FormParam")) {
            FormParam param = new FormParam();
            param.setName(attribute(e, "name"));
            param.setValue(attribute(e, "value"));
            param.setValueSource(FormParamValueSource.fromId(attribute(e, "valueSource")));
            formData.getFormParams().add(param);
        }
        for (ExtensionElement e : children(children, "FormOutputVariable")) {
            FormOutputVariable variable = new FormOutputVariable();
            variable.setName(attribute(e, "name"));
            variable.setType(ClassUtils.resolveClassName(attribute(e, "type"), getClass().getClassLoader()));
            formData.getOutputVariables().add(variable);
        }
        return formData;
    }

    protected List<ExtensionElement> children(Map<String, List<ExtensionElement>> elements, String name) {
        return elements.getOrDefault(name, List.of()).stream()
                .filter(e -> NAMESPACE.equals(e.getNamespace()))
                .collect(Collectors.toList());
    }

    protected String attribute(ExtensionElement element, String name) {
        List<ExtensionAttribute> attributes = element.getAttributes().get(name);
        return attributes == null || attributes.isEmpty() ? null : attributes.get(0).getValue();
    }
}
