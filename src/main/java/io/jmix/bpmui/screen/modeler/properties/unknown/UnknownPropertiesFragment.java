/*
 * Shows the id and name of a diagram element that has no panel of its own, and passes edits back
 * to the modeler. The element arrives through onModelElementSet and is placed in elementDc. Each
 * later property change on that container goes, with the modeler, to the shared helper.
 */
package io.jmix.bpmui.screen.modeler.properties.unknown;

import io.jmix.bpmui.model.UnknownElementModel;
import io.jmix.bpmui.screen.modeler.properties.AbstractElementPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.ModelerPropsPanelUiHelper;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Id and name of an element that has no panel of its own, such as a gateway.
 */
@UiController("bpm_UnknownPropertiesFragment")
@UiDescriptor("unknown-properties-fragment.xml")
public class UnknownPropertiesFragment extends AbstractElementPropertiesFragment<UnknownElementModel> {

    @Autowired
    protected InstanceContainer<UnknownElementModel> elementDc;
    @Autowired
    protected ModelerPropsPanelUiHelper modelerPropsPanelUiHelper;

    @Override
    public Class<UnknownElementModel> getInstanceClass() {
        return UnknownElementModel.class;
    }

    /**
     * Fields bound to elementDc show this element from here on, and their edits come back through
     * the handler below.
     */
    @Override
    protected void onModelElementSet(UnknownElementModel modelElement) {
        elementDc.setItem(modelElement);
    }

    /**
     * Every property change, whatever its name, goes to handleCommonPropertiesChanged with the
     * inherited modeler; this class filters nothing itself.
     */
    @Subscribe(id = "elementDc", target = Target.DATA_CONTAINER)
    protected void onElementDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<UnknownElementModel> event) {
        modelerPropsPanelUiHelper.handleCommonPropertiesChanged(event, modeler);
    }
}
