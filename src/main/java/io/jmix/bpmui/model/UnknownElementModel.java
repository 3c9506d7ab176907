/*
 * Holds a minimal element as a Jmix entity carrying only a string id, a mandatory business id and
 * a name. Setters capture the old value, assign the new one, then report both through
 * EntityInternals. The entry is built in the constructor, and its nested JmixEntityEntry maps the
 * framework id onto the string id. The instance name is the name alone; equality, hashing, text
 * form and serialization go to EntityInternals.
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

@JmixEntity(name = "bpm_UnknownElementModel")
public class UnknownElementModel implements HasBusinessId, Entity, JmixEntityEntryEnhanced, JmixSettersEnhanced {

    @Id
    @JmixProperty(mandatory = true)
    protected String id;

    /**
     * Mandatory and exposed through HasBusinessId; it is kept apart from the entity id.
     */
    @JmixProperty(mandatory = true)
    protected String businessId;

    @JmixProperty
    protected String name;

    @Transient
    private EntityEntry _jmixEntityEntry;

    public UnknownElementModel() {
        _jmixEntityEntry = new JmixEntityEntry(this);
    }

    @InstanceName
    @DependsOnProperties({"name"})
    public String getInstanceName() {
        // Yields null when no name is set; only name is declared in DependsOnProperties because it
        // is the only field read.
        return getName();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        String oldId = getId();
        this.id = id;
        EntityInternals.fireListeners(this, "id", oldId, getId());
    }

    @Override
    public String getBusinessId() {
        return businessId;
    }

    @Override
    public void setBusinessId(String businessId) {
        String oldBusinessId = getBusinessId();
        this.businessId = businessId;
        EntityInternals.fireListeners(this, "businessId", oldBusinessId, getBusinessId());
    }

    public void setName(String name) {
        // Reads the old value through getName before the assignment, so the listener sees the
        // prior name.
        String oldName = getName();
        this.name = name;
        EntityInternals.fireListeners(this, "name", oldName, getName());
    }

    public String getName() {
        return name;
    }

    public EntityEntry __getEntityEntry() {
        if (_jmixEntityEntry == null) {
            _jmixEntityEntry = new JmixEntityEntry(this);
        }
        return _jmixEntityEntry;
    }

    /**
     * The replacement entry copies the current one's state before it is installed.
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

    private void writeObject(ObjectOutputStream stream) throws IOException {
        // Null is passed to the hook, as for the other string-id models.
        EntityInternals.beforeWriteObject(this, stream, null);
        stream.defaultWriteObject();
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        EntityInternals.beforeReadObject(this, stream, null);
        stream.defaultReadObject();
    }

    // Entity entry backed by the model's string id
    public static class JmixEntityEntry extends NullableIdEntityEntry {

        public JmixEntityEntry(Entity entity) {
            super(entity);
        }

        public Object getEntityId() {
            return ((UnknownElementModel) getSource()).getId();
        }

        /**
         * A non-String id fails the cast before setId is reached.
         */
        public void setEntityId(Object id) {
            ((UnknownElementModel) getSource()).setId((String) id);
        }
    }
}
