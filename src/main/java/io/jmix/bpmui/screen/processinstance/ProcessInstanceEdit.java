/*
 * Opens a process instance with runtime and history fragments and a diagram. Before showing, the
 * edited instance goes to both fragments. The process model XML is then read from the repository
 * and passed to the viewer. When the viewer reports success, each activity the instance is
 * currently in gets a marker.
 */
package io.jmix.bpmui.screen.processinstance;

import io.jmix.bpm.entity.ProcessInstanceData;
import io.jmix.bpmui.uicomponent.bpmnviewer.BpmnViewer;
import io.jmix.bpmui.uicomponent.bpmnviewer.command.AddMarkerCmd;
import io.jmix.ui.screen.EditedEntityContainer;
import io.jmix.ui.screen.StandardEditor;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.springframework.beans.factory.annotation.Autowired;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Shows a running process instance: its diagram, its runtime state and its history, each in its own tab.
 */
@UiController("bpm_ProcessInstanceData.edit")
@UiDescriptor("process-instance-edit.xml")
@EditedEntityContainer("processInstanceDataDc")
public class ProcessInstanceEdit extends StandardEditor<ProcessInstanceData> {

    /**
     * CSS-style marker name attached to each active activity on the diagram.
     */
    protected static final String RUNNING_ACTIVITY_MARKER = "running-activity";

    @Autowired
    protected ProcessInstanceEditRuntimeFragment runtimeFragment;
    @Autowired
    protected ProcessInstanceEditHistoryFragment historyFragment;
    @Autowired
    protected BpmnViewer bpmnViewer;
    @Autowired
    protected RepositoryService repositoryService;
    @Autowired
    protected RuntimeService runtimeService;

    /**
     * The fragments receive the instance before the diagram loads; an IOException from reading the
     * model propagates out of this handler.
     */
    @Subscribe
    protected void onBeforeShow(BeforeShowEvent event) throws IOException {
        ProcessInstanceData processInstanceData = getEditedEntity();
        runtimeFragment.setProcessInstanceData(processInstanceData);
        historyFragment.setProcessInstanceData(processInstanceData);
        initDiagram(processInstanceData);
    }

    /**
     * Shows the instance's process diagram; once the viewer has it, the activities the instance is in are marked.
     */
    protected void initDiagram(ProcessInstanceData processInstanceData) throws IOException {
        String bpmnXml;
        // try-with-resources closes the model stream even if reading fails; the bytes are decoded
        // as UTF-8.
        try (InputStream stream = repositoryService.getProcessModel(processInstanceData.getProcessDefinitionId())) {
            bpmnXml = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Active activity ids are queried inside the callback, at the moment the viewer answers.
        // If the result carries an error, no markers are added and nothing is reported.
        bpmnViewer.setBpmnXml(bpmnXml, result -> {
            if (result.getErr() == null) {
                for (String activityId : runtimeService.getActiveActivityIds(processInstanceData.getId())) {
                    bpmnViewer.addMarker(new AddMarkerCmd(activityId, RUNNING_ACTIVITY_MARKER));
                }
            }
        });
    }
}
