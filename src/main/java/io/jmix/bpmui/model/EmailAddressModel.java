/*
 * Plain Jmix entity for one email address, keyed by a UUID marked @JmixGeneratedValue; unlike
 * several sibling models, its setters only assign fields and call no change listeners.
 */
package io.jmix.bpmui.model;

import io.jmix.core.entity.annotation.JmixGeneratedValue;
import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;

import java.util.UUID;

import javax.persistence.Id;

/**
 * Email address row.
 */
@JmixEntity(name = "bpm_EmailAddressModel")
public class EmailAddressModel {

    @Id
    @JmixGeneratedValue
    @JmixProperty(mandatory = true)
    protected UUID id;

    /**
     * Stored exactly as given; nothing here checks its format.
     */
    @JmixProperty
    protected String address;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
