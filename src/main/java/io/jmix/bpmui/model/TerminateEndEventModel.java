/*
 * Holds a terminate end event as a Jmix entity. It carries a string id, a mandatory business id, a
 * name, execution listeners, documentation and a terminateAll flag. Setters capture the old value,
 * assign the new one, then report both through EntityInternals. The constructor creates the entity
 * entry eagerly, and the nested JmixEntityEntry maps the framework's entity id onto the string id.
 * The instance name combines name and business id; equality, hashing, text form and serialization
 * are delegated to EntityInternals.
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
import java.util.List;

import javax.persistence.Id;
import javax.persistence.Transient;

@JmixEntity(name = "bpm_TerminateEndEventModel")
public class TerminateEndEventModel implements HasBusinessId, HasExecutionListeners, Entity, JmixEntityEntryEnhanced,
        JmixSettersEnhanced {

    /**
     * Has no generated-value marker, unlike the UUID in TaskListenerModel; it is set through
     * setId, either directly or through the entry's setEntityId.
     */
    @Id
    @JmixProperty(mandatory = true)
    protected String id;

    /**
     * Mandatory and also exposed through HasBusinessId; it is a separate value from the entity id.
     */
    @JmixProperty(mandatory = true)
    protected String businessId;

    @JmixProperty
    protected String name;

    /**
     * Starts null, unlike the fields list of TaskListenerModel, so callers of
     * getExecutionListeners must handle null.
     */
    @JmixProperty
    protected List<ExecutionListenerModel> executionListeners;

    /**
     * A boxed Boolean that defaults to false; setTerminateAll(null) is accepted, so readers may
     * still see null.
     */
    @JmixProperty
    protected Boolean terminateAll = false;

    @JmixProperty
    protected String documentation;

    @Transient
    private EntityEntry _jmixEntityEntry;

    /**
     * Eager creation means __getEntityEntry normally returns this instance; its lazy branch runs
     * only if the field is null at that moment.
     */
    public TerminateEndEventModel() {
        _jmixEntityEntry = new JmixEntityEntry(this);
    }

    @InstanceName
    @DependsOnProperties({"name", "businessId"})
    public String getInstanceName() {
        // String.format prints null as "null". Name "End" with businessId "e1" gives "End (e1)",
        // and a missing name gives "null (e1)". Both fields are read, so both are listed in
        // DependsOnProperties.
        return String.format("%s (%s)", getName(), getBusinessId());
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
        // The old value is read before the assignment so that listeners get distinct old and new
        // values.
        String oldBusinessId = getBusinessId();
        this.businessId = businessId;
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
    public List<ExecutionListenerModel> getExecutionListeners() {
        return executionListeners;
    }

    @Override
    public void setExecutionListeners(List<ExecutionListenerModel> executionListeners) {
        List<ExecutionListenerModel> oldExecutionListeners = getExecutionListeners();
        this.executionListeners = executionListeners;
        // Fires only when the whole list is replaced; changes made inside the list do not pass
        // through this setter.
        EntityInternals.fireListeners(this, "executionListeners", oldExecutionListeners, getExecutionListeners());
    }

    public Boolean getTerminateAll() {
        return terminateAll;
    }

    public void setTerminateAll(Boolean terminateAll) {
        Boolean oldTerminateAll = getTerminateAll();
        this.terminateAll = terminateAll;
        EntityInternals.fireListeners(this, "terminateAll", oldTerminateAll, getTerminateAll());
    }

    public String getDocumentation() {
        return documentation;
    }

    public void setDocumentation(String documentation) {
        String oldDocumentation = getDocumentation();
        this.documentation = documentation;
        EntityInternals.fireListeners(this, "documentation", oldDocumentation, getDocumentation());
    }

    public EntityEntry __getEntityEntry() {
        if (_jmixEntityEntry == null) {
            _jmixEntityEntry = new JmixEntityEntry(this);
        }
        return _jmixEntityEntry;
    }

    /**
     * Replaces the entry with a copy holding the same state, typed as NullableIdEntityEntry, the
     * base of the nested entry class.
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
        // Null is passed here where TaskListenerModel passes its "id" property name.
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
            return ((TerminateEndEventModel) getSource()).getId();
        }

        /**
         * Casts to String, so a non-String id raises ClassCastException; a String goes through
         * setId and fires its listener.
         */
        public void setEntityId(Object id) {
            ((TerminateEndEventModel) getSource()).setId((String) id);
        }
    }
}
