/*
 * Holds the editable properties of one user task as a Jmix entity: identifiers, display name,
 * documentation, form data, multi-instance settings, listeners, due date, calendar name, extension
 * properties, notification settings and assignment details. Every accessor reads or writes its
 * field directly, with no checks and no copying, so list fields are shared by reference with
 * whoever set or fetched them. The only derived value is the instance name, built from the name
 * and the business id.
 */
package io.jmix.bpmui.model;

import io.jmix.core.metamodel.annotation.DependsOnProperties;
import io.jmix.core.metamodel.annotation.InstanceName;
import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;

import java.util.List;
import java.util.Optional;

import javax.persistence.Id;

/**
 * Implements the Has* interfaces by exposing the matching fields through the overridden getters
 * and setters below.
 */
@JmixEntity(name = "bpm_UserTaskModel")
public class UserTaskModel implements HasBusinessId, HasFormData, HasMultiInstanceLoopCharacteristics,
        HasExecutionListeners, HasAssignmentDetails, HasExtensionProperties, HasSendNotificationDetails {

    /**
     * Mandatory identifier; nothing in this class generates it, so it is expected to be set
     * through setId before the entity is used.
     */
    @Id
    @JmixProperty(mandatory = true)
    protected String id;

    @JmixProperty(mandatory = true)
    protected String businessId;

    @JmixProperty
    protected String name;

    @JmixProperty
    protected FormDataModel formData;

    @JmixProperty
    protected MultiInstanceLoopCharacteristicsModel multiInstanceLoopCharacteristics;

    @JmixProperty
    protected String documentation;

    protected List<TaskListenerModel> taskListeners;

    @JmixProperty
    protected List<ExecutionListenerModel> executionListeners;

    @JmixProperty
    protected String dueDate;

    @JmixProperty
    protected String businessCalendarName;

    @JmixProperty
    protected List<ExtensionPropertyModel> extensionProperties;

    @JmixProperty
    protected SendNotificationModel sendNotificationModel;

    protected AssignmentDetailsModel assignmentDetails;

    /**
     * Formats the name followed by the business id in parentheses. A null name becomes empty,
     * while a null business id prints as null through String.format. Example: name Approve and
     * business id task1 give "Approve (task1)"; no name gives " (task1)". Both properties are
     * declared as dependencies of the instance name.
     */
    @InstanceName
    @DependsOnProperties({"name", "businessId"})
    public String getInstanceName() {
        return String.format("%s (%s)", Optional.ofNullable(getName()).orElse(""), getBusinessId());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getBusinessId() {
        return businessId;
    }

    @Override
    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public AssignmentDetailsModel getAssignmentDetails() {
        return assignmentDetails;
    }

    @Override
    public void setAssignmentDetails(AssignmentDetailsModel assignmentDetails) {
        this.assignmentDetails = assignmentDetails;
    }

    @Override
    public FormDataModel getFormData() {
        return formData;
    }

    @Override
    public void setFormData(FormDataModel formData) {
        this.formData = formData;
    }

    @Override
    public MultiInstanceLoopCharacteristicsModel getMultiInstanceLoopCharacteristics() {
        return multiInstanceLoopCharacteristics;
    }

    @Override
    public void setMultiInstanceLoopCharacteristics(MultiInstanceLoopCharacteristicsModel multiInstanceLoopCharacteristics) {
        this.multiInstanceLoopCharacteristics = multiInstanceLoopCharacteristics;
    }

    public String getDocumentation() {
        return documentation;
    }

    public void setDocumentation(String documentation) {
        this.documentation = documentation;
    }

    /**
     * Returns the stored list itself, possibly null, so changes made to it change this model.
     */
    public List<TaskListenerModel> getTaskListeners() {
        return taskListeners;
    }

    /**
     * Stores the caller's list without copying; later edits to that list show through this model.
     */
    public void setTaskListeners(List<TaskListenerModel> taskListeners) {
        this.taskListeners = taskListeners;
    }

    @Override
    public List<ExecutionListenerModel> getExecutionListeners() {
        return executionListeners;
    }

    @Override
    public void setExecutionListeners(List<ExecutionListenerModel> executionListeners) {
        this.executionListeners = executionListeners;
    }

    /**
     * The due date is kept as a raw string; no parsing or format check happens here.
     */
    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getBusinessCalendarName() {
        return businessCalendarName;
    }

    public void setBusinessCalendarName(String businessCalendarName) {
        this.businessCalendarName = businessCalendarName;
    }

    @Override
    public List<ExtensionPropertyModel> getExtensionProperties() {
        return extensionProperties;
    }

    @Override
    public void setExtensionProperties(List<ExtensionPropertyModel> extensionProperties) {
        this.extensionProperties = extensionProperties;
    }

    @Override
    public SendNotificationModel getSendNotificationModel() {
        return sendNotificationModel;
    }

    @Override
    public void setSendNotificationModel(SendNotificationModel sendNotificationModel) {
        this.sendNotificationModel = sendNotificationModel;
    }
}
