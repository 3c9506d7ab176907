/*
 * Holds a participant's String key, business id, name, documentation and event listener list, and
 * meets HasBusinessId through a plain getter and setter. Setters only assign and fire no change
 * listeners.
 */
package io.jmix.bpmui.model;

import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;

import java.util.List;

import javax.persistence.Id;

/**
 * A pool of a collaboration diagram.
 */
@JmixEntity(name = "bpm_ParticipantModel")
public class ParticipantModel implements HasBusinessId {

    /**
     * Carries no generated-value marker and nothing here assigns it, so it stays null until setId.
     */
    @Id
    @JmixProperty(mandatory = true)
    protected String id;

    @JmixProperty
    protected String businessId;

    @JmixProperty
    protected String name;

    @JmixProperty
    protected String documentation;

    /**
     * The event listeners of the pool's process.
     */
    @JmixProperty
    protected List<EventListenerModel> eventListeners;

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

    /**
     * The list has no initializer, so this returns null until setEventListeners is called; the
     * setter keeps the caller's list itself.
     */
    public List<EventListenerModel> getEventListeners() {
        return eventListeners;
    }

    public void setEventListeners(List<EventListenerModel> eventListeners) {
        this.eventListeners = eventListeners;
    }
}
