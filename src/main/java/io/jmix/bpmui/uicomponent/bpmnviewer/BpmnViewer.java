/*
 * Declares a UI component that shows a BPMN diagram from XML and lets callers color elements and
 * add or remove markers. The result of loading the XML is reported back through a callback.
 */
package io.jmix.bpmui.uicomponent.bpmnviewer;

import io.jmix.bpmui.uicomponent.bpmnviewer.command.AddMarkerCmd;
import io.jmix.bpmui.uicomponent.bpmnviewer.command.RemoveMarkerCmd;
import io.jmix.bpmui.uicomponent.bpmnviewer.command.SetElementColorCmd;
import io.jmix.bpmui.uicomponent.bpmnviewer.vaadin.BpmnXmlSetResult;
import io.jmix.ui.component.Component;

import java.util.function.Consumer;

public interface BpmnViewer extends Component {
    String NAME = "bpmnViewer";

    void setBpmnXml(String bpmnXml, Consumer<BpmnXmlSetResult> callback);

    void setElementColor(SetElementColorCmd setElementColorCmd);
    void addMarker(AddMarkerCmd addMarkerCmd);
    void removeMarker(RemoveMarkerCmd removeMarkerCmd);
}
