/*
 * Jmix entity for one rule: ordered lists of InputEntry and OutputEntry values plus a description.
 * It has no id property, so its entity entry is a NoIdEntityEntry. That entry is created lazily on
 * the first __getEntityEntry call rather than in a constructor. Setters pass old and new values to
 * EntityInternals.fireListeners, while equality, hashing, text form and the serialization hooks
 * are delegated to EntityInternals.
 */
package io.jmix.bpmui.model.dmn;

import io.jmix.core.Entity;
import io.jmix.core.EntityEntry;
import io.jmix.core.entity.JmixEntityEntryEnhanced;
import io.jmix.core.entity.JmixSettersEnhanced;
import io.jmix.core.entity.NoIdEntityEntry;
import io.jmix.core.impl.EntityInternals;
import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Transient;

@JmixEntity(name = "bpm_Rule")
public class Rule implements Entity, JmixEntityEntryEnhanced, JmixSettersEnhanced {
    /**
     * Both lists start empty, so the getters return null only after a setter is given null;
     * elements added through a returned list skip the setter and fire no listener.
     */
    @JmixProperty
    protected List<InputEntry> inputEntries = new ArrayList<>();
    @JmixProperty
    protected List<OutputEntry> outputEntries = new ArrayList<>();
    @JmixProperty
    protected String description;

    public List<InputEntry> getInputEntries() {
        return inputEntries;
    }

    public void setInputEntries(List<InputEntry> inputEntries) {
        List<InputEntry> oldInputEntries = this.getInputEntries();
        // The passed list is kept by reference, so later changes the caller makes to that list
        // show up here without a listener call.
        this.inputEntries = inputEntries;
        EntityInternals.fireListeners(this, "inputEntries", oldInputEntries, this.getInputEntries());
    }

    public List<OutputEntry> getOutputEntries() {
        return outputEntries;
    }

    public void setOutputEntries(List<OutputEntry> outputEntries) {
        List<OutputEntry> oldOutputEntries = this.getOutputEntries();
        this.outputEntries = outputEntries;
        EntityInternals.fireListeners(this, "outputEntries", oldOutputEntries, this.getOutputEntries());
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        String oldDescription = this.getDescription();
        this.description = description;
        EntityInternals.fireListeners(this, "description", oldDescription, this.getDescription());
    }



    @Transient
    private EntityEntry _jmixEntityEntry;

    /**
     * With no constructor, the entry field stays null until this first call; the check builds the
     * entry then and reuses it afterwards.
     */
    public EntityEntry __getEntityEntry() {
        EntityEntry entityEntry = this._jmixEntityEntry;
        if (entityEntry == null) {
            this._jmixEntityEntry = entityEntry = new NoIdEntityEntry(this);
        }

        return entityEntry;
    }

    /**
     * Builds a fresh NoIdEntityEntry for this object, copies the current entry's state into it and
     * swaps it in.
     */
    public void __copyEntityEntry() {
        NoIdEntityEntry copy = new NoIdEntityEntry(this);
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
}
