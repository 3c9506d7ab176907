/*
 * Small Jmix entity, keyed by a String id set by the caller, that wraps a single errorRef value.
 * Both setters report old and new values through EntityInternals.fireListeners, and identity,
 * hashing, toString and the serialization hooks delegate to EntityInternals.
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
 * A wrapper holding the errorRef string that events point to.
 */
@JmixEntity(name = "bpm_ErrorRefModel")
public class ErrorRefModel implements Entity, JmixEntityEntryEnhanced, JmixSettersEnhanced {

    @Id
    @JmixProperty(mandatory = true)
    protected String id;

    /**
     * Stored as given; nothing in this class checks that it matches an existing error definition.
     */
    @JmixProperty
    protected String errorRef;

    @Transient
    private EntityEntry _jmixEntityEntry;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        String oldValue = getId();
        this.id = id;
        EntityInternals.fireListeners(this, "id", oldValue, getId());
    }

    public String getErrorRef() {
        return errorRef;
    }

    /**
     * Capturing the old value first lets listeners see, e.g., ("errorRef", "err1", "err2") when
     * the reference changes.
     */
    public void setErrorRef(String errorRef) {
        String oldValue = getErrorRef();
        this.errorRef = errorRef;
        EntityInternals.fireListeners(this, "errorRef", oldValue, getErrorRef());
    }

    /**
     * Lazy: only the first call constructs the entry.
     */
    public EntityEntry __getEntityEntry() {
        if (_jmixEntityEntry == null) {
            _jmixEntityEntry = new JmixEntityEntry(this);
        }
        return _jmixEntityEntry;
    }

    /**
     * Replaces the entry with a new one bound to this instance after copying the previous entry's
     * state into it.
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
     * The EntityInternals hook runs before defaultWriteObject; readObject follows the same order.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        EntityInternals.beforeWriteObject(this, stream, null);
        stream.defaultWriteObject();
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        EntityInternals.beforeReadObject(this, stream, null);
        stream.defaultReadObject();
    }

    /**
     * Exposes the String id to the framework through getEntityId and setEntityId.
     */
    public static class JmixEntityEntry extends NullableIdEntityEntry {

        public JmixEntityEntry(Entity source) {
            super(source);
        }

        public Object getEntityId() {
            return ((ErrorRefModel) getSource()).getId();
        }

        /**
         * A non-String id throws ClassCastException at the cast; otherwise the change goes through
         * setId and is reported.
         */
        public void setEntityId(Object entityId) {
            ((ErrorRefModel) getSource()).setId((String) entityId);
        }
    }
}
