/*
 * Rewrites the listeners of one diagram element so that a notification listener configured from a
 * SendNotificationModel comes first, followed by the element's other listeners. Each update method
 * removes all listeners of its kind from the element, adds the notification listener with three
 * fields, then re-adds each given listener from its model in list order. The execution variant
 * fires on start and the task variant on assignment; both address the element through the business
 * id given to the constructor.
 */
package io.jmix.bpmui.screen.modeler.properties;

import com.google.common.base.Strings;

import io.jmix.bpmui.model.ExecutionListenerModel;
import io.jmix.bpmui.model.SendNotificationModel;
import io.jmix.bpmui.model.SendNotificationRecipientSource;
import io.jmix.bpmui.model.TaskListenerModel;
import io.jmix.bpmui.uicomponent.bpmnmodeler.BpmnModeler;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateListenerCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.RemoveExtensionElementsCmd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Plain class rather than a Spring bean, built with new for one modeler and one element.
 */
public class SendNotificationListenerUiHelper {


    /**
     * Both fields are fixed at construction, so an instance always writes to the same element of
     * the same modeler.
     */
    private BpmnModeler modeler;
    private String parentElementBusinessId;

    public SendNotificationListenerUiHelper(BpmnModeler modeler, String parentElementBusinessId) {
        this.modeler = modeler;
        this.parentElementBusinessId = parentElementBusinessId;
    }

    public void updateExecutionListenersInModeler(List<ExecutionListenerModel> currentExecutionListeners,
                                                  SendNotificationModel sendNotificationModel) {
        // Removing first keeps the rebuild from duplicating listeners, so the passed list has to
        // hold every other listener that should remain.
        modeler.removeExtensionElements(new RemoveExtensionElementsCmd(parentElementBusinessId,
                "flowable:ExecutionListener"));

        // add send notification listener
        Map<String, Object> listenerProperties = new HashMap<>();
        // The notification listener fires when the execution starts and delegates to the bean
        // named in the expression.
        listenerProperties.put("event", "start");
        listenerProperties.put("delegateExpression", "${bpm_BpmSendNotificationExecutionListener}");
        List<Map<String, Object>> listenerFields = new ArrayList<>();
        // Fields are added in the order isSendNotification, recipient, bpmNotificationCode.
        listenerFields.add(getIsSendNotificationField(sendNotificationModel.isSendNotification()));
        listenerFields.add(getRecipientField(sendNotificationModel.getRecipientSource(),
                sendNotificationModel.getUserExpression()));
        listenerFields.add(getNotificationTemplateCodeField(sendNotificationModel.getNotificationTemplateCode()));
        modeler.createListener(new CreateListenerCmd(parentElementBusinessId, "flowable:ExecutionListener",
                listenerProperties, listenerFields));

        // add current listeners
        currentExecutionListeners.forEach(executionListenerModel -> {
            // All four keys are put even when null, so class, expression and delegate expression
            // pass to the command as they stand in the model.
            Map<String, Object> properties = new HashMap<>();
            properties.put("event", executionListenerModel.getEvent());
            properties.put("class", executionListenerModel.getClassName());
            properties.put("expression", executionListenerModel.getExpression());
            properties.put("delegateExpression", executionListenerModel.getDelegateExpression());
            // A listener without fields gets an empty list rather than null.
            List<Map<String, Object>> fields = new ArrayList<>();
            if (executionListenerModel.getFields() != null) {
                fields = executionListenerModel.getFields().stream().map(fieldModel -> {
                    Map<String, Object> map = new HashMap<>();
                    map.put("name", fieldModel.getName());
                    // Each field carries string, stringValue and expression side by side; the
                    // command receives all three.
                    map.put("string", fieldModel.getString());
                    map.put("stringValue", fieldModel.getStringValue());
                    map.put("expression", fieldModel.getExpression());
                    return map;
                }).collect(Collectors.toList());
            }
            modeler.createListener(new CreateListenerCmd(parentElementBusinessId, "flowable:ExecutionListener", properties, fields));
        });
    }

    public void updateTaskListenersInModeler(List<TaskListenerModel> currentTaskListeners,
                                             SendNotificationModel sendNotificationModel) {
        // Same rebuild as for execution listeners, applied to task listeners.
        modeler.removeExtensionElements(new RemoveExtensionElementsCmd(parentElementBusinessId,
                "flowable:TaskListener"));

        // add send notification listener
        Map<String, Object> listenerProperties = new HashMap<>();
        // Here the notification listener fires on task assignment.
        listenerProperties.put("event", "assignment");
        listenerProperties.put("delegateExpression", "${bpm_BpmSendNotificationUserTaskListener}");
        List<Map<String, Object>> listenerFields = new ArrayList<>();
        listenerFields.add(getIsSendNotificationField(sendNotificationModel.isSendNotification()));
        listenerFields.add(getRecipientField(sendNotificationModel.getRecipientSource(),
                sendNotificationModel.getUserExpression()));
        listenerFields.add(getNotificationTemplateCodeField(sendNotificationModel.getNotificationTemplateCode()));
        modeler.createListener(new CreateListenerCmd(parentElementBusinessId, "flowable:TaskListener",
                listenerProperties, listenerFields));

        // add current listeners
        currentTaskListeners.forEach(taskListenerModel -> {
            Map<String, Object> properties = new HashMap<>();
            properties.put("event", taskListenerModel.getEvent());
            properties.put("class", taskListenerModel.getClassName());
            properties.put("expression", taskListenerModel.getExpression());
            properties.put("delegateExpression", taskListenerModel.getDelegateExpression());
            List<Map<String, Object>> fields = new ArrayList<>();
            if (taskListenerModel.getFields() != null) {
                fields = taskListenerModel.getFields().stream().map(fieldModel -> {
                    Map<String, Object> map = new HashMap<>();
                    map.put("name", fieldModel.getName());
                    map.put("string", fieldModel.getString());
                    map.put("stringValue", fieldModel.getStringValue());
                    map.put("expression", fieldModel.getExpression());
                    return map;
                }).collect(Collectors.toList());
            }
            modeler.createListener(new CreateListenerCmd(parentElementBusinessId, "flowable:TaskListener", properties, fields));
        });
    }

    /**
     * A null flag is written as "false", so the field always holds a literal value.
     */
    private Map<String, Object> getIsSendNotificationField(Boolean isSendNotification) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", "isSendNotification");
        map.put("string", isSendNotification == null ? "false" : isSendNotification.toString());
        return map;
    }

    /**
     * TASK_ASSIGNEE gives the literal taskAssignee; otherwise a non-empty user expression is
     * wrapped, e.g. initiator becomes ${initiator}; with neither, the recipient is an empty
     * string.
     */
    private Map<String, Object> getRecipientField(SendNotificationRecipientSource recipientSource, String userExpression) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", "recipient");
        if (recipientSource == SendNotificationRecipientSource.TASK_ASSIGNEE) {
            map.put("string", "taskAssignee");
        } else if (!Strings.isNullOrEmpty(userExpression)) {
            map.put("expression", "${" + userExpression + "}");
        } else {
            map.put("string", "");
        }
        return map;
    }

    /**
     * The template code is written as given, including null.
     */
    private Map<String, Object> getNotificationTemplateCodeField(String notificationTemplateCode) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", "bpmNotificationCode");
        map.put("string", notificationTemplateCode);
        return map;
    }
}
