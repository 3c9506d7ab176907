/*
 * Stores a start event's identifiers, name, documentation, a nested form model, a list of declared
 * process variables and execution listeners as a Jmix entity keyed by a string id. Its accessors
 * assign fields directly, with no property-change listeners and no validation.
 */
package io.jmix.bpmui.model;

import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Id;

/**
 * Non-persistent entity describing a BPMN start event for the UI: its form and the process
 * variables it declares.
 */
@JmixEntity(name = "bpm_StartEventModel")
public class StartEventModel implements HasFormData, HasExecutionListeners {

    @Id
    @JmixProperty(mandatory = true)
    protected String id;

    /**
     * Mandatory in the metadata, but setBusinessId accepts null; nothing in this class enforces
     * the requirement.
     */
    @JmixProperty(mandatory = true)
    protected String businessId;

    @JmixProperty
    protected String name;

    @JmixProperty
    protected String documentation;

    /**
     * Null until setFormData is called; the HasFormData getter hands back this same object, not a
     * copy.
     */
    @JmixProperty
    protected FormDataModel formData;

    /**
     * Starts as an empty list, so a new instance returns a non-null list. executionListeners
     * below, by contrast, starts null.
     */
    @JmixProperty
    protected List<ProcessVariableModel> processVariables = new ArrayList<>();

    @JmixProperty
    protected List<ExecutionListenerModel> executionListeners;

    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    public String getDocumentation() {
        return documentation;
    }

    public void setDocumentation(String documentation) {
        this.documentation = documentation;
    }

    @Override
    public FormDataModel getFormData() {
        return formData;
    }

    @Override
    public void setFormData(FormDataModel formData) {
        this.formData = formData;
    }

    public List<ProcessVariableModel> getProcessVariables() {
        return processVariables;
    }

    /**
     * Stores the given list reference without copying, so later changes to the caller's list show
     * through getProcessVariables; passing null replaces the empty default.
     */
    public void setProcessVariables(List<ProcessVariableModel> processVariables) {
        this.processVariables = processVariables;
    }

    @Override
    public List<ExecutionListenerModel> getExecutionListeners() {
        return executionListeners;
    }

    @Override
    public void setExecutionListeners(List<ExecutionListenerModel> executionListeners) {
        this.executionListeners = executionListeners;
    }
}
