package io.jmix.bpmui.screen.modeler.properties.participant;

import io.jmix.bpmui.model.ParticipantModel;
import io.jmix.bpmui.screen.modeler.properties.AbstractElementPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.ModelerPropsPanelUiHelper;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Id, name and documentation of a pool.
 */
@UiController("bpm_ParticipantPropertiesFragment")
@UiDescriptor("participant-properties-fragment.xml")
public class ParticipantPropertiesFragment extends AbstractElementPropertiesFragment<ParticipantModel> {

    @Autowired
    protected InstanceContainer<ParticipantModel> elementDc;
    @Autowired
    protected ModelerPropsPanelUiHelper modelerPropsPanelUiHelper;

    @Override
    public Class<ParticipantModel> getInstanceClass() {
        return ParticipantModel.class;
    }

    @Override
    protected void onModelElementSet(ParticipantModel modelElement) {
        elementDc.setItem(modelElement);
    }

    @Subscribe(id = "elementDc", target = Target.DATA_CONTAINER)
    protected void onElementDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<ParticipantModel> event) {
        modelerPropsPanelUiHelper.handleCommonPropertiesChanged(event, modeler);
    }
}
