/*
 * A name and value pair attached to a process variable, keyed by a generated UUID; setters only
 * assign and fire no change events.
 */
package io.jmix.bpmui.model;

import io.jmix.core.entity.annotation.JmixGeneratedValue;
import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;

import java.util.UUID;

import javax.persistence.Id;

/**
 * Process variable property.
 */
@JmixEntity(name = "bpm_ProcessVariablePropertyModel")
public class ProcessVariablePropertyModel {

    @Id
    @JmixGeneratedValue
    @JmixProperty(mandatory = true)
    protected UUID id;

    /**
     * Duplicate names are not prevented here; any lookup built from these entries must decide
     * which one wins.
     */
    @JmixProperty
    protected String name;

    @JmixProperty
    protected String value;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
