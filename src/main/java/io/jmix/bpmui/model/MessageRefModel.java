/*
 * Wraps a single message reference string in a Jmix entity with a mandatory string id, so models
 * such as MessageEventModel can hold it as a nested object. Both setters capture the old value,
 * assign, then notify listeners through EntityInternals.fireListeners. Equality, hashing, text
 * form and serialization delegate to EntityInternals, and the nested entry maps the framework
 * entity id onto the id field through getId and setId.
 */
package io.jmix.bpmui.model;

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

@JmixEntity(name = "bpm_MessageRefModel")
public class MessageRefModel implements Entity, JmixEntityEntryEnhanced, JmixSettersEnhanced {
    @Id
    @JmixProperty(mandatory = true)
    protected String id;

    /**
     * The referenced message's identifier as a plain string; nothing here checks that it matches a
     * defined message.
     */
    @JmixProperty
    protected String messageRef;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        String oldValue = getId();
        this.id = id;
        EntityInternals.fireListeners(this, "id", oldValue, getId());
    }

    public String getMessageRef() {
        return messageRef;
    }

    public void setMessageRef(String messageRef) {
        // The old value is captured first so change listeners get both values.
        String oldValue = getMessageRef();
        this.messageRef = messageRef;
        EntityInternals.fireListeners(this, "messageRef", oldValue, getMessageRef());
    }

    @Transient
    private EntityEntry _jmixEntityEntry = new JmixEntityEntry(this);

    public EntityEntry __getEntityEntry() {
        // Rebuilds the entry if it is null, so callers always receive one tied to this instance.
        if (_jmixEntityEntry == null) {
            _jmixEntityEntry = new JmixEntityEntry(this);
        }
        return _jmixEntityEntry;
    }

    // Replaces the entry with a fresh one bound to this instance, keeping the copied state
    public void __copyEntityEntry() {
        // The new entry takes the current entry's state before replacing it; swapping first would
        // copy from itself.
        NullableIdEntityEntry entry = new JmixEntityEntry(this);
        entry.copy(_jmixEntityEntry);
        _jmixEntityEntry = entry;
    }

    @Override
    public boolean equals(Object o) {
        // equals and hashCode share one helper, so equal instances keep equal hashes.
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
        // The framework hook runs before the default write of the fields.
        EntityInternals.beforeWriteObject(this, stream, null);
        stream.defaultWriteObject();
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // The framework hook runs before the default read of the fields.
        EntityInternals.beforeReadObject(this, stream, null);
        stream.defaultReadObject();
    }

    /**
     * Exposes this entity's string id as the framework entity id; setting it goes through setId
     * and fires listeners.
     */
    public static class JmixEntityEntry extends NullableIdEntityEntry {
        public Object getEntityId() {
            return ((MessageRefModel) getSource()).getId();
        }
        /**
         * A non-String id fails the cast with ClassCastException.
         */
        public void setEntityId(Object entityId) {
            ((MessageRefModel) getSource()).setId((String) entityId);
        }
        public JmixEntityEntry(Entity source) {
            super(source);
        }
    }
}
