/*
 * Properties fragment for a lane. When a lane model is set, it goes into laneDc, and the embedded
 * assignment details fragment gets the modeler and the lane as its parent element, so the lane's
 * assignment settings are edited there. Changes to the lane's own properties in laneDc are
 * forwarded to the modeler through the shared helper.
 */
package io.jmix.bpmui.screen.modeler.properties.lane;

import io.jmix.bpmui.model.LaneModel;
import io.jmix.bpmui.screen.modeler.properties.AbstractElementPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.ModelerPropsPanelUiHelper;
import io.jmix.bpmui.screen.modeler.properties.assignmentdetails.AssignmentDetailsPropertiesFragment;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Properties of the selected lane: its assignment details, which the lane's tasks take.
 */
@UiController("bpm_LanePropertiesFragment")
@UiDescriptor("lane-properties-fragment.xml")
public class LanePropertiesFragment extends AbstractElementPropertiesFragment<LaneModel> {

    @Autowired
    protected ModelerPropsPanelUiHelper modelerPropsPanelUiHelper;
    @Autowired
    protected InstanceContainer<LaneModel> laneDc;
    @Autowired
    protected AssignmentDetailsPropertiesFragment assignmentDetailsPropertiesFragment;

    @Override
    public Class<LaneModel> getInstanceClass() {
        return LaneModel.class;
    }

    @Override
    protected void onModelElementSet(LaneModel lane) {
        // The lane in laneDc is the item whose property changes are forwarded below.
        laneDc.setItem(lane);
        // The child fragment gets its modeler and parent on every lane selection, so it always
        // edits the lane currently shown.
        assignmentDetailsPropertiesFragment.setModeler(modeler);
        assignmentDetailsPropertiesFragment.setParentModelElement(lane);
    }

    @Subscribe(id = "laneDc", target = Target.DATA_CONTAINER)
    protected void onLaneDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<LaneModel> event) {
        // Every property change of the lane goes to the helper, which decides what to write to the
        // modeler.
        modelerPropsPanelUiHelper.handleCommonPropertiesChanged(event, modeler);
    }
}
