/*
 * Builds a sequence-flow condition that holds when at least one completion of a user task used a
 * given outcome. Spring's @Order puts it first among the condition types shown in the manager's
 * injected list.
 */
package io.jmix.bpmui.screen.modeler.properties.sequenceflow.conditiontypes;

import io.jmix.core.Messages;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component("bpm_AnyoneCompletedConditionType")
@Order(10)
public class AnyoneCompletedConditionType implements TaskOutcomeConditionType {

    @Autowired
    protected Messages messages;

    @Override
    public String getName() {
        return "anyoneCompleted";
    }

    @Override
    public String getCaption() {
        // The message key is the type name, looked up relative to this class.
        return messages.getMessage(getClass(), getName());
    }

    @Override
    public String buildConditionExpression(String userTaskId, String outcome) {
        // For task id "approval" and outcome "approve" this gives
        // ${approval_result.containsKey('approve')}, true when any completion chose that outcome.
        return String.format("${%s_result.containsKey('%s')}", userTaskId, outcome);
    }
}
