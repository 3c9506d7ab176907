/*
 * Models one name/value extension property as a Jmix entity with a UUID id marked
 * @JmixGeneratedValue. Setters report old and new values via EntityInternals.fireListeners, and
 * identity, hashing, toString and the serialization hooks delegate to EntityInternals. Its nested
 * entry exposes the same id field as the entity id, the generated id and the UUID.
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
import java.util.UUID;

import javax.persistence.Id;
import javax.persistence.Transient;

/**
 * Extension property model.
 */
@JmixEntity(name = "bpm_ExtensionPropertyModel")
public class ExtensionPropertyModel implements Entity, JmixEntityEntryEnhanced, JmixSettersEnhanced {

    @Id
    @JmixGeneratedValue
    @JmixProperty(mandatory = true)
    protected UUID id;

    @JmixProperty
    protected String name;

    /**
     * Name and value are free strings; duplicate names across instances are not detected here.
     */
    @JmixProperty
    protected String value;

    @Transient
    private EntityEntry _jmixEntityEntry;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        UUID oldValue = getId();
        this.id = id;
        EntityInternals.fireListeners(this, "id", oldValue, getId());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        String oldValue = getName();
        this.name = name;
        EntityInternals.fireListeners(this, "name", oldValue, getName());
    }

    public String getValue() {
        return value;
    }

    /**
     * For example, changing value from "a" to "b" reports ("value", "a", "b"); setting the same
     * value again still calls fireListeners.
     */
    public void setValue(String value) {
        String oldValue = getValue();
        this.value = value;
        EntityInternals.fireListeners(this, "value", oldValue, getValue());
    }

    /**
     * Built lazily on the first call, then reused.
     */
    public EntityEntry __getEntityEntry() {
        if (_jmixEntityEntry == null) {
            _jmixEntityEntry = new JmixEntityEntry(this);
        }
        return _jmixEntityEntry;
    }

    /**
     * Copies the existing entry's state into a new entry bound to this instance, then stores the
     * new one.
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
     * Hands "id" to EntityInternals before default field writing; readObject mirrors this with the
     * same argument.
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
     * The three id views, getEntityId, getGeneratedIdOrNull and getUuid, all read the single id
     * field, so they never disagree.
     */
    public static class JmixEntityEntry extends BaseEntityEntry implements EntityEntryHasUuid {

        public JmixEntityEntry(Entity entity) {
            super(entity);
        }

        public Object getEntityId() {
            return ((ExtensionPropertyModel) getSource()).getId();
        }

        /**
         * Casts to UUID, throwing ClassCastException for other types; setGeneratedId and setUuid
         * route through setId the same way.
         */
        public void setEntityId(Object id) {
            ((ExtensionPropertyModel) getSource()).setId((UUID) id);
        }

        public Object getGeneratedIdOrNull() {
            return ((ExtensionPropertyModel) getSource()).getId();
        }

        public void setGeneratedId(Object id) {
            ((ExtensionPropertyModel) getSource()).setId((UUID) id);
        }

        public UUID getUuid() {
            return ((ExtensionPropertyModel) getSource()).getId();
        }

        public void setUuid(UUID uuid) {
            ((ExtensionPropertyModel) getSource()).setId(uuid);
        }
    }
}
