/*
 * Binds the selected user task to several data containers and child fragments, and mirrors each
 * edit into the BPMN modeler. onModelElementSet prepares the task: it moves the send-notification
 * task listener out of the listener list into a separate SendNotificationModel, puts the task into
 * userTaskDc, gives the modeler and task to four nested fragments, and fills options that depend
 * on optional beans. Container handlers then push changes back. Common properties and the due-date
 * fields go as element-property commands, form data is sent whole after any change to it, its
 * fields or its outcomes, and the notification model is turned back into task listeners.
 */
package io.jmix.bpmui.screen.modeler.properties.usertask;

import com.google.common.base.Strings;
import io.jmix.bpm.config.BpmProperties;
import io.jmix.bpm.notifications.BpmNotificationSender;
import io.jmix.bpm.notifications.BpmNotificationTemplateProvider;
import io.jmix.bpmui.model.FieldModel;
import io.jmix.bpmui.model.FormDataModel;
import io.jmix.bpmui.model.FormFieldModel;
import io.jmix.bpmui.model.FormOutcomeModel;
import io.jmix.bpmui.model.FormType;
import io.jmix.bpmui.model.SendNotificationModel;
import io.jmix.bpmui.model.SendNotificationRecipientSource;
import io.jmix.bpmui.model.TaskListenerModel;
import io.jmix.bpmui.model.UserTaskModel;
import io.jmix.bpmui.screen.modeler.properties.AbstractElementPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.BusinessCalendarUiHelper;
import io.jmix.bpmui.screen.modeler.properties.ModelerPropsPanelUiHelper;
import io.jmix.bpmui.screen.modeler.properties.SendNotificationListenerUiHelper;
import io.jmix.bpmui.screen.modeler.properties.UserDetailsHelper;
import io.jmix.bpmui.screen.modeler.properties.assignmentdetails.AssignmentDetailsPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.executionlistener.ExecutionListenersFragment;
import io.jmix.bpmui.screen.modeler.properties.extensionproperties.ExtensionPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.formfield.FormDataUiHelper;
import io.jmix.bpmui.screen.modeler.properties.multiinstance.MultiInstanceLoopCharacteristicsPropertiesFragment;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.UpdateElementPropertiesCmd;
import io.jmix.bpmui.util.BpmStringUtils;
import io.jmix.ui.action.Action;
import io.jmix.ui.component.Button;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.Component;
import io.jmix.ui.component.GroupBoxLayout;
import io.jmix.ui.component.Table;
import io.jmix.ui.component.TextField;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.model.DataContext;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Properties of the selected user task: assignment, form with fields and outcomes, due date, multi
 * instance, listeners, send notification and extension properties.
 */
@UiController("bpm_UserTaskPropertiesFragment")
@UiDescriptor("user-task-properties-fragment.xml")
public class UserTaskPropertiesFragment extends AbstractElementPropertiesFragment<UserTaskModel> {

    /**
     * Delegate expression that marks the send-notification listener among the task listeners. Both
     * onModelElementSet and extractSendNotificationModel match it by exact string equality, so any
     * other spelling is treated as an ordinary listener.
     */
    protected static final String SEND_NOTIFICATION_LISTENER = "${bpm_BpmSendNotificationUserTaskListener}";

    /**
     * The three optional beans below may be null; each use checks for that. Without a sender the
     * notification group box is not switched on, without a template provider the template options
     * are empty, and without the calendar helper the calendar field is hidden.
     */
    @Autowired(required = false)
    protected BpmNotificationSender notificationSender;
    @Autowired(required = false)
    protected BpmNotificationTemplateProvider notificationTemplateProvider;
    @Autowired(required = false)
    protected BusinessCalendarUiHelper businessCalendarUiHelper;
    @Autowired
    protected BpmProperties bpmProperties;
    @Autowired
    protected ModelerPropsPanelUiHelper modelerPropsPanelUiHelper;
    @Autowired
    protected FormDataUiHelper formDataUiHelper;
    @Autowired
    protected UserDetailsHelper userDetailsHelper;
    /**
     * Creates the SendNotificationModel and FormOutcomeModel instances here, and is handed to the
     * form-field editor so that new fields are created in the same context.
     */
    @Autowired
    protected DataContext dataContext;
    @Autowired
    protected InstanceContainer<UserTaskModel> userTaskDc;
    @Autowired
    protected InstanceContainer<FormDataModel> formDataDc;
    @Autowired
    protected CollectionContainer<FormFieldModel> formFieldsDc;
    @Autowired
    protected CollectionContainer<FormOutcomeModel> formOutcomesDc;
    @Autowired
    protected InstanceContainer<SendNotificationModel> sendNotificationDc;
    @Autowired
    protected Table<FormFieldModel> formFieldsTable;
    @Autowired
    protected Table<FormOutcomeModel> formOutcomesTable;
    @Autowired
    protected TextField<String> screenIdField;
    @Autowired
    protected TextField<String> outcomeField;
    @Autowired
    protected ComboBox<String> businessCalendarField;
    @Autowired
    protected GroupBoxLayout sendNotificationGroupBox;
    @Autowired
    protected ComboBox<String> userExpressionComboBox;
    @Autowired
    protected ComboBox<String> notificationTemplateComboBox;
    @Autowired
    protected AssignmentDetailsPropertiesFragment assignmentDetailsPropertiesFragment;
    @Autowired
    protected MultiInstanceLoopCharacteristicsPropertiesFragment multiInstanceLoopCharacteristicsPropertiesFragment;
    @Autowired
    protected ExecutionListenersFragment executionListenersFragment;
    @Autowired
    protected ExtensionPropertiesFragment extensionPropertiesFragment;

    /**
     * Assigned only in onModelElementSet, and only when notification sending is enabled and a
     * sender bean exists.
     */
    protected SendNotificationListenerUiHelper sendNotificationListenerUiHelper;

    @Override
    public Class<UserTaskModel> getInstanceClass() {
        return UserTaskModel.class;
    }

    @Override
    protected void onModelElementSet(UserTaskModel userTask) {
        // The send-notification listener is edited by its own fields, so it is kept out of the task listeners.
        List<TaskListenerModel> taskListeners = Optional.ofNullable(userTask.getTaskListeners()).orElse(new ArrayList<>());
        // The task gets a new, filtered list, while the local taskListeners still holds the full
        // one; extraction on the next line must read that full list, because the notification
        // listener is no longer in the task's own list.
        userTask.setTaskListeners(taskListeners.stream()
                .filter(listener -> !SEND_NOTIFICATION_LISTENER.equals(listener.getDelegateExpression()))
                .collect(Collectors.toList()));
        userTask.setSendNotificationModel(extractSendNotificationModel(taskListeners));
        // The task goes into the container only after its listeners are split and its notification
        // model is set, so bound fields see the prepared state.
        userTaskDc.setItem(userTask);

        // Each nested fragment gets the same modeler and this task as its parent element, so their
        // edits target the same diagram element.
        assignmentDetailsPropertiesFragment.setModeler(modeler);
        assignmentDetailsPropertiesFragment.setParentModelElement(userTask);
        multiInstanceLoopCharacteristicsPropertiesFragment.setModeler(modeler);
        multiInstanceLoopCharacteristicsPropertiesFragment.setParentModelElement(userTask);
        executionListenersFragment.setModeler(modeler);
        executionListenersFragment.setParentModelElement(userTask);
        extensionPropertiesFragment.setModeler(modeler);
        extensionPropertiesFragment.setParentModelElement(userTask);

        businessCalendarField.setVisible(businessCalendarUiHelper != null);
        if (businessCalendarUiHelper != null) {
            businessCalendarField.setOptionsMap(businessCalendarUiHelper.getRegisteredBusinessCalendars());
        }
        // Both the property flag and a sender bean are required; otherwise this method leaves the
        // group box visibility and both combo box option lists as they were.
        if (bpmProperties.isNotificationSendingEnabled() && notificationSender != null) {
            sendNotificationListenerUiHelper = new SendNotificationListenerUiHelper(modeler, userTask.getBusinessId());
            sendNotificationGroupBox.setVisible(true);
            // Recipient options are the process variables of user-details type found in the XML
            // currently held by the modeler.
            userExpressionComboBox.setOptionsList(userDetailsHelper.collectProcessVariablesWithUserDetailsType(modeler.getBpmnXmlFromState()));
            notificationTemplateComboBox.setOptionsMap(notificationTemplateProvider == null
                    ? Collections.emptyMap() : notificationTemplateProvider.getAllNotificationTemplates());
        }
        // Runs last because it reads the items of formDataDc and sendNotificationDc, which must
        // already be in place.
        initFormFieldsVisibility();
    }

    /**
     * Builds a new model that defaults to TASK_ASSIGNEE, then overlays values from the first
     * listener with the marker delegate expression. With no such listener the default model is
     * returned, with the send flag never set here.
     */
    protected SendNotificationModel extractSendNotificationModel(List<TaskListenerModel> taskListeners) {
        SendNotificationModel sendNotification = dataContext.create(SendNotificationModel.class);
        sendNotification.setRecipientSource(SendNotificationRecipientSource.TASK_ASSIGNEE);
        taskListeners.stream()
                .filter(listener -> SEND_NOTIFICATION_LISTENER.equals(listener.getDelegateExpression()))
                .findFirst()
                .ifPresent(listener -> {
                    // If several fields share a name, the merge function keeps the first one.
                    Map<String, FieldModel> fields = listener.getFields().stream()
                            .collect(Collectors.toMap(FieldModel::getName, f -> f, (a, b) -> a));
                    // The flag is true only when the field exists and its string reads as true,
                    // ignoring case: "TRUE" gives true, while "yes" or a missing field gives
                    // false.
                    sendNotification.setSendNotification(fields.containsKey("isSendNotification")
                            && Boolean.parseBoolean(fields.get("isSendNotification").getString()));
                    // The template code is copied only when the field is present; otherwise it
                    // stays unset.
                    Optional.ofNullable(fields.get("bpmNotificationCode"))
                            .ifPresent(f -> sendNotification.setNotificationTemplateCode(f.getString()));
                    // The recipient is read from the field's expression, not its string value. A
                    // null or empty expression keeps the TASK_ASSIGNEE default.
                    String recipientExpression = Optional.ofNullable(fields.get("recipient")).map(FieldModel::getExpression).orElse(null);
                    // A stored "${variable}" is shown as the bare variable name.
                    if (!Strings.isNullOrEmpty(recipientExpression)) {
                        sendNotification.setRecipientSource(SendNotificationRecipientSource.USER_EXPRESSION);
                        // Every "${" and every "}" is removed, not only an outer pair, so
                        // "${a}${b}" becomes "ab".
                        sendNotification.setUserExpression(recipientExpression.replaceAll("\\$\\{|}", ""));
                    }
                });
        return sendNotification;
    }

    /**
     * The screen id field shows only for JMIX_SCREEN, and the field table, outcome table and
     * outcome input show only for INPUT_DIALOG; any other type, including null, hides all of them.
     * The same pass also sets the recipient combo box visibility.
     */
    protected void initFormFieldsVisibility() {
        FormType formType = formDataDc.getItem().getType();
        screenIdField.setVisible(formType == FormType.JMIX_SCREEN);
        for (Component component : List.of(formFieldsTable, formOutcomesTable, outcomeField)) {
            component.setVisible(formType == FormType.INPUT_DIALOG);
        }
        userExpressionComboBox.setVisible(sendNotificationDc.getItem().getRecipientSource() == SendNotificationRecipientSource.USER_EXPRESSION);
    }

    /**
     * Every change first goes to the common-properties helper. dueDate and businessCalendarName
     * are also sent as a one-entry map keyed by the property name, so setting dueDate to v sends
     * {dueDate: v} for this task's business id.
     */
    @Subscribe(id = "userTaskDc", target = Target.DATA_CONTAINER)
    protected void onUserTaskDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<UserTaskModel> event) {
        modelerPropsPanelUiHelper.handleCommonPropertiesChanged(event, modeler);
        if ("dueDate".equals(event.getProperty()) || "businessCalendarName".equals(event.getProperty())) {
            modeler.updateElementProperties(new UpdateElementPropertiesCmd(userTaskDc.getItem().getBusinessId(),
                    Collections.singletonMap(event.getProperty(), event.getValue())));
        }
    }

    /**
     * Visibility is refreshed first because the change may be to the form type; then the whole
     * form data is sent.
     */
    @Subscribe(id = "formDataDc", target = Target.DATA_CONTAINER)
    protected void onFormDataDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<FormDataModel> event) {
        initFormFieldsVisibility();
        updateFormDataInModeler();
    }

    /**
     * Any change to the field collection, whether adding or removing, resends the form data. The
     * command is rebuilt from formDataDc's item, not from this event.
     */
    @Subscribe(id = "formFieldsDc", target = Target.DATA_CONTAINER)
    protected void onFormFieldsDcCollectionChange(CollectionContainer.CollectionChangeEvent<FormFieldModel> event) {
        updateFormDataInModeler();
    }

    @Subscribe(id = "formOutcomesDc", target = Target.DATA_CONTAINER)
    protected void onFormOutcomesDcCollectionChange(CollectionContainer.CollectionChangeEvent<FormOutcomeModel> event) {
        updateFormDataInModeler();
    }

    /**
     * The command is keyed by the task's business id and built from the current form data item, so
     * each call sends the full form state rather than a difference.
     */
    protected void updateFormDataInModeler() {
        modeler.createOrUpdateFormData(formDataUiHelper.createFormDataCmd(userTaskDc.getItem().getBusinessId(), formDataDc.getItem()));
    }

    @Subscribe("formFieldsTable.create")
    protected void onFormFieldsTableCreate(Action.ActionPerformedEvent event) {
        // The true flag opens the editor for a new field and false edits the selected one; both
        // pass the current diagram XML.
        formDataUiHelper.editFormField(formFieldsTable, true, dataContext, modeler.getBpmnXmlFromState());
    }

    @Subscribe("formFieldsTable.edit")
    protected void onFormFieldsTableEdit(Action.ActionPerformedEvent event) {
        formDataUiHelper.editFormField(formFieldsTable, false, dataContext, modeler.getBpmnXmlFromState());
    }

    @Subscribe("formFieldsTable.add")
    protected void onFormFieldsTableAdd(Action.ActionPerformedEvent event) {
        // Passes this fragment, the target container and the current XML, so existing form fields
        // can be chosen and added to formFieldsDc.
        formDataUiHelper.addExistingFormFields(this, formFieldsDc, modeler.getBpmnXmlFromState());
    }

    @Subscribe("formFieldsTable.remove")
    protected void onFormFieldsTableRemove(Action.ActionPerformedEvent event) {
        // An empty selection removes nothing. Because removal goes through the container's mutable
        // list, the diagram update comes from the collection-change handler, not from here.
        formFieldsDc.getMutableItems().removeAll(formFieldsTable.getSelected());
    }

    /** An outcome is added by its id; its caption is made from the id. */
    @Subscribe("addOutcomeBtn")
    protected void onAddOutcomeBtnClick(Button.ClickEvent event) {
        // A null or empty id is ignored. Nothing checks the id against existing outcomes, so the
        // same id can be added twice. The input is cleared only after the outcome is added.
        if (!Strings.isNullOrEmpty(outcomeField.getValue())) {
            FormOutcomeModel outcome = dataContext.create(FormOutcomeModel.class);
            outcome.setBusinessId(outcomeField.getValue());
            outcome.setCaption(BpmStringUtils.camelCaseToWords(outcomeField.getValue()));
            formOutcomesDc.getMutableItems().add(outcome);
            outcomeField.clear();
        }
    }

    @Subscribe("formOutcomesTable.remove")
    protected void onFormOutcomesTableRemove(Action.ActionPerformedEvent event) {
        // As with fields, the removal reaches the modeler through the outcome collection-change
        // handler.
        formOutcomesDc.getMutableItems().removeAll(formOutcomesTable.getSelected());
    }

    /**
     * Relies on sendNotificationListenerUiHelper having been created in onModelElementSet.
     * Visibility is refreshed first because the recipient source may have changed. The helper then
     * gets the task's filtered listeners together with the changed model.
     */
    @Subscribe(id = "sendNotificationDc", target = Target.DATA_CONTAINER)
    protected void onSendNotificationDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<SendNotificationModel> event) {
        initFormFieldsVisibility();
        sendNotificationListenerUiHelper.updateTaskListenersInModeler(userTaskDc.getItem().getTaskListeners(), event.getItem());
    }
}
