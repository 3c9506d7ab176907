/*
 * Builds a viewer from a layout XML element and reads only its id, height and width. loadComponent
 * is empty, so no other attribute of the element is applied.
 */
package io.jmix.bpmui.uicomponent.bpmnviewer.loader;

import io.jmix.bpmui.uicomponent.bpmnviewer.BpmnViewer;
import io.jmix.ui.xml.layout.loader.AbstractComponentLoader;

public class BpmnViewerLoader extends AbstractComponentLoader<BpmnViewer> {

    @Override
    public void createComponent() {
        resultComponent = factory.create(BpmnViewer.class);

        loadId(resultComponent, element);
        loadHeight(resultComponent, element);
        loadWidth(resultComponent, element);
    }

    @Override
    public void loadComponent() {
    }
}
