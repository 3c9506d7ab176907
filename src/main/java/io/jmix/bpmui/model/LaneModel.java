/*
 * Represents a lane as a Jmix entity carrying a mandatory string id and business id, a display
 * name, documentation text and an assignment details model. Because it implements HasBusinessId
 * and HasAssignmentDetails, code working through those interfaces reads and replaces the business
 * id and assignment details here. Every setter captures the old value, stores the new one and
 * reports the pair to EntityInternals.fireListeners. The lane's instance name is just its name.
 * Equality, hashing, text form and serialization delegate to EntityInternals, and the nested entry
 * class routes entity id access through getId and setId.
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

@JmixEntity(name = "bpm_LaneModel")
public class LaneModel implements HasBusinessId, HasAssignmentDetails, Entity, JmixEntityEntryEnhanced,
        JmixSettersEnhanced {
    @Id
    @JmixProperty(mandatory = true)
    protected String id;

    /**
     * Declared mandatory in the metamodel here, unlike the business id on MessageDefinitionModel.
     */
    @JmixProperty(mandatory = true)
    protected String businessId;

    @JmixProperty
    protected String name;

    /**
     * Held by reference; this class fires a change only when the reference itself is replaced
     * through the setter.
     */
    @JmixProperty
    protected AssignmentDetailsModel assignmentDetails;

    @JmixProperty
    protected String documentation;

    /**
     * The display name depends on name alone, so a lane with a null name has a null instance name.
     */
    @InstanceName
    @DependsOnProperties({"name"})
    public String getInstanceName() {
        return getName();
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
        // Going through the getter for the old value keeps the interface-facing setter and the
        // listener notification in step.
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
    public AssignmentDetailsModel getAssignmentDetails() {
        return assignmentDetails;
    }

    @Override
    public void setAssignmentDetails(AssignmentDetailsModel assignmentDetails) {
        // Old and new values here are object references, so listeners are told which nested model
        // was swapped out.
        AssignmentDetailsModel oldValue = getAssignmentDetails();
        this.assignmentDetails = assignmentDetails;
        EntityInternals.fireListeners(this, "assignmentDetails", oldValue, getAssignmentDetails());
    }

    public String getDocumentation() {
        return documentation;
    }

    public void setDocumentation(String documentation) {
        String oldValue = getDocumentation();
        this.documentation = documentation;
        EntityInternals.fireListeners(this, "documentation", oldValue, getDocumentation());
    }

    @Transient
    private EntityEntry _jmixEntityEntry = new JmixEntityEntry(this);

    public EntityEntry __getEntityEntry() {
        // Recreates the entry on demand so every caller gets one tied to this lane.
        if (_jmixEntityEntry == null) {
            _jmixEntityEntry = new JmixEntityEntry(this);
        }
        return _jmixEntityEntry;
    }

    // Replaces the entry with a fresh one bound to this instance, keeping the copied state
    public void __copyEntityEntry() {
        // The new entry is bound to this instance and then takes the old entry's state before
        // replacing it.
        NullableIdEntityEntry entry = new JmixEntityEntry(this);
        entry.copy(_jmixEntityEntry);
        _jmixEntityEntry = entry;
    }

    @Override
    public boolean equals(Object o) {
        // Entity equality and hashing share one helper; keep them paired when changing either.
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
        // The framework hook must run before the default field write so the stream sees prepared
        // entity state.
        EntityInternals.beforeWriteObject(this, stream, null);
        stream.defaultWriteObject();
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // Reading reverses writeObject: the hook first, then the default field restore.
        EntityInternals.beforeReadObject(this, stream, null);
        stream.defaultReadObject();
    }

    /**
     * Maps the framework's entity id onto the lane's string id; setting it goes through setId and
     * so fires listeners.
     */
    public static class JmixEntityEntry extends NullableIdEntityEntry {
        public Object getEntityId() {
            return ((LaneModel) getSource()).getId();
        }
        /**
         * A non-String id fails the cast with ClassCastException.
         */
        public void setEntityId(Object entityId) {
            ((LaneModel) getSource()).setId((String) entityId);
        }
        public JmixEntityEntry(Entity source) {
            super(source);
        }
    }
}
