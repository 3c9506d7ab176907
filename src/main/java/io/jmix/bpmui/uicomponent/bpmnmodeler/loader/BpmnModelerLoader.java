/*
 * Creates the BPMN modeler component from an XML layout element and reads only its id, height and
 * width, which are applied before it is returned.
 */
package io.jmix.bpmui.uicomponent.bpmnmodeler.loader;

import io.jmix.bpmui.uicomponent.bpmnmodeler.BpmnModeler;
import io.jmix.ui.xml.layout.loader.AbstractComponentLoader;

public class BpmnModelerLoader extends AbstractComponentLoader<BpmnModeler> {

    @Override
    public void createComponent() {
        resultComponent = factory.create(BpmnModeler.class);
        loadId(resultComponent, element);
        loadHeight(resultComponent, element);
        loadWidth(resultComponent, element);
    }

    @Override
    public void loadComponent() {

    }
}
