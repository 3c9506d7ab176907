/*
 * Holds the multi-instance settings of a process element: the loop kind, the collection source,
 * collection and collection value, element variable, completion condition and loop cardinality.
 * All of these are strings except the two enum-typed fields. The key is a caller-assigned String
 * rather than a generated UUID, and the nested entry extends NullableIdEntityEntry. Every setter
 * stores the new value and then reports old and new to EntityInternals.fireListeners. Equality,
 * hashing, text form and the serialization hooks delegate to EntityInternals.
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
 * Multi-instance loop characteristics.
 */
@JmixEntity(name = "bpm_MultiInstanceLoopCharacteristicsModel")
public class MultiInstanceLoopCharacteristicsModel implements Entity, JmixEntityEntryEnhanced, JmixSettersEnhanced {

    /**
     * Carries no generated-value marker and nothing here assigns it, so it stays null until setId
     * or the entry's setEntityId is called.
     */
    @Id
    @JmixProperty(mandatory = true)
    protected String id;

    /**
     * Null until set; MultiInstanceType.fromId maps ids to NONE, SEQUENTIAL or PARALLEL and
     * returns null for an unknown id.
     */
    @JmixProperty
    protected MultiInstanceType multiInstanceType;

    @JmixProperty
    protected MultiAssigneeSource collectionSource;

    /**
     * collection and collectionValue are separate strings; nothing here keeps them in step or
     * checks them against collectionSource.
     */
    @JmixProperty
    protected String collection;

    @JmixProperty
    protected String collectionValue;

    @JmixProperty
    protected String elementVariable;

    @JmixProperty
    protected String completionCondition;

    /**
     * Kept as a string, not a number, so no range or format check happens here.
     */
    @JmixProperty
    protected String loopCardinality;

    @Transient
    private EntityEntry _jmixEntityEntry;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // The old id is read before the assignment so the listener call gets both values; the
        // event fires after the field has changed.
        String oldValue = getId();
        this.id = id;
        EntityInternals.fireListeners(this, "id", oldValue, getId());
    }

    public MultiInstanceType getMultiInstanceType() {
        return multiInstanceType;
    }

    public void setMultiInstanceType(MultiInstanceType multiInstanceType) {
        MultiInstanceType oldValue = getMultiInstanceType();
        this.multiInstanceType = multiInstanceType;
        EntityInternals.fireListeners(this, "multiInstanceType", oldValue, getMultiInstanceType());
    }

    public MultiAssigneeSource getCollectionSource() {
        return collectionSource;
    }

    public void setCollectionSource(MultiAssigneeSource collectionSource) {
        MultiAssigneeSource oldValue = getCollectionSource();
        this.collectionSource = collectionSource;
        EntityInternals.fireListeners(this, "collectionSource", oldValue, getCollectionSource());
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        String oldValue = getCollection();
        this.collection = collection;
        EntityInternals.fireListeners(this, "collection", oldValue, getCollection());
    }

    public String getCollectionValue() {
        return collectionValue;
    }

    public void setCollectionValue(String collectionValue) {
        String oldValue = getCollectionValue();
        this.collectionValue = collectionValue;
        EntityInternals.fireListeners(this, "collectionValue", oldValue, getCollectionValue());
    }

    public String getElementVariable() {
        return elementVariable;
    }

    public void setElementVariable(String elementVariable) {
        String oldValue = getElementVariable();
        this.elementVariable = elementVariable;
        EntityInternals.fireListeners(this, "elementVariable", oldValue, getElementVariable());
    }

    public String getCompletionCondition() {
        return completionCondition;
    }

    public void setCompletionCondition(String completionCondition) {
        String oldValue = getCompletionCondition();
        this.completionCondition = completionCondition;
        EntityInternals.fireListeners(this, "completionCondition", oldValue, getCompletionCondition());
    }

    public String getLoopCardinality() {
        return loopCardinality;
    }

    public void setLoopCardinality(String loopCardinality) {
        String oldValue = getLoopCardinality();
        this.loopCardinality = loopCardinality;
        EntityInternals.fireListeners(this, "loopCardinality", oldValue, getLoopCardinality());
    }

    /**
     * Creates the entry once on the first call and reuses it afterwards.
     */
    public EntityEntry __getEntityEntry() {
        if (_jmixEntityEntry == null) {
            _jmixEntityEntry = new JmixEntityEntry(this);
        }
        return _jmixEntityEntry;
    }

    /**
     * Replaces the entry with a new one that copies the current entry's state.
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
     * Passes null where FormFieldModel passes "id" to beforeWriteObject; readObject does the same,
     * and both hooks run before default serialization.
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
     * Maps the entity id onto the String id field. setEntityId casts to String, so another type
     * throws ClassCastException, and because it writes through setId it fires the "id" listener.
     */
    public static class JmixEntityEntry extends NullableIdEntityEntry {

        public JmixEntityEntry(Entity source) {
            super(source);
        }

        public Object getEntityId() {
            return ((MultiInstanceLoopCharacteristicsModel) getSource()).getId();
        }

        public void setEntityId(Object entityId) {
            ((MultiInstanceLoopCharacteristicsModel) getSource()).setId((String) entityId);
        }
    }
}
