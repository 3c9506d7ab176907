/*
 * Holds one in/out binding as a Jmix entity with a mandatory string id and source, source
 * expression and target strings. Each setter reads the old value, assigns the new one, then passes
 * both to EntityInternals.fireListeners so change listeners see the property change. A computed
 * sourceValue property picks the plain source when it has text and otherwise falls back to the
 * expression. Equality, hashing, text form and serialization all go through EntityInternals, and
 * the nested entry class maps the entity id onto the id field.
 */
package io.jmix.bpmui.model;

import com.google.common.base.Strings;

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

@JmixEntity(name = "bpm_InOutBindingModel")
public class InOutBindingModel implements Entity, JmixEntityEntryEnhanced, JmixSettersEnhanced {
    @Id
    @JmixProperty(mandatory = true)
    protected String id;

    @JmixProperty
    protected String source;

    @JmixProperty
    protected String sourceExpression;

    @JmixProperty
    protected String target;

    /**
     * Derived property with no backing field or setter. Example: source "a" with expression "${x}"
     * gives "a"; source null with expression "${x}" gives "${x}"; both null gives null.
     */
    @JmixProperty
    public String getSourceValue() {
        if (!Strings.isNullOrEmpty(source)) {
            return source;
        }
        return sourceExpression;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // The old value must be read before the assignment, otherwise the listener would receive
        // the new id twice.
        String oldValue = getId();
        this.id = id;
        EntityInternals.fireListeners(this, "id", oldValue, getId());
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        String oldValue = getSource();
        this.source = source;
        EntityInternals.fireListeners(this, "source", oldValue, getSource());
    }

    public String getSourceExpression() {
        return sourceExpression;
    }

    public void setSourceExpression(String sourceExpression) {
        String oldValue = getSourceExpression();
        this.sourceExpression = sourceExpression;
        EntityInternals.fireListeners(this, "sourceExpression", oldValue, getSourceExpression());
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        String oldValue = getTarget();
        this.target = target;
        EntityInternals.fireListeners(this, "target", oldValue, getTarget());
    }

    /**
     * Marked non-persistent with the JPA annotation; the null check in __getEntityEntry recreates
     * it if it is ever null.
     */
    @Transient
    private EntityEntry _jmixEntityEntry = new JmixEntityEntry(this);

    public EntityEntry __getEntityEntry() {
        // Lazy fallback so callers always receive an entry bound to this instance rather than
        // null.
        if (_jmixEntityEntry == null) {
            _jmixEntityEntry = new JmixEntityEntry(this);
        }
        return _jmixEntityEntry;
    }

    // Replaces the entry with a fresh one bound to this instance, keeping the copied state
    public void __copyEntityEntry() {
        NullableIdEntityEntry entry = new JmixEntityEntry(this);
        // The copy reads from the current entry, so it has to happen before the field is
        // overwritten on the next line.
        entry.copy(_jmixEntityEntry);
        _jmixEntityEntry = entry;
    }

    @Override
    public boolean equals(Object o) {
        // equals and hashCode both delegate to the same helper; change them together so equal
        // entities keep equal hash codes.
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
        // The framework hook runs first, so any entity-state preparation it does comes before the
        // default field data on the stream.
        EntityInternals.beforeWriteObject(this, stream, null);
        stream.defaultWriteObject();
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // Mirrors writeObject: the hook runs before the default fields are read back.
        EntityInternals.beforeReadObject(this, stream, null);
        stream.defaultReadObject();
    }

    /**
     * Entry bound to one entity that reads and writes the entity id through the owner's id
     * accessors, so setting the id here also fires the id change listener.
     */
    public static class JmixEntityEntry extends NullableIdEntityEntry {
        public Object getEntityId() {
            return ((InOutBindingModel) getSource()).getId();
        }
        /**
         * The incoming id is cast to String; a value of any other type throws ClassCastException.
         */
        public void setEntityId(Object entityId) {
            ((InOutBindingModel) getSource()).setId((String) entityId);
        }
        public JmixEntityEntry(Entity source) {
            super(source);
        }
    }
}
