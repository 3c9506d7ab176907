package io.jmix.bpmui.processform;

import io.jmix.bpm.data.form.FormData;
import io.jmix.ui.screen.FrameOwner;

import org.flowable.engine.repository.ProcessDefinition;
import org.flowable.task.api.Task;

/**
 * Process context that contains all the necessary configuration for Process actions: start, complete, claim, etc.
 * The implementation of the object used in {@link io.jmix.ui.screen.Screen} providing Process capabilities.
 */
public interface ProcessFormContext {

    /**
     * Set process {@link FrameOwner}
     *
     * @param frameOwner process frame owner
     */
    void setFrameOwner(FrameOwner frameOwner);

    /**
     * Get processDefinition
     *
     * @return processDefinition
     */
    ProcessDefinition getProcessDefinition();

    /**
     * Set process definition to process.
     *
     * @param processDefinition process definition
     */
    void setProcessDefinition(ProcessDefinition processDefinition);

    /**
     * @return a related task to the process form if it was used in the process form screen
     */
    Task getTask();

    /**
     * Set process task.
     *
     * @param task process task
     */
    void setTask(Task task);

    /**
     * @return a related formData definition
     */
    FormData getFormData();

    /**
     * Set formData.
     *
     * @param formData process formData
     */
    void setFormData(FormData formData);

    /**
     * Returns the {@link ProcessStarting} which handles process starting operations.
     *
     * @return the {@link ProcessStarting}
     */
    ProcessStarting processStarting();

    /**
     * @return the {@link TaskClaiming} that handles task claiming
     */
    TaskClaiming taskClaiming();

    /**
     * @return The {@link TaskCompletion} which interacts with the corresponding tasks.
     */
    TaskCompletion taskCompletion();
}
