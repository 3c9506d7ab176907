/*
 * Holds a timer event as a Jmix entity. It carries a string id, a mandatory business id, a name,
 * and a nested TimerDescriptionModel exposed through HasTimerDescription. Setters capture the old
 * value, assign the new one, then report both through EntityInternals. The entry is created in the
 * constructor and maps the framework's entity id onto the string id. Equality, hashing, text form
 * and serialization hooks go to EntityInternals.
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

@JmixEntity(name = "bpm_TimerEventModel")
public class TimerEventModel implements HasBusinessId, HasTimerDescription, Entity, JmixEntityEntryEnhanced,
        JmixSettersEnhanced {

    @Id
    @JmixProperty(mandatory = true)
    protected String id;

    @JmixProperty(mandatory = true)
    protected String businessId;

    @JmixProperty
    protected String name;

    /**
     * References a separate entity with its own string id; replacing it fires a listener here, but
     * edits inside the description do not pass through this model's setters.
     */
    @JmixProperty
    protected TimerDescriptionModel timerDescription;

    @Transient
    private EntityEntry _jmixEntityEntry;

    public TimerEventModel() {
        _jmixEntityEntry = new JmixEntityEntry(this);
    }

    @InstanceName
    @DependsOnProperties({"name"})
    public String getInstanceName() {
        // Returns the raw name, so the instance name is null when no name is set; the business id
        // is not included, unlike TerminateEndEventModel.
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
        // The old value is captured first so listeners see the real change.
        EntityInternals.fireListeners(this, "businessId", oldBusinessId, getBusinessId());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        String oldName = getName();
        this.name = name;
        EntityInternals.fireListeners(this, "name", oldName, getName());
    }

    @Override
    public TimerDescriptionModel getTimerDescription() {
        return timerDescription;
    }

    @Override
    public void setTimerDescription(TimerDescriptionModel timerDescription) {
        TimerDescriptionModel oldTimerDescription = getTimerDescription();
        this.timerDescription = timerDescription;
        EntityInternals.fireListeners(this, "timerDescription", oldTimerDescription, getTimerDescription());
    }

    public EntityEntry __getEntityEntry() {
        if (_jmixEntityEntry == null) {
            _jmixEntityEntry = new JmixEntityEntry(this);
        }
        return _jmixEntityEntry;
    }

    /**
     * Copies the current entry's state into a new entry and installs it in place of the old one.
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
        // The hook gets a null third argument, as in the other string-id models; TaskListenerModel
        // passes "id".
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
            return ((TimerEventModel) getSource()).getId();
        }

        /**
         * Non-String ids fail the cast; a String goes through setId and fires the id listener.
         */
        public void setEntityId(Object id) {
            ((TimerEventModel) getSource()).setId((String) id);
        }
    }
}
