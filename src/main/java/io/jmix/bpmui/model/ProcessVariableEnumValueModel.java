/*
 * One allowed choice of an enumeration-typed process variable: a display caption and a stored
 * value, keyed by a generated UUID. Setters only assign.
 */
package io.jmix.bpmui.model;

import io.jmix.core.entity.annotation.JmixGeneratedValue;
import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;

import java.util.UUID;

import javax.persistence.Id;

/**
 * Process variable enum value.
 */
@JmixEntity(name = "bpm_ProcessVariableEnumValueModel")
public class ProcessVariableEnumValueModel {

    @Id
    @JmixGeneratedValue
    @JmixProperty(mandatory = true)
    protected UUID id;

    /**
     * Neither caption nor value is checked for null or uniqueness here.
     */
    @JmixProperty
    protected String caption;

    @JmixProperty
    protected String value;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
