/*
 * A named value attached to a form field, with a system flag; FormFieldModel.getPropertiesMap
 * reads name and value from these into a lookup. Setters only assign.
 */
package io.jmix.bpmui.model;

import io.jmix.core.entity.annotation.JmixGeneratedValue;
import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;

import java.util.UUID;

import javax.persistence.Id;

/**
 * Form field property.
 */
@JmixEntity(name = "bpm_FormFieldPropertyModel")
public class FormFieldPropertyModel {

    @Id
    @JmixGeneratedValue
    @JmixProperty(mandatory = true)
    protected UUID id;

    @JmixProperty
    protected String name;

    @JmixProperty
    protected String value;

    /**
     * Boolean wrapper, so null is possible alongside true and false; nothing in this class gives
     * it a default.
     */
    @JmixProperty
    protected Boolean system;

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

    public Boolean getSystem() {
        return system;
    }

    public void setSystem(Boolean system) {
        this.system = system;
    }
}
