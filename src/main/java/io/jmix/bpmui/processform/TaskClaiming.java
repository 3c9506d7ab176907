/*
 * Chained builder, prototype-scoped so each lookup is a fresh instance. withTask must be called
 * before claim, which passes the task's id and the current user's username to the Flowable
 * TaskService.
 */
package io.jmix.bpmui.processform;

import io.jmix.core.security.CurrentAuthentication;
import org.flowable.engine.TaskService;
import org.flowable.task.api.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Claims the task of a process form for the current user.
 */
@Component("bpm_TaskClaiming")
@Scope("prototype")
public class TaskClaiming {

    @Autowired
    protected TaskService taskService;
    @Autowired
    protected CurrentAuthentication currentAuthentication;

    protected Task task;

    public TaskClaiming withTask(Task task) {
        this.task = task;
        return this;
    }

    public void claim() {
        taskService.claim(task.getId(), currentAuthentication.getUser().getUsername());
    }
}
