/*
 * Describes an event that points to a signal, as a Jmix entity with a string id, business id and
 * name. The signal is held through a nested SignalRefModel. Its setters assign fields directly and
 * fire no property-change listeners.
 */
package io.jmix.bpmui.model;

import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;

import javax.persistence.Id;

/**
 * An event with a signal event definition.
 */
@JmixEntity(name = "bpm_SignalEventModel")
public class SignalEventModel implements HasSignalRefModel {

    @Id
    @JmixProperty(mandatory = true)
    protected String id;

    @JmixProperty
    protected String businessId;

    @JmixProperty
    protected String name;

    /**
     * The signal string sits one level down, so reading it means calling
     * getSignalRefModel().getSignalRef(); that throws NullPointerException while this field is
     * unset.
     */
    @JmixProperty
    protected SignalRefModel signalRefModel;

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

    public SignalRefModel getSignalRefModel() {
        return signalRefModel;
    }

    public void setSignalRefModel(SignalRefModel signalRefModel) {
        this.signalRefModel = signalRefModel;
    }
}
