package io.jmix.bpmui.screen.processinstance;

import io.jmix.bpm.entity.ProcessInstanceData;
import io.jmix.ui.screen.EditedEntityContainer;
import io.jmix.ui.screen.StandardEditor;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Shows a running process instance: its runtime state and its history, each in its own fragment.
 */
@UiController("bpm_ProcessInstanceData.edit")
@UiDescriptor("process-instance-edit.xml")
@EditedEntityContainer("processInstanceDataDc")
public class ProcessInstanceEdit extends StandardEditor<ProcessInstanceData> {

    @Autowired
    protected ProcessInstanceEditRuntimeFragment runtimeFragment;
    @Autowired
    protected ProcessInstanceEditHistoryFragment historyFragment;

    @Subscribe
    protected void onBeforeShow(BeforeShowEvent event) {
        runtimeFragment.setProcessInstanceData(getEditedEntity());
        historyFragment.setProcessInstanceData(getEditedEntity());
    }
}
