package io.jmix.bpmui.processform;

import io.jmix.bpm.data.form.FormData;
import io.jmix.ui.screen.FrameOwner;
import io.jmix.ui.screen.Screen;

import java.util.List;

import org.flowable.engine.repository.ProcessDefinition;
import org.flowable.task.api.Task;

/**
 * Used for opening new Screen objects based on process definition and task.
 */
public interface ProcessFormScreens {

    /**
     * Creates a start process form screen for the given process definition with the frame origin.
     *
     * @param processDefinition process definition
     * @param origin            frame origin
     * @return new screen for the given process definition
     * @throws IllegalArgumentException if the form type is not supported
     */
    Screen createStartProcessForm(ProcessDefinition processDefinition, FrameOwner origin);

    /**
     * Creates a task process form screen for the given task with the frame origin.
     *
     * @param task   task
     * @param origin frame origin
     * @return new screen for the given task
     * @throws IllegalArgumentException if the form type is not supported
     */
    Screen createTaskProcessForm(Task task, FrameOwner origin);

    /**
     * Returns all registered process form definitions.
     *
     * @return the list of {@link FormData} instances
     */
    List<FormData> getProcessFormDefinitions();

}
