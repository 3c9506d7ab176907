/*
 * Builds a condition that holds only when every completion of a user task used the given outcome.
 * @Order(20) places it after anyoneCompleted in the manager's list.
 */
package io.jmix.bpmui.screen.modeler.properties.sequenceflow.conditiontypes;

import io.jmix.core.Messages;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component("bpm_EveryoneCompletedConditionType")
@Order(20)
public class EveryoneCompletedConditionType implements TaskOutcomeConditionType {

    @Autowired
    protected Messages messages;

    @Override
    public String getName() {
        return "everyoneCompleted";
    }

    @Override
    public String getCaption() {
        return messages.getMessage(getClass(), getName());
    }

    @Override
    public String buildConditionExpression(String userTaskId, String outcome) {
        // Positional %1$s reuses the task id twice. For task "approval" and outcome "approve":
        // ${approval_result.size() == 1 && approval_result.containsKey('approve')}. The map then
        // has no other outcome key, so nobody chose differently.
        return String.format("${%1$s_result.size() == 1 && %1$s_result.containsKey('%2$s')}", userTaskId, outcome);
    }
}
