// Part of the host stand-in.
package io.jmix.bpm;

import org.flowable.bpmn.model.BusinessRuleTask;
import org.flowable.bpmn.model.ExtensionElement;
import org.flowable.common.engine.impl.interceptor.EngineConfigurationConstants;
import org.flowable.dmn.engine.DmnEngineConfiguration;
import org.flowable.engine.delegate.DelegateExecution;
import org.flowable.engine.impl.bpmn.behavior.TaskActivityBehavior;
import org.flowable.engine.impl.bpmn.parser.BpmnParse;
import org.flowable.engine.impl.bpmn.parser.handler.BusinessRuleParseHandler;
import org.flowable.engine.impl.util.CommandContextUtil;

import java.util.List;
import java.util.Map;

/**
 * Runs a business rule task with the field "decisionTableReferenceKey" (as the modeler writes it) as that DMN
 * decision, for this process instance; the outputs of its single result become process variables.
 */
public class DmnBusinessRuleParseHandler extends BusinessRuleParseHandler {
    @Override
    protected void executeParse(BpmnParse bpmnParse, BusinessRuleTask task) {
        String key = task.getExtensionElements().getOrDefault("field", List.of()).stream()
                .filter(field -> "decisionTableReferenceKey".equals(field.getAttributeValue(null, "name")))
                .map(field -> field.getChildElements().getOrDefault("string", List.of()).stream()
                        .map(ExtensionElement::getElementText).findFirst().orElse(null))
                .findFirst().orElse(null);
        if (key == null) {
            super.executeParse(bpmnParse, task);
            return;
        }
        task.setBehavior(new TaskActivityBehavior() {
            @Override
            public void execute(DelegateExecution execution) {
                DmnEngineConfiguration dmn = (DmnEngineConfiguration) CommandContextUtil.getProcessEngineConfiguration()
                        .getEngineConfigurations().get(EngineConfigurationConstants.KEY_DMN_ENGINE_CONFIG);
                Map<String, Object> result = dmn.getDmnDecisionService().createExecuteDecisionBuilder()
                        .decisionKey(key)
                        .instanceId(execution.getProcessInstanceId())
                        .executionId(execution.getId())
                        .activityId(execution.getCurrentActivityId())
                        .scopeType("bpmn")
                        .variables(execution.getVariables())
                        .executeWithSingleResult();
                if (result != null) {
                    result.forEach(execution::setVariable);
                }
                leave(execution);
            }
        });
    }
}
