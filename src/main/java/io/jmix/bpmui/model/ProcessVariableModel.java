/*
 * Describes a variable by name and type string, with lists of ProcessVariablePropertyModel entries
 * and ProcessVariableEnumValueModel choices, keyed by a generated UUID. Setters only assign.
 */
package io.jmix.bpmui.model;

import io.jmix.core.entity.annotation.JmixGeneratedValue;
import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.persistence.Id;

/**
 * Process variable of a start event.
 */
@JmixEntity(name = "bpm_ProcessVariableModel")
public class ProcessVariableModel {

    @Id
    @JmixGeneratedValue
    @JmixProperty(mandatory = true)
    protected UUID id;

    @JmixProperty
    protected String name;

    /**
     * Free text; nothing here checks it against known types or ties enumValues to any particular
     * type.
     */
    @JmixProperty
    protected String type;

    /**
     * Both lists start empty, so the getters return non-null on a fresh instance. Their setters
     * store the caller's list itself, and passing null removes that guarantee.
     */
    @JmixProperty
    protected List<ProcessVariablePropertyModel> properties = new ArrayList<>();

    @JmixProperty
    protected List<ProcessVariableEnumValueModel> enumValues = new ArrayList<>();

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<ProcessVariablePropertyModel> getProperties() {
        return properties;
    }

    public void setProperties(List<ProcessVariablePropertyModel> properties) {
        this.properties = properties;
    }

    public List<ProcessVariableEnumValueModel> getEnumValues() {
        return enumValues;
    }

    public void setEnumValues(List<ProcessVariableEnumValueModel> enumValues) {
        this.enumValues = enumValues;
    }
}
