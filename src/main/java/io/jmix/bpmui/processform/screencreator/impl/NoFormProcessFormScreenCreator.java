/*
 * Serves the "no-form" form type by opening the stock start or task screen as a dialog from the
 * context's frame owner. Form data is never read, so a null one is accepted. The start screen is
 * given the process definition and the task screen the task.
 */
package io.jmix.bpmui.processform.screencreator.impl;

import io.jmix.bpmui.processform.screencreator.ProcessFormScreenCreator;
import io.jmix.bpmui.screen.defaultstartform.DefaultStartProcessForm;
import io.jmix.bpmui.screen.defaulttaskform.DefaultTaskProcessForm;
import io.jmix.ui.ScreenBuilders;
import io.jmix.ui.screen.OpenMode;
import io.jmix.ui.screen.Screen;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * Implementation of screen creator for {@code no-form} form type.
 */
@Component("bpm_NoFormProcessFormScreenCreator")
@Order
public class NoFormProcessFormScreenCreator implements ProcessFormScreenCreator {

    @Autowired
    private ScreenBuilders screenBuilders;

    @Override
    public String isApplicableFor() {
        return "no-form";
    }

    @Override
    public Screen createStartProcessScreen(CreationContext creationContext) {
        // Always a dialog, whatever open mode the form data might carry.
        DefaultStartProcessForm startProcessForm =
                screenBuilders.screen(creationContext.getFrameOwner())
                        .withScreenClass(DefaultStartProcessForm.class)
                        .withOpenMode(OpenMode.DIALOG)
                        .build();

        // This is null if the context was built around a task rather than a definition.
        startProcessForm.setProcessDefinition(creationContext.getProcessDefinition());
        return startProcessForm;
    }

    @Override
    public Screen createUserTaskScreen(CreationContext creationContext) {
        DefaultTaskProcessForm taskProcessForm =
                screenBuilders.screen(creationContext.getFrameOwner())
                        .withScreenClass(DefaultTaskProcessForm.class)
                        .withOpenMode(OpenMode.DIALOG)
                        .build();

        // This is null if the context was built around a process definition.
        taskProcessForm.setTask(creationContext.getTask());
        return taskProcessForm;
    }
}
