/*
 * Stores an embedded subprocess's id, business id, name, documentation and execution listeners as
 * a Jmix entity keyed by a string id. Its plain accessors only read and assign fields and fire no
 * listeners.
 */
package io.jmix.bpmui.model;

import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;

import java.util.List;

import javax.persistence.Id;

/**
 * An embedded subprocess.
 */
@JmixEntity(name = "bpm_SubProcessModel")
public class SubProcessModel implements HasBusinessId, HasExecutionListeners {

    @Id
    @JmixProperty(mandatory = true)
    protected String id;

    /**
     * Unlike in SequenceFlowModel, ServiceTaskModel and StartEventModel, this businessId is not
     * marked mandatory, so both the metadata and the setter accept null.
     */
    @JmixProperty
    protected String businessId;

    @JmixProperty
    protected String name;

    @JmixProperty
    protected String documentation;

    /**
     * No initialiser, so the list is null on a new instance and callers must set one before adding
     * listeners.
     */
    @JmixProperty
    protected List<ExecutionListenerModel> executionListeners;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBusinessId() {
        return businessId;
    }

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

    public List<ExecutionListenerModel> getExecutionListeners() {
        return executionListeners;
    }

    /**
     * Keeps the exact list object passed in, so later edits to it by the caller also change this
     * subprocess's listeners.
     */
    public void setExecutionListeners(List<ExecutionListenerModel> executionListeners) {
        this.executionListeners = executionListeners;
    }
}
