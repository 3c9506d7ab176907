/*
 * Wraps a single signalRef string under a mandatory string id as a Jmix entity; its accessors only
 * read and assign, with no listeners and no checks.
 */
package io.jmix.bpmui.model;

import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;

import javax.persistence.Id;

/**
 * A wrapper holding the signalRef string that events point to.
 */
@JmixEntity(name = "bpm_SignalRefModel")
public class SignalRefModel {

    @Id
    @JmixProperty(mandatory = true)
    protected String id;

    /**
     * Optional in the metadata, unlike id, so it may be null.
     */
    @JmixProperty
    protected String signalRef;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSignalRef() {
        return signalRef;
    }

    public void setSignalRef(String signalRef) {
        this.signalRef = signalRef;
    }
}
