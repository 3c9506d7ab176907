/*
 * One outcome a form offers, with a business id, caption and icon name, keyed by a generated UUID;
 * FormDataModel keeps these in its outcomes list. Setters only assign.
 */
package io.jmix.bpmui.model;

import io.jmix.core.entity.annotation.JmixGeneratedValue;
import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;

import java.util.UUID;

import javax.persistence.Id;

/**
 * Form outcome.
 */
@JmixEntity(name = "bpm_FormOutcomeModel")
public class FormOutcomeModel {

    @Id
    @JmixGeneratedValue
    @JmixProperty(mandatory = true)
    protected UUID id;

    /**
     * A string separate from the UUID key; nothing here checks that it is set or unique among a
     * form's outcomes.
     */
    @JmixProperty
    protected String businessId;

    @JmixProperty
    protected String caption;

    @JmixProperty
    protected String icon;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
