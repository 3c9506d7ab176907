/*
 * Editor dialog for an error definition that remembers the business id the edited entity carried
 * just before the screen was shown and exposes it through getInitialBusinessId.
 */
package io.jmix.bpmui.screen.modeler.properties.errordefinition;

import io.jmix.bpmui.model.ErrorDefinitionModel;
import io.jmix.ui.screen.EditedEntityContainer;
import io.jmix.ui.screen.PrimaryEditorScreen;
import io.jmix.ui.screen.StandardEditor;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

@UiController("bpm_ErrorDefinition.edit")
@UiDescriptor("error-definition-edit.xml")
@PrimaryEditorScreen(ErrorDefinitionModel.class)
@EditedEntityContainer("errorDefinitionDc")
public class ErrorDefinitionEdit extends StandardEditor<ErrorDefinitionModel> {

    protected String initialBusinessId;

    @Subscribe
    protected void onBeforeShow(BeforeShowEvent event) {
        // Captured in BeforeShow, after the edited entity is set, so later edits to the business
        // id in the form leave this value unchanged.
        initialBusinessId = getEditedEntity().getBusinessId();
    }

    public String getInitialBusinessId() {
        return initialBusinessId;
    }
}
