/*
 * Models a message definition as a Jmix entity with a mandatory string id, an optional business id
 * and a name, exposed through HasBusinessId. Its instance name combines name and business id, so
 * both are declared as dependencies. Setters report old and new values to
 * EntityInternals.fireListeners after each assignment. Equality, hashing, text form and
 * serialization go through EntityInternals, and the nested entry maps the entity id to getId and
 * setId.
 */
package io.jmix.bpmui.model;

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

import javax.persistence.Id;
import javax.persistence.Transient;

@JmixEntity(name = "bpm_MessageDefinitionModel")
public class MessageDefinitionModel implements HasBusinessId, Entity, JmixEntityEntryEnhanced, JmixSettersEnhanced {
    @Id
    @JmixProperty(mandatory = true)
    protected String id;

    /**
     * Not declared mandatory, so the formatted instance name may show null for it.
     */
    @JmixProperty
    protected String businessId;

    @JmixProperty
    protected String name;

    /**
     * Both properties are listed because the display text reads each of them; dropping one would
     * leave the name stale when that property changes.
     */
    @InstanceName
    @DependsOnProperties({"name", "businessId"})
    public String getInstanceName() {
        // Example: name "Order placed" and business id "orderPlaced" give "Order placed
        // (orderPlaced)"; String.format prints a null part as "null".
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
        // The old value is captured first so listeners get the true previous business id.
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

    @Transient
    private EntityEntry _jmixEntityEntry = new JmixEntityEntry(this);

    public EntityEntry __getEntityEntry() {
        // Lazily rebuilds the entry if it is null, so the framework never receives a missing
        // entry.
        if (_jmixEntityEntry == null) {
            _jmixEntityEntry = new JmixEntityEntry(this);
        }
        return _jmixEntityEntry;
    }

    // Replaces the entry with a fresh one bound to this instance, keeping the copied state
    public void __copyEntityEntry() {
        // The fresh entry is bound to this instance and takes the current entry's state before the
        // swap.
        NullableIdEntityEntry entry = new JmixEntityEntry(this);
        entry.copy(_jmixEntityEntry);
        _jmixEntityEntry = entry;
    }

    @Override
    public boolean equals(Object o) {
        // equals and hashCode share one framework helper and must stay consistent.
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

    private void writeObject(ObjectOutputStream stream) throws IOException {
        // Framework preparation runs before default serialization of the fields.
        EntityInternals.beforeWriteObject(this, stream, null);
        stream.defaultWriteObject();
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // Framework preparation runs before default deserialization of the fields.
        EntityInternals.beforeReadObject(this, stream, null);
        stream.defaultReadObject();
    }

    /**
     * Links the framework id to this definition's string id; setting it fires the id change
     * listener through setId.
     */
    public static class JmixEntityEntry extends NullableIdEntityEntry {
        public Object getEntityId() {
            return ((MessageDefinitionModel) getSource()).getId();
        }
        /**
         * A non-String id fails the cast with ClassCastException.
         */
        public void setEntityId(Object entityId) {
            ((MessageDefinitionModel) getSource()).setId((String) entityId);
        }
        public JmixEntityEntry(Entity source) {
            super(source);
        }
    }
}
