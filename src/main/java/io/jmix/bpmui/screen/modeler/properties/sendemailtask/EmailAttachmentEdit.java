/*
 * Standard editor for one EmailAttachmentModel, registered as that entity's primary editor and
 * bound to the emailAttachmentDc container; loading, editing and committing all come from
 * StandardEditor.
 */
package io.jmix.bpmui.screen.modeler.properties.sendemailtask;

import io.jmix.bpm.entity.EmailAttachmentModel;
import io.jmix.ui.screen.EditedEntityContainer;
import io.jmix.ui.screen.PrimaryEditorScreen;
import io.jmix.ui.screen.StandardEditor;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

@UiController("bpm_EmailAttachmentEdit")
@UiDescriptor("email-attachment-edit.xml")
@PrimaryEditorScreen(EmailAttachmentModel.class)
@EditedEntityContainer("emailAttachmentDc")
public class EmailAttachmentEdit extends StandardEditor<EmailAttachmentModel> {
}
