/*
 * Jmix entity that adds a list of string output values to the column state it inherits from
 * ColumnDefinition. Its setter reports each change to EntityInternals.fireListeners. A nested
 * JmixEntityEntry ties the framework's entity entry to the inherited string id. Equality, hashing,
 * text form and the serialization hooks are all delegated to EntityInternals. The entry is created
 * in the constructor and recreated on demand if the field is null.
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
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Transient;

@JmixEntity(name = "bpm_OutputDefinition")
public class OutputDefinition extends ColumnDefinition implements JmixEntityEntryEnhanced, JmixSettersEnhanced {

    /**
     * Starts as an empty list, so getOutputValues returns null only after setOutputValues(null);
     * elements added through the returned list bypass the setter and reach no listener.
     */
    @JmixProperty
    protected List<String> outputValues = new ArrayList<>();

    public List<String> getOutputValues() {
        return outputValues;
    }

    public void setOutputValues(List<String> outputValues) {
        // The old value is read before assignment so the listener call receives both values; the
        // new list is stored by reference, not copied.
        List<String> oldOutputValues = this.getOutputValues();
        this.outputValues = outputValues;
        EntityInternals.fireListeners(this, "outputValues", oldOutputValues, this.getOutputValues());
    }

    @Transient
    private EntityEntry _jmixEntityEntry;

    public OutputDefinition() {
        this._jmixEntityEntry = new JmixEntityEntry(this);
    }

    public EntityEntry __getEntityEntry() {
        EntityEntry entityEntry = this._jmixEntityEntry;
        if (entityEntry == null) {
            this._jmixEntityEntry = entityEntry = new JmixEntityEntry(this);
        }

        return entityEntry;
    }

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

    private void writeObject(ObjectOutputStream os) throws IOException {
        EntityInternals.beforeWriteObject(this, os, null);
        os.defaultWriteObject();
    }

    private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
        EntityInternals.beforeReadObject(this, is, null);
        is.defaultReadObject();
    }

    /**
     * Maps the entry's entity id onto the inherited getId and setId; setEntityId casts to String,
     * so a non-String id throws ClassCastException.
     */
    public static class JmixEntityEntry extends NullableIdEntityEntry {
        public Object getEntityId() {
            return ((OutputDefinition) getSource()).getId();
        }

        public void setEntityId(Object entityId) {
            ((OutputDefinition) getSource()).setId((String) entityId);
        }

        public JmixEntityEntry(Entity source) {
            super(source);
        }
    }
}
