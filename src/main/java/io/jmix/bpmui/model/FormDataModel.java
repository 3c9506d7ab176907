/*
 * Describes the form behind a start event or user task: which FormType it uses, a screen id and
 * open mode, and ordered lists of FormFieldModel fields and FormOutcomeModel outcomes. The lists
 * start empty. The setters replace references directly and notify no listeners.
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
 * Form data of a start event or user task.
 */
@JmixEntity(name = "bpm_FormDataModel")
public class FormDataModel {

    @Id
    @JmixGeneratedValue
    @JmixProperty(mandatory = true)
    protected UUID id;

    /**
     * Holds one of the four FormType constants or null; nothing here gives it a default.
     */
    @JmixProperty
    protected FormType type;

    @JmixProperty
    protected String screenId;

    @JmixProperty
    protected String openMode;

    /**
     * Initialized to an empty list so getFields never returns null on a fresh instance; a later
     * setFields(null) removes that guarantee.
     */
    @JmixProperty
    protected List<FormFieldModel> fields = new ArrayList<>();

    @JmixProperty
    protected List<FormOutcomeModel> outcomes = new ArrayList<>();

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public FormType getType() {
        return type;
    }

    public void setType(FormType type) {
        this.type = type;
    }

    public String getScreenId() {
        return screenId;
    }

    public void setScreenId(String screenId) {
        this.screenId = screenId;
    }

    public String getOpenMode() {
        return openMode;
    }

    public void setOpenMode(String openMode) {
        this.openMode = openMode;
    }

    public List<FormFieldModel> getFields() {
        return fields;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getFields; the same holds for setOutcomes.
     */
    public void setFields(List<FormFieldModel> fields) {
        this.fields = fields;
    }

    public List<FormOutcomeModel> getOutcomes() {
        return outcomes;
    }

    public void setOutcomes(List<FormOutcomeModel> outcomes) {
        this.outcomes = outcomes;
    }
}
