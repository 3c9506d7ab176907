package io.jmix.bpmui.screen.modeler.properties;

import io.jmix.bpm.data.form.FormData;
import io.jmix.bpmui.processform.ProcessFormScreens;
import io.jmix.ui.screen.FrameOwner;
import io.jmix.ui.screen.Screen;
import org.flowable.engine.repository.ProcessDefinition;
import org.flowable.task.api.Task;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.stereotype.Component;

import java.util.List;

/** Registers no screen forms while the add-on's process-form screens are not built. */
@Component
@ConditionalOnMissingClass("io.jmix.bpmui.processform.ProcessFormScreensImpl")
public class NoProcessFormScreens implements ProcessFormScreens {
    @Override
    public Screen createStartProcessForm(ProcessDefinition processDefinition, FrameOwner origin) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Screen createTaskProcessForm(Task task, FrameOwner origin) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<FormData> getProcessFormDefinitions() {
        return List.of();
    }
}
