/*
 * Holds the process definition, task, frame owner and form data for one process form, and hands
 * them to the injected starting, claiming and completion helpers. The component is
 * prototype-scoped, so each context keeps its own state. A helper receives the current values only
 * when its accessor is called, so the setters must run before processStarting, taskClaiming or
 * taskCompletion is requested.
 */
package io.jmix.bpmui.processform;

import io.jmix.bpm.data.form.FormData;
import io.jmix.ui.screen.FrameOwner;

import org.flowable.engine.repository.ProcessDefinition;
import org.flowable.task.api.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Default implementation of {@link ProcessFormContext}.
 */
@Component("bpm_ProcessFormContext")
@Scope("prototype")
public class ProcessFormContextImpl implements ProcessFormContext {

    /**
     * These helpers are injected once per context and reused; each accessor call reconfigures the
     * same instance instead of creating a new one.
     */
    protected final ProcessStarting processStarting;
    protected final TaskClaiming taskClaiming;
    protected final TaskCompletion taskCompletion;

    protected ProcessDefinition processDefinition;
    protected Task task;
    protected FrameOwner frameOwner;
    protected FormData formData;

    @Autowired
    public ProcessFormContextImpl(ProcessStarting processStarting,
                                  TaskClaiming taskClaiming,
                                  TaskCompletion taskCompletion) {
        this.processStarting = processStarting;
        this.taskClaiming = taskClaiming;
        this.taskCompletion = taskCompletion;
    }

    @Override
    public void setFrameOwner(FrameOwner frameOwner) {
        this.frameOwner = frameOwner;
    }

    @Override
    public ProcessDefinition getProcessDefinition() {
        return this.processDefinition;
    }

    @Override
    public void setProcessDefinition(ProcessDefinition processDefinition) {
        this.processDefinition = processDefinition;
    }

    @Override
    public Task getTask() {
        return this.task;
    }

    @Override
    public void setTask(Task task) {
        this.task = task;
    }

    @Override
    public FormData getFormData() {
        return this.formData;
    }

    @Override
    public void setFormData(FormData formData) {
        this.formData = formData;
    }

    @Override
    public ProcessStarting processStarting() {
        // The values present at call time are pushed in, so a later setter call takes effect only
        // on the next call to this accessor.
        processStarting.withFrameOwner(frameOwner);
        processStarting.withProcessDefinition(processDefinition);

        return processStarting;
    }

    @Override
    public TaskClaiming taskClaiming() {
        // Only the task is passed; the claiming helper is given neither the frame owner nor the
        // process definition.
        taskClaiming.withTask(task);

        return taskClaiming;
    }

    @Override
    public TaskCompletion taskCompletion() {
        // Completion receives both the frame owner and the task, so both setters matter before
        // this call.
        taskCompletion.withFrameOwner(frameOwner);
        taskCompletion.withTask(task);

        return taskCompletion;
    }
}
