/*
 * Adapts a Vaadin JavaScript widget to the framework's component model. Each interface method
 * passes its argument unchanged to that widget, and the widget makes the client calls and keeps
 * the state.
 */
package io.jmix.bpmui.uicomponent.bpmnviewer;

import io.jmix.bpmui.uicomponent.bpmnviewer.command.AddMarkerCmd;
import io.jmix.bpmui.uicomponent.bpmnviewer.command.RemoveMarkerCmd;
import io.jmix.bpmui.uicomponent.bpmnviewer.command.SetElementColorCmd;
import io.jmix.bpmui.uicomponent.bpmnviewer.vaadin.BpmnViewerJavaScriptComponent;
import io.jmix.bpmui.uicomponent.bpmnviewer.vaadin.BpmnXmlSetResult;
import io.jmix.ui.component.impl.AbstractComponent;

import java.util.function.Consumer;

public class BpmnViewerImpl extends AbstractComponent<BpmnViewerJavaScriptComponent> implements BpmnViewer {

    public BpmnViewerImpl() {
        // The widget is created in the constructor, so the delegating methods below can use it
        // without a null check.
        component = new BpmnViewerJavaScriptComponent();
    }

    @Override
    public void setBpmnXml(String bpmnXml, Consumer<BpmnXmlSetResult> callback) {
        component.setBpmnXml(bpmnXml, callback);
    }

    @Override
    public void setElementColor(SetElementColorCmd setElementColorCmd) {
        component.setElementColor(setElementColorCmd);
    }

    @Override
    public void addMarker(AddMarkerCmd addMarkerCmd) {
        component.addMarker(addMarkerCmd);
    }

    @Override
    public void removeMarker(RemoveMarkerCmd removeMarkerCmd) {
        component.removeMarker(removeMarkerCmd);
    }
}
