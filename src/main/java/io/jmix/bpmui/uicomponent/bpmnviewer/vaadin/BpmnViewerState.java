/*
 * Shared state synced to the browser connector: the current BPMN XML, one marker name per element
 * id, and the last color command per element id.
 */
package io.jmix.bpmui.uicomponent.bpmnviewer.vaadin;

import com.vaadin.shared.ui.JavaScriptComponentState;

import io.jmix.bpmui.uicomponent.bpmnviewer.command.SetElementColorCmd;

import java.util.Map;

public class BpmnViewerState extends JavaScriptComponentState {
    public String bpmnXml;
    public Map<String, String> markers;
    public Map<String, SetElementColorCmd> setElementColorCmds;
}
