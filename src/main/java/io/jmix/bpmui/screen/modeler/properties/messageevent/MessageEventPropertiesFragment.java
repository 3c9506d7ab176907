/*
 * Properties panel fragment for a message event element. It binds the element to a data container
 * and passes the element and the modeler to a nested message-reference fragment. Each property
 * change in the container goes to a shared helper along with the modeler.
 */
package io.jmix.bpmui.screen.modeler.properties.messageevent;

import io.jmix.bpmui.model.MessageEventModel;
import io.jmix.bpmui.screen.modeler.properties.AbstractElementPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.ModelerPropsPanelUiHelper;
import io.jmix.bpmui.screen.modeler.properties.messageref.MessageRefPropertiesFragment;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import org.springframework.beans.factory.annotation.Autowired;

@UiController("bpm_MessageEventPropertiesFragment")
@UiDescriptor("message-event-properties-fragment.xml")
public class MessageEventPropertiesFragment extends AbstractElementPropertiesFragment<MessageEventModel> {

    @Autowired
    protected InstanceContainer<MessageEventModel> messageEventDc;
    @Autowired
    protected ModelerPropsPanelUiHelper modelerPropsPanelUiHelper;
    @Autowired
    protected MessageRefPropertiesFragment messageRefPropertiesFragment;

    @Override
    public Class<MessageEventModel> getInstanceClass() {
        return MessageEventModel.class;
    }

    @Override
    protected void onModelElementSet(MessageEventModel modelElement) {
        messageEventDc.setItem(modelElement);
        // The modeler must be set before the parent element, because setting the parent builds the
        // message options from the modeler's current XML.
        messageRefPropertiesFragment.setModeler(getModeler());
        messageRefPropertiesFragment.setParentElement(modelElement);
    }

    @Subscribe(id = "messageEventDc", target = Target.DATA_CONTAINER)
    protected void onMessageEventDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<MessageEventModel> event) {
        // Message reference changes are not handled here; the nested fragment listens to its own
        // container for them.
        modelerPropsPanelUiHelper.handleCommonPropertiesChanged(event, getModeler());
    }
}
