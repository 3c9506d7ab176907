/*
 * Describes one entity data task as a Jmix entity with a String id set by the caller, a mandatory
 * businessId, and lists of field models, entity attributes and execution listeners. Setters
 * capture the old value, assign the field, then report the property name with old and new values
 * through EntityInternals.fireListeners. The HasBusinessId and HasExecutionListeners overrides let
 * shared code reach the business id and the listener list without knowing the concrete type.
 * Identity, hashing, toString and serialization delegate to EntityInternals, and the nested
 * JmixEntityEntry maps the framework's id accessors onto the String id.
 */
package io.jmix.bpmui.model;

import io.jmix.bpm.entity.EntityAttributeModel;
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
 * Entity data task model; taskType is written to the element's type attribute.
 */
@JmixEntity(name = "bpm_EntityDataTaskModel")
public class EntityDataTaskModel implements HasBusinessId, HasExecutionListeners, Entity, JmixEntityEntryEnhanced, JmixSettersEnhanced {

    @Id
    @JmixProperty(mandatory = true)
    protected String id;

    @JmixProperty(mandatory = true)
    protected String businessId;

    @JmixProperty
    protected String name;

    @JmixProperty
    protected String documentation;

    @JmixProperty
    protected String taskType;

    /**
     * Starts as an empty list, so callers can add to it without a null check; adding through the
     * returned list changes it in place and skips setFieldModels, so no listener fires.
     */
    @JmixProperty
    protected List<FieldModel> fieldModels = new ArrayList<>();

    /**
     * Also empty by default; only replacing the whole list through the setter reports a change.
     */
    @JmixProperty
    protected List<EntityAttributeModel> entityAttributes = new ArrayList<>();

    /**
     * Unlike the two lists above, it has no initializer, so getExecutionListeners returns null
     * until a list is set.
     */
    @JmixProperty
    protected List<ExecutionListenerModel> executionListeners;

    @Transient
    private EntityEntry _jmixEntityEntry;

    @InstanceName
    @DependsOnProperties({"name", "businessId"})
    public String getInstanceName() {
        return String.format("%s (%s)", getName(), getBusinessId());
    }

    public String getId() {
        return id;
    }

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

    public List<FieldModel> getFieldModels() {
        return fieldModels;
    }

    /**
     * Replaces the list reference itself without copying it; listeners receive the previous list
     * object as the old value.
     */
    public void setFieldModels(List<FieldModel> fieldModels) {
        List<FieldModel> oldValue = getFieldModels();
        this.fieldModels = fieldModels;
        EntityInternals.fireListeners(this, "fieldModels", oldValue, getFieldModels());
    }

    public List<EntityAttributeModel> getEntityAttributes() {
        return entityAttributes;
    }

    public void setEntityAttributes(List<EntityAttributeModel> entityAttributes) {
        List<EntityAttributeModel> oldValue = getEntityAttributes();
        this.entityAttributes = entityAttributes;
        EntityInternals.fireListeners(this, "entityAttributes", oldValue, getEntityAttributes());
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
     * Creates the entry lazily once and returns the same instance afterwards.
     */
    public EntityEntry __getEntityEntry() {
        if (_jmixEntityEntry == null) {
            _jmixEntityEntry = new JmixEntityEntry(this);
        }
        return _jmixEntityEntry;
    }

    /**
     * Binds a new entry to this instance and copies the previous entry's state into it before
     * replacing the field.
     */
    public void __copyEntityEntry() {
        NullableIdEntityEntry entry = new JmixEntityEntry(this);
        entry.copy(_jmixEntityEntry);
        _jmixEntityEntry = entry;
    }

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
     * EntityInternals is called before default serialization writes the fields; readObject mirrors
     * this order when reading.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        EntityInternals.beforeWriteObject(this, stream, null);
        stream.defaultWriteObject();
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        EntityInternals.beforeReadObject(this, stream, null);
        stream.defaultReadObject();
    }

    public static class JmixEntityEntry extends NullableIdEntityEntry {

        public JmixEntityEntry(Entity source) {
            super(source);
        }

        public Object getEntityId() {
            return ((EntityDataTaskModel) getSource()).getId();
        }

        /**
         * Casts the supplied id to String, so any other type throws ClassCastException; the update
         * goes through setId and is reported.
         */
        public void setEntityId(Object entityId) {
            ((EntityDataTaskModel) getSource()).setId((String) entityId);
        }
    }
}
