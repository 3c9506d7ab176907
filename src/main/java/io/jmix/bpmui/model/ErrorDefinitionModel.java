/*
 * Holds one error definition: a UUID id marked @JmixGeneratedValue, a mandatory businessId, a name
 * and an error code. Its setters assign fields directly and fire no change listeners.
 */
package io.jmix.bpmui.model;

import io.jmix.core.entity.annotation.JmixGeneratedValue;
import io.jmix.core.metamodel.annotation.DependsOnProperties;
import io.jmix.core.metamodel.annotation.InstanceName;
import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;

import java.util.UUID;

import javax.persistence.Id;

/**
 * Error definition model.
 */
@JmixEntity(name = "bpm_ErrorDefinitionModel")
public class ErrorDefinitionModel implements HasBusinessId {

    @Id
    @JmixGeneratedValue
    @JmixProperty(mandatory = true)
    protected UUID id;

    @JmixProperty(mandatory = true)
    protected String businessId;

    @JmixProperty
    protected String name;

    /**
     * Kept as a free-form string; nothing here checks its format or uniqueness.
     */
    @JmixProperty
    protected String errorCode;

    /**
     * Builds "name (businessId)", e.g. name "Timeout" with businessId "err1" gives "Timeout
     * (err1)"; a missing name shows as "null".
     */
    @InstanceName
    @DependsOnProperties({"name", "businessId"})
    public String getInstanceName() {
        return String.format("%s (%s)", getName(), getBusinessId());
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    @Override
    public String getBusinessId() {
        return businessId;
    }

    @Override
    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
