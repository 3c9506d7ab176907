/*
 * Builds a single task completion: withTask, then optionally withFrameOwner, withOutcome and
 * addProcessVariable, then complete. Prototype scope gives each lookup its own state.
 */
package io.jmix.bpmui.processform;

import io.jmix.bpm.service.BpmTaskService;
import io.jmix.ui.screen.FrameOwner;
import org.flowable.task.api.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import java.util.HashMap;
import java.util.Map;

/**
 * Completes the task of a process form, with an outcome or without, passing the variables
 * collected from the form and the ones given here.
 */
@Component("bpm_TaskCompletion")
@Scope("prototype")
public class TaskCompletion {

    @Autowired
    protected BpmTaskService bpmTaskService;
    @Autowired
    protected ProcessFormVariablesCollector processFormVariablesCollector;

    protected FrameOwner frameOwner;
    protected Task task;
    protected String outcome;
    protected Map<String, Object> processVariables = new HashMap<>();

    public TaskCompletion withFrameOwner(FrameOwner frameOwner) {
        this.frameOwner = frameOwner;
        return this;
    }

    public TaskCompletion withTask(Task task) {
        this.task = task;
        return this;
    }

    public TaskCompletion withOutcome(String outcome) {
        this.outcome = outcome;
        return this;
    }

    public TaskCompletion addProcessVariable(String name, Object value) {
        processVariables.put(name, value);
        return this;
    }

    public void complete() {
        Map<String, Object> variables = new HashMap<>();
        // Variables collected from the form are added first, so explicitly added variables replace
        // any that share their name.
        if (frameOwner != null) {
            variables.putAll(processFormVariablesCollector.collectInjectedProcessVariables(frameOwner));
        }
        variables.putAll(processVariables);
        // A null outcome, which includes the case where withOutcome was never called, completes
        // the task through plain complete; otherwise the outcome goes to completeTaskWithOutcome
        // with the same variables.
        if (outcome != null) {
            bpmTaskService.completeTaskWithOutcome(task.getId(), outcome, variables);
        } else {
            bpmTaskService.complete(task.getId(), variables);
        }
    }
}
