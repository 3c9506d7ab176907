/*
 * Properties panel fragment for an error event element. When it receives an ErrorEventModel, it
 * puts that model into the errorEventDc container. It then hands the modeler and the element to
 * two nested fragments, one for the error reference and one for execution listeners. Each property
 * change made through the container is passed, together with the modeler, to a shared helper that
 * updates the diagram's common properties.
 */
package io.jmix.bpmui.screen.modeler.properties.errorevent;

import io.jmix.bpmui.model.ErrorEventModel;
import io.jmix.bpmui.screen.modeler.properties.AbstractElementPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.ModelerPropsPanelUiHelper;
import io.jmix.bpmui.screen.modeler.properties.errorref.ErrorRefPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.executionlistener.ExecutionListenersFragment;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import org.springframework.beans.factory.annotation.Autowired;

@UiController("bpm_ErrorEventPropertiesFragment")
@UiDescriptor("error-end-event-properties-fragment.xml")
public class ErrorEventPropertiesFragment extends AbstractElementPropertiesFragment<ErrorEventModel> {

    @Autowired
    protected InstanceContainer<ErrorEventModel> errorEventDc;

    @Autowired
    protected ExecutionListenersFragment executionListenersFragment;

    @Autowired
    protected ErrorRefPropertiesFragment errorRefPropertiesFragment;

    @Autowired
    protected ModelerPropsPanelUiHelper modelerPropsPanelUiHelper;

    @Override
    public Class<ErrorEventModel> getInstanceClass() {
        return ErrorEventModel.class;
    }

    @Override
    protected void onModelElementSet(ErrorEventModel modelElement) {
        errorEventDc.setItem(modelElement);

        // The modeler must reach errorRefPropertiesFragment before setParentElement, because
        // setParentElement builds its lookup from the modeler's current BPMN XML and would fail on
        // a null modeler.
        errorRefPropertiesFragment.setModeler(modeler);
        errorRefPropertiesFragment.setParentElement(modelElement);

        executionListenersFragment.setModeler(modeler);
        executionListenersFragment.setParentModelElement(modelElement);
    }

    @Subscribe(id = "errorEventDc", target = Target.DATA_CONTAINER)
    public void onErrorEventDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<ErrorEventModel> event) {
        // Every property change of the error event goes to the helper, which receives the event
        // and the current modeler.
        modelerPropsPanelUiHelper.handleCommonPropertiesChanged(event, modeler);
    }
}
