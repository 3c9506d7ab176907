/*
 * Describes a message event as a Jmix entity with a mandatory string id, a business id, a name and
 * a reference to a MessageRefModel. Through HasMessageRefModel, callers read and replace that
 * reference; HasBusinessId is declared both directly and through that interface. Each setter
 * captures the previous value, assigns and reports the change through
 * EntityInternals.fireListeners. Equality, hashing, text form and serialization are delegated to
 * EntityInternals, and the nested entry routes the entity id through getId and setId.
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

/**
 * Listing HasBusinessId alongside HasMessageRefModel is redundant for the compiler, since the
 * latter already extends it.
 */
@JmixEntity(name = "bpm_MessageEventModel")
public class MessageEventModel implements HasBusinessId, HasMessageRefModel, Entity, JmixEntityEntryEnhanced,
        JmixSettersEnhanced {
    @Id
    @JmixProperty(mandatory = true)
    protected String id;

    @JmixProperty
    protected String businessId;

    @JmixProperty
    protected String name;

    /**
     * A separate entity holds the actual message reference string; replacing it here fires a
     * change under the name messageRefModel.
     */
    @JmixProperty
    protected MessageRefModel messageRefModel;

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
        // Reading the old value before assigning lets listeners compare the previous and new
        // business id.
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

    @Override
    public MessageRefModel getMessageRefModel() {
        return messageRefModel;
    }

    @Override
    public void setMessageRefModel(MessageRefModel messageRefModel) {
        // Listeners receive the old and new reference objects, not their inner message reference
        // strings.
        MessageRefModel oldValue = getMessageRefModel();
        this.messageRefModel = messageRefModel;
        EntityInternals.fireListeners(this, "messageRefModel", oldValue, getMessageRefModel());
    }

    @Transient
    private EntityEntry _jmixEntityEntry = new JmixEntityEntry(this);

    public EntityEntry __getEntityEntry() {
        // Recreates the entry on demand so callers never see null.
        if (_jmixEntityEntry == null) {
            _jmixEntityEntry = new JmixEntityEntry(this);
        }
        return _jmixEntityEntry;
    }

    // Replaces the entry with a fresh one bound to this instance, keeping the copied state
    public void __copyEntityEntry() {
        // The fresh entry copies the current one's state before replacing it, so the order of
        // these steps matters.
        NullableIdEntityEntry entry = new JmixEntityEntry(this);
        entry.copy(_jmixEntityEntry);
        _jmixEntityEntry = entry;
    }

    @Override
    public boolean equals(Object o) {
        // equals and hashCode both defer to EntityInternals and must change together.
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
        // The framework hook precedes default field writing.
        EntityInternals.beforeWriteObject(this, stream, null);
        stream.defaultWriteObject();
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // The framework hook precedes default field reading.
        EntityInternals.beforeReadObject(this, stream, null);
        stream.defaultReadObject();
    }

    /**
     * The entity id maps to this event's string id; writes go through setId and so notify
     * listeners.
     */
    public static class JmixEntityEntry extends NullableIdEntityEntry {
        public Object getEntityId() {
            return ((MessageEventModel) getSource()).getId();
        }
        /**
         * A non-String id fails the cast with ClassCastException.
         */
        public void setEntityId(Object entityId) {
            ((MessageEventModel) getSource()).setId((String) entityId);
        }
        public JmixEntityEntry(Entity source) {
            super(source);
        }
    }
}
