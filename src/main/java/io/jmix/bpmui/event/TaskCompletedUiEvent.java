package io.jmix.bpmui.event;

import org.flowable.task.api.Task;
import org.springframework.context.ApplicationEvent;

/**
 * Published when a user completes a task from a process form.
 */
public class TaskCompletedUiEvent extends ApplicationEvent {

    protected Task task;

    /**
     * The source must be non-null, as for any ApplicationEvent.
     */
    public TaskCompletedUiEvent(Object source, Task task) {
        super(source);
        this.task = task;
    }

    public Task getTask() {
        return task;
    }
}
