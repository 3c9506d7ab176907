package io.jmix.bpmui.screen.modeler.properties.sequenceflow.conditiontypes;

/**
 * A condition on the outcomes a user task was completed with, read from the process variable
 * {@code <task id>_result}: a map from outcome id to the number of completions with it.
 */
public interface TaskOutcomeConditionType {

    /**
     * Key used for lookup by name; it also keys the caption message.
     */
    String getName();

    String getCaption();

    /**
     * The task id and outcome are put into the EL text as given.
     */
    String buildConditionExpression(String userTaskId, String outcome);
}
