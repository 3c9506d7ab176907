/*
 * Dialog editor for a message definition that records the business id the edited entity holds when
 * the screen is about to be shown, and returns it through a public getter.
 */
package io.jmix.bpmui.screen.modeler.properties.messagedefinition;

import io.jmix.bpmui.model.MessageDefinitionModel;
import io.jmix.ui.screen.EditedEntityContainer;
import io.jmix.ui.screen.PrimaryEditorScreen;
import io.jmix.ui.screen.StandardEditor;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

@UiController("bpm_MessageDefinition.edit")
@UiDescriptor("message-definition-edit.xml")
@PrimaryEditorScreen(MessageDefinitionModel.class)
@EditedEntityContainer("messageDefinitionDc")
public class MessageDefinitionEdit extends StandardEditor<MessageDefinitionModel> {

    protected String initialBusinessId;

    @Subscribe
    protected void onBeforeShow(BeforeShowEvent event) {
        // This is read in BeforeShow, before the user can change anything, so it holds the value
        // the entity arrived with.
        initialBusinessId = getEditedEntity().getBusinessId();
    }

    public String getInitialBusinessId() {
        return initialBusinessId;
    }
}
