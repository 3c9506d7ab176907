/*
 * Backs the properties panel for a BPMN send-email task. It keeps a SendEmailTaskModel item and
 * the diagram's flowable:Field extension elements in step. When a model element is set, each
 * stored field value is copied out of the element's field models into the text fields, the
 * checkbox, the item and the attachment collection, and only then are change listeners attached.
 * After that, every edit ends in updateFieldsInModeler, whether it is typed, made through the
 * address or content dialogs, or made to the attachment list. That method deletes all field
 * elements of the task and writes back one element per non-empty value. The item container, the UI
 * components and the inherited modeler are the state that all handlers share.
 */
package io.jmix.bpmui.screen.modeler.properties.sendemailtask;

import com.google.common.base.Strings;

import io.jmix.bpm.entity.EmailAttachmentModel;
import io.jmix.bpm.scanner.ClassPathScanner;
import io.jmix.bpm.service.SendEmailService;
import io.jmix.bpm.util.EmailAttachmentSerialization;
import io.jmix.bpmui.model.EmailAddressModel;
import io.jmix.bpmui.model.FieldModel;
import io.jmix.bpmui.model.SendEmailTaskModel;
import io.jmix.bpmui.screen.modeler.properties.AbstractElementPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.ModelerPropsPanelUiHelper;
import io.jmix.bpmui.screen.modeler.properties.executionlistener.ExecutionListenersFragment;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateExtensionElementCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.RemoveExtensionElementsCmd;
import io.jmix.core.Messages;
import io.jmix.core.Metadata;
import io.jmix.ui.Notifications;
import io.jmix.ui.ScreenBuilders;
import io.jmix.ui.component.Button;
import io.jmix.ui.component.CheckBox;
import io.jmix.ui.component.TextField;
import io.jmix.ui.model.CollectionChangeType;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.model.CollectionPropertyContainer;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.OpenMode;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Validator;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Screen controller bound to its XML descriptor; the injected containers and components below are
 * matched to it by their field names.
 */
@UiController("bpm_SendEmailTaskPropertiesFragment")
@UiDescriptor("send-email-task-properties-fragment.xml")
public class SendEmailTaskPropertiesFragment extends AbstractElementPropertiesFragment<SendEmailTaskModel> {

    /**
     * Used only to check whether any SendEmailService bean exists, which decides whether an error
     * notification is shown.
     */
    @Autowired
    protected ClassPathScanner classPathScanner;

    @Autowired
    protected ModelerPropsPanelUiHelper modelerPropsPanelUiHelper;
    @Autowired
    protected ScreenBuilders screenBuilders;

    @Autowired
    protected Messages messages;
    @Autowired
    protected Metadata metadata;

    @Autowired
    protected Notifications notifications;
    @Autowired
    protected Validator validator;

    /**
     * Holds the element being edited. Its business id names the task in every modeler command, and
     * its content type lives only here, not in a UI component.
     */
    @Autowired
    private InstanceContainer<SendEmailTaskModel> sendEmailTaskDc;
    /**
     * Rows of the attachments table; their contents are stored in the diagram as one JSON string
     * under the field named attachments.
     */
    @Autowired
    private CollectionPropertyContainer<EmailAttachmentModel> emailAttachmentsDc;
    @Autowired
    private TextField<String> toField;
    @Autowired
    private TextField<String> ccField;
    @Autowired
    private TextField<String> bccField;
    @Autowired
    private TextField<String> subjectField;
    @Autowired
    private TextField<String> fromField;
    @Autowired
    private TextField<String> contentField;

    /**
     * Whenever its value is non-null, it is written to the diagram as the text "true" or "false".
     */
    @Autowired
    private CheckBox sendAsyncCheckBox;
    @Autowired
    private ExecutionListenersFragment executionListenersFragment;

    @Override
    public Class<SendEmailTaskModel> getInstanceClass() {
        return SendEmailTaskModel.class;
    }

    /**
     * The container item must be set first, because every init method below reads the field models
     * through sendEmailTaskDc rather than from the argument.
     */
    @Override
    protected void onModelElementSet(SendEmailTaskModel element) {
        // This check only warns; loading continues when no email service bean is found, so the
        // task can still be edited.
        checkEmailAddonInstalled();

        sendEmailTaskDc.setItem(element);
        executionListenersFragment.setModeler(modeler);
        executionListenersFragment.setParentModelElement(element);

        // Each init method copies the stored value into its component before adding its listener,
        // so filling the panel does not itself rewrite the diagram.
        initToField();
        initCcField();
        initBccField();
        initFromField();
        initSubjectField();
        initContentField();
        initContentType();
        initSendAsyncCheckbox();
        initAttachmentsTable();
    }

    protected void checkEmailAddonInstalled() {
        if (CollectionUtils.isEmpty(classPathScanner.getBeanNamesForType(SendEmailService.class))) {
            notifications.create(Notifications.NotificationType.ERROR)
                    .withDescription(messages.getMessage(SendEmailTaskPropertiesFragment.class, "emailAddonIsNotInstalledError"))
                    .show();
        }
    }

    /**
     * Shows the string of the first field model named "to", or leaves the field empty when there
     * is none; any later field with the same name is ignored here and, since saving writes one
     * field per name, is not written back.
     */
    protected void initToField() {
        toField.setValue(sendEmailTaskDc.getItem().getFieldModels().stream()
                .filter(f -> "to".equals(f.getName()))
                .findFirst()
                .map(FieldModel::getString)
                .orElse(null));

        // A change to this one field rewrites every field element of the task, not just "to".
        toField.addValueChangeListener(e ->
                updateFieldsInModeler());
    }

    protected void initCcField() {
        ccField.setValue(sendEmailTaskDc.getItem().getFieldModels().stream()
                .filter(f -> "cc".equals(f.getName()))
                .findFirst()
                .map(FieldModel::getString)
                .orElse(null));

        ccField.addValueChangeListener(e ->
                updateFieldsInModeler());
    }

    protected void initBccField() {
        bccField.setValue(sendEmailTaskDc.getItem().getFieldModels().stream()
                .filter(f -> "bcc".equals(f.getName()))
                .findFirst()
                .map(FieldModel::getString)
                .orElse(null));

        bccField.addValueChangeListener(e ->
                updateFieldsInModeler());
    }

    protected void initFromField() {
        fromField.setValue(sendEmailTaskDc.getItem().getFieldModels().stream()
                .filter(f -> "from".equals(f.getName()))
                .findFirst()
                .map(FieldModel::getString)
                .orElse(null));

        fromField.addValueChangeListener(e ->
                updateFieldsInModeler());
    }

    protected void initSubjectField() {
        subjectField.setValue(sendEmailTaskDc.getItem().getFieldModels().stream()
                .filter(f -> "subject".equals(f.getName()))
                .findFirst()
                .map(FieldModel::getString)
                .orElse(null));

        subjectField.addValueChangeListener(e ->
                updateFieldsInModeler());
    }

    protected void initContentField() {
        contentField.setValue(sendEmailTaskDc.getItem().getFieldModels().stream()
                .filter(f -> "content".equals(f.getName()))
                .findFirst()
                .map(FieldModel::getString)
                .orElse(null));

        contentField.addValueChangeListener(e ->
                updateFieldsInModeler());
    }

    /**
     * Content type has no visible component, so it is copied onto the item, where the content
     * dialog and updateFieldsInModeler read it.
     */
    protected void initContentType() {
        String contentType = sendEmailTaskDc.getItem().getFieldModels().stream()
                .filter(f -> "contentType".equals(f.getName()))
                .findFirst()
                .map(FieldModel::getString)
                .orElse(null);
        sendEmailTaskDc.getItem().setContentType(contentType);
    }

    /**
     * A missing sendAsync field defaults to checked. A stored string is parsed by Boolean.valueOf,
     * so "TRUE" gives true while "yes" or "1" give false.
     */
    protected void initSendAsyncCheckbox() {
        sendAsyncCheckBox.setValue(sendEmailTaskDc.getItem().getFieldModels().stream()
                .filter(f -> "sendAsync".equals(f.getName()))
                .findFirst()
                .map(FieldModel::getString)
                .map(Boolean::valueOf)
                .orElse(Boolean.TRUE));

        sendAsyncCheckBox.addValueChangeListener(e ->
                updateFieldsInModeler()
        );
    }

    /**
     * The stored JSON string, or null when the task has no attachments field, is handed to
     * EmailAttachmentSerialization to build the table rows.
     */
    protected void initAttachmentsTable() {
        String attachmentsValue = sendEmailTaskDc.getItem()
                .getFieldModels().stream()
                .filter(f -> "attachments".equals(f.getName()))
                .findFirst()
                .map(FieldModel::getString)
                .orElse(null);

        // Replacing the items this way is not one of the add, set-item or remove changes handled
        // below, so loading does not write the attachments straight back.
        emailAttachmentsDc.setItems(EmailAttachmentSerialization.fromJson(attachmentsValue));
    }

    /**
     * Changes to the item's own properties, such as those made by the dialog handlers, are passed
     * with the modeler to the shared helper.
     */
    @Subscribe(id = "sendEmailTaskDc", target = Target.DATA_CONTAINER)
    public void onEmailSendTaskDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<SendEmailTaskModel> event) {
        modelerPropsPanelUiHelper.handleCommonPropertiesChanged(event, modeler);
    }

    /**
     * Keeps the attachments JSON in the diagram matched to the table after rows are added,
     * replaced or removed.
     */
    @Subscribe(id = "emailAttachmentsDc", target = Target.DATA_CONTAINER)
    public void onEmailAttachmentsDcCollectionChange(CollectionContainer.CollectionChangeEvent<EmailAttachmentModel> event) {
        CollectionChangeType changeType = event.getChangeType();

        // For example, removing the last row leaves the list empty, so updateFieldsInModeler
        // deletes the attachments field and writes none back.
        if (CollectionChangeType.ADD_ITEMS == changeType
                || CollectionChangeType.SET_ITEM == changeType
                || CollectionChangeType.REMOVE_ITEMS == changeType) {
            updateFieldsInModeler();
        }
    }


    /**
     * Opens the address dialog seeded from the current To text and stores the dialog's addresses
     * on the item only on commit. The Cc and Bcc handlers below follow the same pattern with their
     * own field and setter.
     */
    @Subscribe("editToBtn")
    public void onEditToBtnClick(Button.ClickEvent event) {
        EmailAddressEdit editScreen = generateEmailAddressEditScreen(toField.getValue());
        editScreen.addAfterCloseListener(afterCloseEvent -> {
            // Any close action other than the inherited commit action discards the dialog's edits,
            // and the item keeps its previous value.
            if (afterCloseEvent.getCloseAction() == WINDOW_COMMIT_AND_CLOSE_ACTION) {
                sendEmailTaskDc.getItem().setTo(editScreen.getCurrentAddresses());
            }
        });
        editScreen.show();
    }

    @Subscribe("editCcBtn")
    public void onEditCcBtnClick(Button.ClickEvent event) {
        EmailAddressEdit editScreen = generateEmailAddressEditScreen(ccField.getValue());
        editScreen.addAfterCloseListener(afterCloseEvent -> {
            if (afterCloseEvent.getCloseAction() == WINDOW_COMMIT_AND_CLOSE_ACTION) {
                sendEmailTaskDc.getItem().setCc(editScreen.getCurrentAddresses());
            }
        });
        editScreen.show();
    }

    @Subscribe("editBccBtn")
    public void onEditBccBtnClick(Button.ClickEvent event) {
        EmailAddressEdit editScreen = generateEmailAddressEditScreen(bccField.getValue());
        editScreen.addAfterCloseListener(afterCloseEvent -> {
            if (afterCloseEvent.getCloseAction() == WINDOW_COMMIT_AND_CLOSE_ACTION) {
                sendEmailTaskDc.getItem().setBcc(editScreen.getCurrentAddresses());
            }
        });
        editScreen.show();
    }

    /**
     * Builds the dialog but does not show it, preloaded with one new EmailAddressModel per
     * address, so that callers can add their close listener before calling show.
     */
    protected EmailAddressEdit generateEmailAddressEditScreen(String currentAddressValues) {
        List<EmailAddressModel> addressModels = new ArrayList<>();

        // Addresses are kept as a comma-separated string
        if (!Strings.isNullOrEmpty(currentAddressValues)) {
            String[] currentAddresses = currentAddressValues.split(",");
            for (String currentAddress : currentAddresses) {
                EmailAddressModel emailAddressModel = metadata.create(EmailAddressModel.class);
                emailAddressModel.setAddress(currentAddress);
                addressModels.add(emailAddressModel);
            }
        }

        // The editor is opened from this fragment in dialog mode; setAddresses must run after
        // build, because the instance exists only then.
        EmailAddressEdit addressEditor = screenBuilders.screen(this)
                .withScreenClass(EmailAddressEdit.class)
                .withOpenMode(OpenMode.DIALOG)
                .build();
        addressEditor.setAddresses(addressModels);
        return addressEditor;
    }

    /**
     * Edits content type and body together in one dialog. Both are seeded from the item and both
     * are written back only when the dialog is committed.
     */
    @Subscribe("editEmailBodyBtn")
    public void onEditEmailBodyBtnClick(Button.ClickEvent event) {
        EmailContentEdit emailContentEditor = screenBuilders.screen(this)
                .withScreenClass(EmailContentEdit.class)
                .withOpenMode(OpenMode.DIALOG)
                .build();
        // Both values come from the item rather than from contentField, which is why
        // initContentType copies the stored type onto it during load.
        emailContentEditor.setContentType(sendEmailTaskDc.getItem().getContentType());
        emailContentEditor.setContent(sendEmailTaskDc.getItem().getContent());
        emailContentEditor.addAfterCloseListener(afterCloseEvent -> {
            if (afterCloseEvent.getCloseAction() == WINDOW_COMMIT_AND_CLOSE_ACTION) {
                sendEmailTaskDc.getItem().setContentType(emailContentEditor.getContentType());
                sendEmailTaskDc.getItem().setContent(emailContentEditor.getContent());
            }
        });
        emailContentEditor.show();
    }

    /**
     * Because every flowable:Field element of the task is removed first, each call rebuilds the
     * full set from the current component values. A value that has been emptied therefore simply
     * gets no element.
     */
    protected void updateFieldsInModeler() {
        // All field extension elements are removed and then recreated from the current values
        modeler.removeExtensionElements(new RemoveExtensionElementsCmd(sendEmailTaskDc.getItem().getBusinessId(), "flowable:Field"));

        if (!Strings.isNullOrEmpty(toField.getValue())) {
            Map<String, Object> fieldProperties = new HashMap<>();
            fieldProperties.put("name", "to");
            fieldProperties.put("string", toField.getValue());
            modeler.createOrUpdateExtensionElement(new CreateOrUpdateExtensionElementCmd(sendEmailTaskDc.getItem().getBusinessId(), "flowable:Field", fieldProperties, true));
        }
        if (!Strings.isNullOrEmpty(ccField.getValue())) {
            Map<String, Object> fieldProperties = new HashMap<>();
            fieldProperties.put("name", "cc");
            fieldProperties.put("string", ccField.getValue());
            modeler.createOrUpdateExtensionElement(new CreateOrUpdateExtensionElementCmd(sendEmailTaskDc.getItem().getBusinessId(),
                    "flowable:Field", fieldProperties, true));
        }
        if (!Strings.isNullOrEmpty(bccField.getValue())) {
            Map<String, Object> fieldProperties = new HashMap<>();
            fieldProperties.put("name", "bcc");
            fieldProperties.put("string", bccField.getValue());
            modeler.createOrUpdateExtensionElement(new CreateOrUpdateExtensionElementCmd(sendEmailTaskDc.getItem().getBusinessId(), "flowable:Field", fieldProperties, true));
        }
        if (!Strings.isNullOrEmpty(subjectField.getValue())) {
            Map<String, Object> fieldProperties = new HashMap<>();
            fieldProperties.put("name", "subject");
            fieldProperties.put("string", subjectField.getValue());
            modeler.createOrUpdateExtensionElement(new CreateOrUpdateExtensionElementCmd(sendEmailTaskDc.getItem().getBusinessId(), "flowable:Field", fieldProperties, true));
        }
        if (!Strings.isNullOrEmpty(fromField.getValue())) {
            Map<String, Object> fieldProperties = new HashMap<>();
            fieldProperties.put("name", "from");
            fieldProperties.put("string", fromField.getValue());
            modeler.createOrUpdateExtensionElement(new CreateOrUpdateExtensionElementCmd(sendEmailTaskDc.getItem().getBusinessId(), "flowable:Field", fieldProperties, true));
        }
        if (!Strings.isNullOrEmpty(contentField.getValue())) {
            Map<String, Object> fieldProperties = new HashMap<>();
            fieldProperties.put("name", "content");
            fieldProperties.put("string", contentField.getValue());
            modeler.createOrUpdateExtensionElement(new CreateOrUpdateExtensionElementCmd(sendEmailTaskDc.getItem().getBusinessId(), "flowable:Field", fieldProperties, true));
        }
        // Read from the item instead of a component, since nothing on this panel displays the
        // content type.
        if (!Strings.isNullOrEmpty(sendEmailTaskDc.getItem().getContentType())) {
            Map<String, Object> fieldProperties = new HashMap<>();
            fieldProperties.put("name", "contentType");
            fieldProperties.put("string", sendEmailTaskDc.getItem().getContentType());
            modeler.createOrUpdateExtensionElement(new CreateOrUpdateExtensionElementCmd(sendEmailTaskDc.getItem().getBusinessId(), "flowable:Field", fieldProperties, true));
        }
        // Unlike the text values, false is still written, as the string "false", so an unchecked
        // box stays unchecked on the next load instead of falling back to the true default.
        if (sendAsyncCheckBox.getValue() != null) {
            Map<String, Object> fieldProperties = new HashMap<>();
            fieldProperties.put("name", "sendAsync");
            fieldProperties.put("string", sendAsyncCheckBox.getValue().toString());
            modeler.createOrUpdateExtensionElement(new CreateOrUpdateExtensionElementCmd(sendEmailTaskDc.getItem().getBusinessId(), "flowable:Field", fieldProperties, true));
        }
        // The whole current list is serialized into a single JSON string; an empty list writes no
        // attachments field at all.
        if (CollectionUtils.isNotEmpty(emailAttachmentsDc.getItems())) {
            Map<String, Object> fieldProperties = new HashMap<>();

            List<EmailAttachmentModel> attachmentModels = emailAttachmentsDc.getItems();

            fieldProperties.put("name", "attachments");
            fieldProperties.put("string", EmailAttachmentSerialization.toJson(attachmentModels));
            modeler.createOrUpdateExtensionElement(new CreateOrUpdateExtensionElementCmd(sendEmailTaskDc.getItem().getBusinessId(), "flowable:Field", fieldProperties, true));
        }
    }
}
