package io.jmix.bpmui.screen.defaulttaskform;

import io.jmix.bpm.data.form.FormData;
import io.jmix.bpm.processform.ProcessFormDataExtractor;
import io.jmix.bpmui.uicomponent.outcomespanel.OutcomesPanel;
import io.jmix.ui.component.Label;
import io.jmix.ui.screen.Screen;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import org.flowable.task.api.Task;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Shows the given task and completes it with one of its outcomes, or plainly where it has none,
 * then closes.
 */
@UiController("bpm_DefaultTaskProcessForm")
@UiDescriptor("default-task-process-form.xml")
public class DefaultTaskProcessForm extends Screen {

    @Autowired
    protected ProcessFormDataExtractor processFormDataExtractor;
    @Autowired
    protected Label<String> taskNameLabel;
    @Autowired
    protected OutcomesPanel outcomesPanel;

    protected Task task;

    public void setTask(Task task) {
        this.task = task;
    }

    @Subscribe
    protected void onBeforeShow(BeforeShowEvent event) {
        taskNameLabel.setValue(task.getName());
        FormData formData = processFormDataExtractor.getTaskFormData(task.getId());
        outcomesPanel.setAfterTaskCompletedHandler(outcome -> closeWithDefaultAction());
        outcomesPanel.createLayout(task, formData != null ? formData.getOutcomes() : null);
    }
}
