/*
 * Holds a task listener definition as a Jmix entity. It carries an event, three alternative ways
 * to name the implementation (class name, expression, delegate expression) and a list of field
 * models. Each setter records the old value, assigns the new one, and reports both through
 * EntityInternals. getImplementation picks one of the three implementation strings. The nested
 * JmixEntityEntry exposes the single UUID id to the framework as entity id, generated id and UUID
 * alike. Equality, hashing, text form and serialization hooks are delegated to EntityInternals.
 */
package io.jmix.bpmui.model;

import com.google.common.base.Strings;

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
 * Task listener model.
 */
@JmixEntity(name = "bpm_TaskListenerModel")
public class TaskListenerModel implements Entity, JmixEntityEntryEnhanced, JmixSettersEnhanced {

    /**
     * Marked as a generated value; the nested entry reads and writes every one of its id views
     * through this one field.
     */
    @Id
    @JmixGeneratedValue
    @JmixProperty(mandatory = true)
    protected UUID id;

    @JmixProperty
    protected String event;

    @JmixProperty
    protected String className;

    @JmixProperty
    protected String expression;

    @JmixProperty
    protected String delegateExpression;

    /**
     * Starts as an empty list, so getFields returns a non-null list unless setFields has been
     * given null.
     */
    @JmixProperty
    protected List<FieldModel> fields = new ArrayList<>();

    @Transient
    private EntityEntry _jmixEntityEntry;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        // The old value must be captured before the assignment; reading it afterwards would report
        // the new id as both old and new.
        UUID oldId = getId();
        this.id = id;
        EntityInternals.fireListeners(this, "id", oldId, getId());
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        String oldEvent = getEvent();
        this.event = event;
        EntityInternals.fireListeners(this, "event", oldEvent, getEvent());
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        String oldClassName = getClassName();
        this.className = className;
        EntityInternals.fireListeners(this, "className", oldClassName, getClassName());
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        String oldExpression = getExpression();
        this.expression = expression;
        EntityInternals.fireListeners(this, "expression", oldExpression, getExpression());
    }

    public String getDelegateExpression() {
        return delegateExpression;
    }

    public void setDelegateExpression(String delegateExpression) {
        String oldDelegateExpression = getDelegateExpression();
        this.delegateExpression = delegateExpression;
        EntityInternals.fireListeners(this, "delegateExpression", oldDelegateExpression, getDelegateExpression());
    }

    public List<FieldModel> getFields() {
        return fields;
    }

    public void setFields(List<FieldModel> fields) {
        // Only replacing the whole list goes through here; adding to or removing from the list
        // returned by getFields fires no listener.
        List<FieldModel> oldFields = getFields();
        this.fields = fields;
        EntityInternals.fireListeners(this, "fields", oldFields, getFields());
    }

    // Dynamic read-only property: expression, then delegate expression, then class name
    @JmixProperty
    public String getImplementation() {
        // Strings.isNullOrEmpty treats null and "" alike, so an empty expression falls through.
        // Example: expression "", delegateExpression "x", className "C" returns "x"; with both of
        // the first two empty it returns "C".
        if (!Strings.isNullOrEmpty(expression)) {
            return expression;
        }
        if (!Strings.isNullOrEmpty(delegateExpression)) {
            return delegateExpression;
        }
        // Returned even when null or empty, so the result is null only when this is the case and
        // className is null.
        return className;
    }

    /**
     * Created lazily: no constructor sets the entry, so the first call builds one and later calls
     * return that same instance.
     */
    public EntityEntry __getEntityEntry() {
        if (_jmixEntityEntry == null) {
            _jmixEntityEntry = new JmixEntityEntry(this);
        }
        return _jmixEntityEntry;
    }

    /**
     * Builds a fresh entry, copies the state of the current one into it, then installs it in place
     * of the current one.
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
     * Passes the name of the generated UUID id property to the hook before default serialization,
     * where the string-id models pass null.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        EntityInternals.beforeWriteObject(this, stream, "id");
        stream.defaultWriteObject();
    }

    /**
     * Mirrors writeObject: the hook runs first with the same "id" argument, then default
     * deserialization.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        EntityInternals.beforeReadObject(this, stream, "id");
        stream.defaultReadObject();
    }

    // Entity entry backed by the model's UUID id
    public static class JmixEntityEntry extends BaseEntityEntry implements EntityEntryHasUuid {

        public JmixEntityEntry(Entity entity) {
            super(entity);
        }

        /**
         * Entity id, generated id and UUID all read the same id field, so setting any one of them
         * changes what the others return.
         */
        public Object getEntityId() {
            return ((TaskListenerModel) getSource()).getId();
        }

        /**
         * The cast means a non-UUID argument fails with ClassCastException before setId runs.
         */
        public void setEntityId(Object id) {
            ((TaskListenerModel) getSource()).setId((UUID) id);
        }

        public Object getGeneratedIdOrNull() {
            return ((TaskListenerModel) getSource()).getId();
        }

        public void setGeneratedId(Object id) {
            ((TaskListenerModel) getSource()).setId((UUID) id);
        }

        public UUID getUuid() {
            return ((TaskListenerModel) getSource()).getId();
        }

        /**
         * Takes a UUID directly, so no cast is needed; the value goes through setId and fires its
         * id change listener.
         */
        public void setUuid(UUID uuid) {
            ((TaskListenerModel) getSource()).setId(uuid);
        }
    }
}
