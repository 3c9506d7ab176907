/*
 * Builds the stock start and task dialogs for the "custom" form type and never reads the form data
 * in the creation context. The start screen is given the context's process definition and the task
 * screen its task, each only after the screen is built.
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
 * Implementation of screen creator for {@code custom} form type.
 */
@Component("bpm_CustomProcessFormScreenCreator")
@Order
public class CustomProcessFormScreenCreator implements ProcessFormScreenCreator {

    /**
     * Injected by Spring; both create methods use it to build their screen from the context's
     * frame owner.
     */
    @Autowired
    private ScreenBuilders screenBuilders;

    @Override
    public String isApplicableFor() {
        return "custom";
    }

    @Override
    public Screen createStartProcessScreen(CreationContext creationContext) {
        // The form always opens as a dialog.
        DefaultStartProcessForm startProcessForm =
                screenBuilders.screen(creationContext.getFrameOwner())
                        .withScreenClass(DefaultStartProcessForm.class)
                        .withOpenMode(OpenMode.DIALOG)
                        .build();

        // This is null when the context came from the task constructor, because only the
        // definition constructor sets it.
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

        // Likewise null if the context was made with the process definition constructor.
        taskProcessForm.setTask(creationContext.getTask());
        return taskProcessForm;
    }
}
