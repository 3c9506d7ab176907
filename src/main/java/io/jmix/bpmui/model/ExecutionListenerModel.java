/*
 * Models one execution listener as a Jmix entity with a UUID id marked @JmixGeneratedValue, an
 * event name, class name, expression and delegate expression strings, and a list of field models.
 * Setters report old and new values through EntityInternals.fireListeners. Its nested entry
 * implements EntityEntryHasUuid, so the entity id, generated id and UUID that the framework sees
 * are all the same field.
 */
package io.jmix.bpmui.model;

import io.jmix.core.Entity;
import io.jmix.core.EntityEntry;
import io.jmix.core.entity.BaseEntityEntry;
import io.jmix.core.entity.EntityEntryHasUuid;
import io.jmix.core.entity.JmixEntityEntryEnhanced;
import io.jmix.core.entity.JmixSettersEnhanced;
import io.jmix.core.entity.annotation.JmixGeneratedValue;
import io.jmix.core.impl.EntityInternals;
import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.persistence.Id;
import javax.persistence.Transient;

/**
 * Execution listener model.
 */
@JmixEntity(name = "bpm_ExecutionListenerModel")
public class ExecutionListenerModel implements Entity, JmixEntityEntryEnhanced, JmixSettersEnhanced {

    @Id
    @JmixGeneratedValue
    @JmixProperty(mandatory = true)
    protected UUID id;

    /**
     * Nothing in this class restricts the value or ties it to which of className, expression or
     * delegateExpression is set; all three can hold values at once.
     */
    @JmixProperty
    protected String event;

    @JmixProperty
    protected String className;

    @JmixProperty
    protected String expression;

    @JmixProperty
    protected String delegateExpression;

    /**
     * Starts as an empty list; elements added directly to the returned list bypass setFields and
     * so fire no listener.
     */
    @JmixProperty
    protected List<FieldModel> fields = new ArrayList<>();

    @Transient
    private EntityEntry _jmixEntityEntry;

    public UUID getId() {
        return id;
    }

    /**
     * Every id write, including those from the entry's setEntityId, setGeneratedId and setUuid,
     * passes through here and is reported.
     */
    public void setId(UUID id) {
        UUID oldValue = getId();
        this.id = id;
        EntityInternals.fireListeners(this, "id", oldValue, getId());
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        String oldValue = getEvent();
        this.event = event;
        EntityInternals.fireListeners(this, "event", oldValue, getEvent());
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        String oldValue = getClassName();
        this.className = className;
        EntityInternals.fireListeners(this, "className", oldValue, getClassName());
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

    public List<FieldModel> getFields() {
        return fields;
    }

    public void setFields(List<FieldModel> fields) {
        List<FieldModel> oldValue = getFields();
        this.fields = fields;
        EntityInternals.fireListeners(this, "fields", oldValue, getFields());
    }

    /**
     * Creates the entry once on the first call and returns the same object afterwards.
     */
    public EntityEntry __getEntityEntry() {
        if (_jmixEntityEntry == null) {
            _jmixEntityEntry = new JmixEntityEntry(this);
        }
        return _jmixEntityEntry;
    }

    /**
     * Typed as BaseEntityEntry to match the nested class's superclass; the new entry copies the
     * old one's state before replacing it.
     */
    public void __copyEntityEntry() {
        BaseEntityEntry entry = new JmixEntityEntry(this);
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
     * Passes "id" as the third argument to EntityInternals before default serialization, unlike
     * the String-keyed models in this package, which pass null.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        EntityInternals.beforeWriteObject(this, stream, "id");
        stream.defaultWriteObject();
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        EntityInternals.beforeReadObject(this, stream, "id");
        stream.defaultReadObject();
    }

    /**
     * Adds UUID access on top of the base entry. getEntityId, getGeneratedIdOrNull and getUuid
     * return the same field, so an id set via setUuid is at once what getEntityId returns.
     */
    public static class JmixEntityEntry extends BaseEntityEntry implements EntityEntryHasUuid {

        public JmixEntityEntry(Entity entity) {
            super(entity);
        }

        public Object getEntityId() {
            return ((ExecutionListenerModel) getSource()).getId();
        }

        /**
         * Casts to UUID; a String or any other type throws ClassCastException rather than being
         * converted.
         */
        public void setEntityId(Object id) {
            ((ExecutionListenerModel) getSource()).setId((UUID) id);
        }

        /**
         * Returns null while no id has been assigned, since the field has no initializer.
         */
        public Object getGeneratedIdOrNull() {
            return ((ExecutionListenerModel) getSource()).getId();
        }

        public void setGeneratedId(Object id) {
            ((ExecutionListenerModel) getSource()).setId((UUID) id);
        }

        public UUID getUuid() {
            return ((ExecutionListenerModel) getSource()).getId();
        }

        public void setUuid(UUID uuid) {
            ((ExecutionListenerModel) getSource()).setId(uuid);
        }
    }
}
