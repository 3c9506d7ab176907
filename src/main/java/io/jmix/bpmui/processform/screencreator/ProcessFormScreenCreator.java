package io.jmix.bpmui.processform.screencreator;

import io.jmix.bpm.data.form.FormData;
import io.jmix.ui.screen.FrameOwner;
import io.jmix.ui.screen.Screen;

import javax.annotation.Nullable;

import org.flowable.engine.repository.ProcessDefinition;
import org.flowable.task.api.Task;

/**
 * Service that creates screens for the process start event and the user task.
 */
public interface ProcessFormScreenCreator {

    /**
     * @return form type for which this service is applicable
     */
    String isApplicableFor();

    /**
     * Creates screen for the start process event.
     *
     * @param creationContext creation context
     * @return new screen instance
     */
    Screen createStartProcessScreen(CreationContext creationContext);

    /**
     * Creates screen for the user task.
     *
     * @param creationContext creation context
     * @return new screen instance
     */
    Screen createUserTaskScreen(CreationContext creationContext);

    /**
     * Holds either a process definition or a task, never both. Each constructor sets one and
     * leaves the other null.
     */
    class CreationContext {
        protected ProcessDefinition processDefinition;

        protected Task task;

        protected FormData formData;

        protected FrameOwner frameOwner;

        /**
         * Start-event context. formData may be null, but the jmix-screen creator rejects that.
         */
        public CreationContext(ProcessDefinition processDefinition,
                               @Nullable FormData formData,
                               FrameOwner frameOwner) {
            this.processDefinition = processDefinition;
            this.formData = formData;
            this.frameOwner = frameOwner;
        }

        public CreationContext(Task task,
                               @Nullable FormData formData,
                               FrameOwner frameOwner) {
            this.task = task;
            this.formData = formData;
            this.frameOwner = frameOwner;
        }

        /**
         * Null when the context was built with the task constructor.
         */
        public ProcessDefinition getProcessDefinition() {
            return processDefinition;
        }

        /**
         * Null when the context was built with the process-definition constructor.
         */
        public Task getTask() {
            return task;
        }

        @Nullable
        public FormData getFormData() {
            return formData;
        }

        public FrameOwner getFrameOwner() {
            return frameOwner;
        }
    }
}
