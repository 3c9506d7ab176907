/*
 * An abstract Jmix entity for a decision-table column keyed by a string id; it holds a definition
 * id, label, type, expression and description. Because it is abstract, only subclass instances
 * exist. Each setter captures the old value, assigns the new one and reports both to
 * EntityInternals.fireListeners. A nested JmixEntityEntry, created on first use, maps the entity
 * id onto getId and setId. Equality, hashing, toString and serialization go through
 * EntityInternals.
 */
package io.jmix.bpmui.model.dmn;

import io.jmix.core.Entity;
import io.jmix.core.EntityEntry;
import io.jmix.core.entity.JmixEntityEntryEnhanced;
import io.jmix.core.entity.JmixSettersEnhanced;
import io.jmix.core.entity.NullableIdEntityEntry;
import io.jmix.core.impl.EntityInternals;
import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Id;
import javax.persistence.Transient;

/**
 * Column of a decision table: the input expression or the output.
 */
@JmixEntity(name = "bpm_ColumnDefinition")
public abstract class ColumnDefinition implements Entity, JmixEntityEntryEnhanced, JmixSettersEnhanced {

    @Id
    @JmixProperty(mandatory = true)
    protected String id;

    /**
     * A separate string from the entity id; setting one never changes the other.
     */
    @JmixProperty
    protected String definitionId;

    @JmixProperty
    protected String label;

    /**
     * A free-form string with no check or fixed set of values in this class.
     */
    @JmixProperty
    protected String type;

    @JmixProperty
    protected String expression;

    @JmixProperty
    protected String description;

    /**
     * Null until __getEntityEntry first runs. The JPA Transient annotation keeps it out of the
     * persistent attributes, but it is not the Java transient keyword.
     */
    @Transient
    private EntityEntry _jmixEntityEntry;

    public String getId() {
        return id;
    }

    /**
     * Captures the old id before assigning so fireListeners gets both values; every setter in this
     * class follows this order.
     */
    public void setId(String id) {
        String oldValue = getId();
        this.id = id;
        EntityInternals.fireListeners(this, "id", oldValue, getId());
    }

    public String getDefinitionId() {
        return definitionId;
    }

    public void setDefinitionId(String definitionId) {
        String oldValue = getDefinitionId();
        this.definitionId = definitionId;
        EntityInternals.fireListeners(this, "definitionId", oldValue, getDefinitionId());
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        String oldValue = getLabel();
        this.label = label;
        EntityInternals.fireListeners(this, "label", oldValue, getLabel());
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        String oldValue = getType();
        this.type = type;
        EntityInternals.fireListeners(this, "type", oldValue, getType());
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        String oldValue = getExpression();
        this.expression = expression;
        EntityInternals.fireListeners(this, "expression", oldValue, getExpression());
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        String oldValue = getDescription();
        this.description = description;
        EntityInternals.fireListeners(this, "description", oldValue, getDescription());
    }

    /**
     * Lazily creates the entry and caches it, so each call after the first returns the same
     * object; the entry is bound to the actual subclass instance.
     */
    public EntityEntry __getEntityEntry() {
        if (_jmixEntityEntry == null) {
            _jmixEntityEntry = new JmixEntityEntry(this);
        }
        return _jmixEntityEntry;
    }

    /**
     * Replaces the cached entry with a new one bound to this column, after copying the current
     * entry's state into it.
     */
    public void __copyEntityEntry() {
        NullableIdEntityEntry entry = new JmixEntityEntry(this);
        entry.copy(_jmixEntityEntry);
        _jmixEntityEntry = entry;
    }

    /**
     * Delegates to EntityInternals, as hashCode does below; the two must stay paired to keep the
     * equals and hashCode contract.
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
     * Because this hook is private, Java serialization calls it only for the fields declared in
     * this class; a subclass's own fields are written by that subclass's hook or by default
     * serialization.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        EntityInternals.beforeWriteObject(this, stream, null);
        stream.defaultWriteObject();
    }

    /**
     * Calls beforeReadObject first and then defaultReadObject, mirroring the order in writeObject.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        EntityInternals.beforeReadObject(this, stream, null);
        stream.defaultReadObject();
    }

    /**
     * Entry type that casts its source to ColumnDefinition, which every subclass instance
     * satisfies.
     */
    public static class JmixEntityEntry extends NullableIdEntityEntry {

        public JmixEntityEntry(Entity source) {
            super(source);
        }

        public Object getEntityId() {
            return ((ColumnDefinition) getSource()).getId();
        }

        /**
         * Casts the value to String, so a non-String id throws ClassCastException; routing through
         * setId also fires the id listeners.
         */
        public void setEntityId(Object entityId) {
            ((ColumnDefinition) getSource()).setId((String) entityId);
        }
    }
}
