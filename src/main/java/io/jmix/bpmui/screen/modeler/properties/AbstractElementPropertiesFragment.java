/*
 * Base for property panels tied to one diagram element type: a subclass reports the model class it
 * edits, receives the shared modeler, and reacts through a hook when its element is set.
 */
package io.jmix.bpmui.screen.modeler.properties;

import io.jmix.bpmui.uicomponent.bpmnmodeler.BpmnModeler;
import io.jmix.ui.screen.ScreenFragment;

public abstract class AbstractElementPropertiesFragment<T> extends ScreenFragment {

    protected BpmnModeler modeler;

    public abstract Class<T> getInstanceClass();

    public void setModelElement(T modelElement) {
        onModelElementSet(modelElement);
    }

    public void setModeler(BpmnModeler modeler) {
        this.modeler = modeler;
    }

    public BpmnModeler getModeler() {
        return modeler;
    }

    protected abstract void onModelElementSet(T modelElement);
}
