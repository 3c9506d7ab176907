/*
 * Describes a BPMN service task for the UI as a Jmix entity keyed by a string id. It holds plain
 * string settings such as the task type, several expression and delegate fields, a result variable
 * and a bean name. It also holds two lists that start empty (bean methods and fields) and nested
 * models for extension properties, multi-instance loop settings, notification settings and
 * execution listeners. Every setter captures the old value, assigns the new one, then reports both
 * to EntityInternals.fireListeners. A nested JmixEntityEntry, created on first use, maps the
 * entity id onto getId and setId. Equality, hashing, toString and serialization are delegated to
 * EntityInternals.
 */
package io.jmix.bpmui.model;

import io.jmix.bpm.entity.BeanMethodModel;
import io.jmix.core.Entity;
import io.jmix.core.EntityEntry;
import io.jmix.core.entity.JmixEntityEntryEnhanced;
import io.jmix.core.entity.JmixSettersEnhanced;
import io.jmix.core.entity.NullableIdEntityEntry;
import io.jmix.core.impl.EntityInternals;
import io.jmix.core.metamodel.annotation.DependsOnProperties;
import io.jmix.core.metamodel.annotation.InstanceName;
import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Id;
import javax.persistence.Transient;

/**
 * Service task model.
 */
@JmixEntity(name = "bpm_ServiceTaskModel")
public class ServiceTaskModel implements HasBusinessId, HasExtensionProperties, HasMultiInstanceLoopCharacteristics, HasSendNotificationDetails, HasBeanMethods, HasExecutionListeners, Entity, JmixEntityEntryEnhanced, JmixSettersEnhanced {

    /**
     * The string id that the nested JmixEntityEntry exposes as the entity id; it is mandatory in
     * the metadata only, since setId does not check it.
     */
    @Id
    @JmixProperty(mandatory = true)
    protected String id;

    @JmixProperty(mandatory = true)
    protected String businessId;

    @JmixProperty
    protected String name;

    @JmixProperty
    protected String documentation;

    /**
     * A free string that nothing here restricts. Changing it does not clear expression,
     * delegateExpression, javaDelegateClass or beanName, so several of them can hold values at the
     * same time.
     */
    @JmixProperty
    protected String taskType;

    @JmixProperty
    protected String expression;

    @JmixProperty
    protected String delegateExpression;

    @JmixProperty
    protected String javaDelegateClass;

    /**
     * The name under which the result is stored; it is paired with useLocalScopeForResultVariable
     * below, and no check links the two.
     */
    @JmixProperty
    protected String resultVariable;

    /**
     * A boxed Boolean, so null (never set) is a separate state from false.
     */
    @JmixProperty
    protected Boolean useLocalScopeForResultVariable;

    /**
     * Read alongside beanMethods, but setBeanName leaves the method list unchanged, so the list
     * can still hold entries from an earlier bean.
     */
    @JmixProperty
    protected String beanName;

    /**
     * Starts as an empty ArrayList, so getBeanMethods returns a non-null list on a new instance;
     * setBeanMethods can still replace it with null.
     */
    @JmixProperty
    protected List<BeanMethodModel> beanMethods = new ArrayList<>();

    /**
     * Also starts empty. In contrast, extensionProperties and executionListeners below have no
     * initialiser and stay null until their setters run.
     */
    @JmixProperty
    protected List<FieldModel> fields = new ArrayList<>();

    /**
     * Null on a new instance, unlike beanMethods and fields, so callers must set a list before
     * adding to it.
     */
    @JmixProperty
    protected List<ExtensionPropertyModel> extensionProperties;

    /**
     * A nested model that stays null until setMultiInstanceLoopCharacteristics is called; there is
     * no default instance.
     */
    @JmixProperty
    protected MultiInstanceLoopCharacteristicsModel multiInstanceLoopCharacteristics;

    /**
     * Notification settings as a nested SendNotificationModel; null until set, so reading its flag
     * needs a null check first.
     */
    @JmixProperty
    protected SendNotificationModel sendNotificationModel;

    @JmixProperty
    protected List<ExecutionListenerModel> executionListeners;

    @Transient
    private EntityEntry _jmixEntityEntry;

    /**
     * Display name built as name followed by the business id in parentheses, for example "Call API
     * (task_2)"; a null name appears as the text "null".
     */
    @InstanceName
    @DependsOnProperties({"name", "businessId"})
    public String getInstanceName() {
        return String.format("%s (%s)", getName(), getBusinessId());
    }

    public String getId() {
        return id;
    }

    /**
     * Reads the old id before assigning it so fireListeners receives both values; the same
     * capture, assign and notify order is used by every setter in this class.
     */
    public void setId(String id) {
        String oldValue = getId();
        this.id = id;
        EntityInternals.fireListeners(this, "id", oldValue, getId());
    }

    @Override
    public String getBusinessId() {
        return businessId;
    }

    @Override
    public void setBusinessId(String businessId) {
        String oldValue = getBusinessId();
        this.businessId = businessId;
        EntityInternals.fireListeners(this, "businessId", oldValue, getBusinessId());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        String oldValue = getName();
        this.name = name;
        EntityInternals.fireListeners(this, "name", oldValue, getName());
    }

    public String getDocumentation() {
        return documentation;
    }

    public void setDocumentation(String documentation) {
        String oldValue = getDocumentation();
        this.documentation = documentation;
        EntityInternals.fireListeners(this, "documentation", oldValue, getDocumentation());
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        String oldValue = getTaskType();
        this.taskType = taskType;
        EntityInternals.fireListeners(this, "taskType", oldValue, getTaskType());
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        String oldValue = getExpression();
        this.expression = expression;
        EntityInternals.fireListeners(this, "expression", oldValue, getExpression());
    }

    public String getDelegateExpression() {
        return delegateExpression;
    }

    public void setDelegateExpression(String delegateExpression) {
        String oldValue = getDelegateExpression();
        this.delegateExpression = delegateExpression;
        EntityInternals.fireListeners(this, "delegateExpression", oldValue, getDelegateExpression());
    }

    public String getJavaDelegateClass() {
        return javaDelegateClass;
    }

    public void setJavaDelegateClass(String javaDelegateClass) {
        String oldValue = getJavaDelegateClass();
        this.javaDelegateClass = javaDelegateClass;
        EntityInternals.fireListeners(this, "javaDelegateClass", oldValue, getJavaDelegateClass());
    }

    public String getResultVariable() {
        return resultVariable;
    }

    public void setResultVariable(String resultVariable) {
        String oldValue = getResultVariable();
        this.resultVariable = resultVariable;
        EntityInternals.fireListeners(this, "resultVariable", oldValue, getResultVariable());
    }

    public Boolean getUseLocalScopeForResultVariable() {
        return useLocalScopeForResultVariable;
    }

    public void setUseLocalScopeForResultVariable(Boolean useLocalScopeForResultVariable) {
        Boolean oldValue = getUseLocalScopeForResultVariable();
        this.useLocalScopeForResultVariable = useLocalScopeForResultVariable;
        EntityInternals.fireListeners(this, "useLocalScopeForResultVariable", oldValue, getUseLocalScopeForResultVariable());
    }

    public String getBeanName() {
        return beanName;
    }

    public void setBeanName(String beanName) {
        String oldValue = getBeanName();
        this.beanName = beanName;
        EntityInternals.fireListeners(this, "beanName", oldValue, getBeanName());
    }

    @Override
    public List<BeanMethodModel> getBeanMethods() {
        return beanMethods;
    }

    /**
     * Replaces the list reference without copying its elements. fireListeners sees only the swap
     * of list objects, so adding to or removing from the list returned by getBeanMethods fires no
     * listener from this class.
     */
    public void setBeanMethods(List<BeanMethodModel> beanMethods) {
        List<BeanMethodModel> oldValue = getBeanMethods();
        this.beanMethods = beanMethods;
        EntityInternals.fireListeners(this, "beanMethods", oldValue, getBeanMethods());
    }

    public List<FieldModel> getFields() {
        return fields;
    }

    /**
     * Same reference swap as setBeanMethods: the caller's list object is stored as it is, and
     * later edits to it show through getFields without any notification.
     */
    public void setFields(List<FieldModel> fields) {
        List<FieldModel> oldValue = getFields();
        this.fields = fields;
        EntityInternals.fireListeners(this, "fields", oldValue, getFields());
    }

    @Override
    public List<ExtensionPropertyModel> getExtensionProperties() {
        return extensionProperties;
    }

    @Override
    public void setExtensionProperties(List<ExtensionPropertyModel> extensionProperties) {
        List<ExtensionPropertyModel> oldValue = getExtensionProperties();
        this.extensionProperties = extensionProperties;
        EntityInternals.fireListeners(this, "extensionProperties", oldValue, getExtensionProperties());
    }

    @Override
    public MultiInstanceLoopCharacteristicsModel getMultiInstanceLoopCharacteristics() {
        return multiInstanceLoopCharacteristics;
    }

    @Override
    public void setMultiInstanceLoopCharacteristics(MultiInstanceLoopCharacteristicsModel multiInstanceLoopCharacteristics) {
        MultiInstanceLoopCharacteristicsModel oldValue = getMultiInstanceLoopCharacteristics();
        this.multiInstanceLoopCharacteristics = multiInstanceLoopCharacteristics;
        EntityInternals.fireListeners(this, "multiInstanceLoopCharacteristics", oldValue, getMultiInstanceLoopCharacteristics());
    }

    @Override
    public SendNotificationModel getSendNotificationModel() {
        return sendNotificationModel;
    }

    /**
     * Stores the nested settings object itself, so later changes made through that object do not
     * pass through this setter or fire its listener.
     */
    @Override
    public void setSendNotificationModel(SendNotificationModel sendNotificationModel) {
        SendNotificationModel oldValue = getSendNotificationModel();
        this.sendNotificationModel = sendNotificationModel;
        EntityInternals.fireListeners(this, "sendNotificationModel", oldValue, getSendNotificationModel());
    }

    @Override
    public List<ExecutionListenerModel> getExecutionListeners() {
        return executionListeners;
    }

    @Override
    public void setExecutionListeners(List<ExecutionListenerModel> executionListeners) {
        List<ExecutionListenerModel> oldValue = getExecutionListeners();
        this.executionListeners = executionListeners;
        EntityInternals.fireListeners(this, "executionListeners", oldValue, getExecutionListeners());
    }

    /**
     * Creates the entry only when the field is still null and then caches it, so repeated calls
     * return the same entry object.
     */
    public EntityEntry __getEntityEntry() {
        if (_jmixEntityEntry == null) {
            _jmixEntityEntry = new JmixEntityEntry(this);
        }
        return _jmixEntityEntry;
    }

    /**
     * Builds a fresh entry bound to this task, copies the state of the current entry into it and
     * stores it in the field, replacing the previous entry object.
     */
    public void __copyEntityEntry() {
        NullableIdEntityEntry entry = new JmixEntityEntry(this);
        entry.copy(_jmixEntityEntry);
        _jmixEntityEntry = entry;
    }

    /**
     * Identity comparison is delegated to EntityInternals, and hashCode uses the same helper so
     * the two stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        return EntityInternals.equals(this, o);
    }

    @Override
    public int hashCode() {
        return EntityInternals.hashCode(this);
    }

    @Override
    public String toString() {
        return EntityInternals.toString(this);
    }

    /**
     * Runs EntityInternals.beforeWriteObject before defaultWriteObject, so that helper always acts
     * before any field of this class is written.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        EntityInternals.beforeWriteObject(this, stream, null);
        stream.defaultWriteObject();
    }

    /**
     * Runs beforeReadObject first and then reads the fields with defaultReadObject, matching the
     * order used in writeObject.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        EntityInternals.beforeReadObject(this, stream, null);
        stream.defaultReadObject();
    }

    /**
     * Entry type that casts its source to ServiceTaskModel, so getEntityId and setEntityId throw
     * ClassCastException if it is built around any other entity.
     */
    public static class JmixEntityEntry extends NullableIdEntityEntry {

        public JmixEntityEntry(Entity source) {
            super(source);
        }

        public Object getEntityId() {
            return ((ServiceTaskModel) getSource()).getId();
        }

        /**
         * Casts the value to String before calling setId, so the id change also reaches the
         * property-change listeners.
         */
        public void setEntityId(Object entityId) {
            ((ServiceTaskModel) getSource()).setId((String) entityId);
        }
    }
}
