// Part of the host stand-in.
package io.jmix.bpm.service;

import org.flowable.engine.TaskService;
import org.flowable.task.api.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** Claims, assigns and completes tasks through the engine. */
@Component("bpm_BpmTaskService")
public class BpmTaskService {
    /** Suffix of the variable {@code <task definition key>_result} that counts each outcome's completions. */
    public static final String OUTCOME_VARIABLE_SUFFIX = "_result";

    @Autowired
    protected TaskService taskService;

    public void complete(String taskId, Map<String, Object> variables) {
        taskService.complete(taskId, variables);
    }

    /**
     * Completes the task and counts the outcome in the process variable
     * {@code <task definition key>_result}: a map from outcome id to the number of completions with it,
     * so that a condition can test that anyone chose it, e.g. {@code ${approval_result.containsKey('approve')}},
     * and that every instance of a multi-instance task did, e.g. {@code ${approval_result.size() == 1 && approval_result.containsKey('approve')}}.
     */
    @SuppressWarnings("unchecked")
    public void completeTaskWithOutcome(String taskId, String outcome, Map<String, Object> variables) {
        Task task = Objects.requireNonNull(taskService.createTaskQuery().taskId(taskId).singleResult(),
                () -> "Task not found: " + taskId);
        // The variable holds a count map here, while Jmix BPM stores an OutcomesContainer object
        // in it instead.
        String name = task.getTaskDefinitionKey() + OUTCOME_VARIABLE_SUFFIX;
        // Counts restart with the first completion of a round: always for a single task, and while no
        // instance of a multi-instance task has completed yet.
        Object completedInstances = taskService.getVariable(taskId, "nrOfCompletedInstances");
        Map<String, Integer> results = new HashMap<>();
        if (completedInstances instanceof Integer && (Integer) completedInstances > 0
                && taskService.getVariable(taskId, name) != null) {
            results.putAll((Map<String, Integer>) taskService.getVariable(taskId, name));
        }
        results.merge(outcome, 1, Integer::sum);
        Map<String, Object> allVariables = variables == null ? new HashMap<>() : new HashMap<>(variables);
        allVariables.put(name, results);
        taskService.complete(taskId, allVariables);
    }
}
