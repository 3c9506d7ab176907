/*
 * Fragment that lists email attachments in a table whose create and edit actions both open
 * EmailAttachmentEdit. Each editor is built against the table, so a committed entity goes back
 * into the table's container. Each editor also uses this fragment's DataContext as parent, so its
 * changes merge into that context instead of being saved on their own.
 */
package io.jmix.bpmui.screen.modeler.properties.sendemailtask;

import io.jmix.bpm.entity.EmailAttachmentModel;
import io.jmix.ui.ScreenBuilders;
import io.jmix.ui.action.Action;
import io.jmix.ui.component.Table;
import io.jmix.ui.model.DataContext;
import io.jmix.ui.screen.ScreenFragment;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import org.springframework.beans.factory.annotation.Autowired;

@UiController("bpm_EmailAttachmentFragment")
@UiDescriptor("email-attachment-fragment.xml")
public class EmailAttachmentFragment extends ScreenFragment {

    @Autowired
    protected ScreenBuilders screenBuilders;
    @Autowired
    protected DataContext dataContext;

    @Autowired
    private Table<EmailAttachmentModel> emailAttachmentsTable;

    @Subscribe("emailAttachmentsTable.create")
    public void onEmailAttachmentsTableCreate(Action.ActionPerformedEvent event) {
        // newEntity makes the editor start from a fresh attachment, which reaches the table only
        // when the editor is committed.
        EmailAttachmentEdit attachmentEdit = screenBuilders.editor(emailAttachmentsTable)
                .withScreenClass(EmailAttachmentEdit.class)
                .newEntity()
                .withParentDataContext(dataContext)
                .build();
        attachmentEdit.show();
    }

    @Subscribe("emailAttachmentsTable.edit")
    public void onEmailAttachmentsTableEdit(Action.ActionPerformedEvent event) {
        EmailAttachmentModel selected = emailAttachmentsTable.getSingleSelected();
        // Opens the editor on the selected row under the same parent DataContext, so its changes
        // stay pending until the enclosing context is committed.
        EmailAttachmentEdit attachmentEdit = screenBuilders.editor(emailAttachmentsTable)
                .withScreenClass(EmailAttachmentEdit.class)
                .editEntity(selected)
                .withParentDataContext(dataContext)
                .build();
        attachmentEdit.show();
    }

}
