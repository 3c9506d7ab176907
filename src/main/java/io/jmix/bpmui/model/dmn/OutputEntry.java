/*
 * Jmix entity holding a free text value and a string id that is both the JPA id and mandatory;
 * Rule keeps a list of these. Both setters capture the old value, assign the new one, then pass
 * both to EntityInternals.fireListeners. The nested JmixEntityEntry reads and writes the entity id
 * through getId and setId, so setting the id through the entry also notifies listeners for "id".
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

@JmixEntity(name = "bpm_OutputEntry")
public class OutputEntry implements Entity, JmixEntityEntryEnhanced, JmixSettersEnhanced {
    @Id
    @JmixProperty(mandatory = true)
    protected String id;
    @JmixProperty
    protected String text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        String oldId = this.getId();
        this.id = id;
        EntityInternals.fireListeners(this, "id", oldId, this.getId());
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        String oldText = this.getText();
        this.text = text;
        EntityInternals.fireListeners(this, "text", oldText, this.getText());
    }

    @Transient
    private EntityEntry _jmixEntityEntry;

    /**
     * The entry is built eagerly here, but __getEntityEntry still recreates it if the field is
     * ever null, so callers never get null.
     */
    public OutputEntry() {
        this._jmixEntityEntry = new JmixEntityEntry(this);
    }

    public EntityEntry __getEntityEntry() {
        EntityEntry entityEntry = this._jmixEntityEntry;
        if (entityEntry == null) {
            this._jmixEntityEntry = entityEntry = new JmixEntityEntry(this);
        }

        return entityEntry;
    }

    /**
     * Replaces the current entry with a new one bound to this object that carries over the old
     * entry's state, so the object stops holding the previous entry instance.
     */
    public void __copyEntityEntry() {
        NullableIdEntityEntry copy = new JmixEntityEntry(this);
        copy.copy(this._jmixEntityEntry);
        this._jmixEntityEntry = copy;
    }

    public boolean equals(Object o) {
        return EntityInternals.equals(this, o);
    }

    public int hashCode() {
        return EntityInternals.hashCode(this);
    }

    public String toString() {
        return EntityInternals.toString(this);
    }

    /**
     * EntityInternals.beforeWriteObject runs before the default field write, and readObject keeps
     * the same order when reading.
     */
    private void writeObject(ObjectOutputStream os) throws IOException {
        EntityInternals.beforeWriteObject(this, os, null);
        os.defaultWriteObject();
    }

    private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
        EntityInternals.beforeReadObject(this, is, null);
        is.defaultReadObject();
    }

    public static class JmixEntityEntry extends NullableIdEntityEntry {
        public Object getEntityId() {
            return ((OutputEntry) getSource()).getId();
        }

        public void setEntityId(Object entityId) {
            ((OutputEntry) getSource()).setId((String) entityId);
        }

        public JmixEntityEntry(Entity source) {
            super(source);
        }
    }
}
