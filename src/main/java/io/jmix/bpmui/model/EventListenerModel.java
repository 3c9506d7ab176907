/*
 * Jmix entity for one event listener entry: a UUID id marked @JmixGeneratedValue plus events,
 * class name and entity type strings, all stored by plain setters that fire no change listeners.
 */
package io.jmix.bpmui.model;

import io.jmix.core.entity.annotation.JmixGeneratedValue;
import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;

import java.util.UUID;

import javax.persistence.Id;

/**
 * Event listener model; events is a comma-separated list.
 */
@JmixEntity(name = "bpm_EventListenerModel")
public class EventListenerModel {

    @Id
    @JmixGeneratedValue
    @JmixProperty(mandatory = true)
    protected UUID id;

    @JmixProperty
    protected String events;

    @JmixProperty
    protected String className;

    /**
     * Held as a plain string; no lookup or validation of the type happens here.
     */
    @JmixProperty
    protected String entityType;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getEvents() {
        return events;
    }

    /**
     * Nothing here splits or validates the list.
     */
    public void setEvents(String events) {
        this.events = events;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }
}
