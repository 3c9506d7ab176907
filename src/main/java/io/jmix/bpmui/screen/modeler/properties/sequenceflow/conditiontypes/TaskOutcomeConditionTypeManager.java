/*
 * Collects every TaskOutcomeConditionType bean in their @Order sequence and finds one by its name.
 */
package io.jmix.bpmui.screen.modeler.properties.sequenceflow.conditiontypes;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import java.util.List;

@Component("bpm_TaskOutcomeConditionTypeManager")
public class TaskOutcomeConditionTypeManager {

    @Autowired
    protected List<TaskOutcomeConditionType> conditionTypes;

    public List<TaskOutcomeConditionType> getConditionTypes() {
        return conditionTypes;
    }

    public TaskOutcomeConditionType getConditionTypeByName(String name) {
        // Linear search; an unknown or null name yields null rather than an exception, so callers
        // must check.
        return conditionTypes.stream().filter(type -> type.getName().equals(name)).findFirst().orElse(null);
    }
}
