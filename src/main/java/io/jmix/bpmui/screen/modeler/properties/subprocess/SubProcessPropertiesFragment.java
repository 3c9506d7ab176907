/*
 * Binds a sub-process element to the properties panel and gives its execution listeners to a
 * nested fragment that uses the same modeler. Every property edit on the sub-process goes to the
 * shared handler, which turns it into a modeler update.
 */
package io.jmix.bpmui.screen.modeler.properties.subprocess;

import io.jmix.bpmui.model.SubProcessModel;
import io.jmix.bpmui.screen.modeler.properties.AbstractElementPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.ModelerPropsPanelUiHelper;
import io.jmix.bpmui.screen.modeler.properties.executionlistener.ExecutionListenersFragment;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import org.springframework.beans.factory.annotation.Autowired;

@UiController("bpm_SubProcessPropertiesFragment")
@UiDescriptor("sub-process-properties-fragment.xml")
public class SubProcessPropertiesFragment extends AbstractElementPropertiesFragment<SubProcessModel> {

    @Autowired
    protected InstanceContainer<SubProcessModel> subProcessDc;
    @Autowired
    protected ModelerPropsPanelUiHelper modelerPropsPanelUiHelper;
    @Autowired
    protected ExecutionListenersFragment executionListenersFragment;

    @Override
    public Class<SubProcessModel> getInstanceClass() {
        return SubProcessModel.class;
    }

    @Override
    protected void onModelElementSet(SubProcessModel modelElement) {
        // The item must be set first, or edits raise no change events for the listener below.
        subProcessDc.setItem(modelElement);
        executionListenersFragment.setModeler(modeler);
        executionListenersFragment.setParentModelElement(modelElement);
    }

    @Subscribe(id = "subProcessDc", target = Target.DATA_CONTAINER)
    protected void onSubProcessDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<SubProcessModel> event) {
        // No sub-process property has its own command; all go through the shared handler.
        modelerPropsPanelUiHelper.handleCommonPropertiesChanged(event, modeler);
    }
}
