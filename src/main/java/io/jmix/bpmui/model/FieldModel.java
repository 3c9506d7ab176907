/*
 * Holds one injected field entry as a plain entity: a generated UUID key and four string
 * properties, name, string, stringValue and expression. Its setters only assign, so unlike
 * FormFieldModel no change listeners fire when a value is replaced.
 */
package io.jmix.bpmui.model;

import io.jmix.core.entity.annotation.JmixGeneratedValue;
import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;

import java.util.UUID;

import javax.persistence.Id;

/**
 * Field injected into a delegate.
 */
@JmixEntity(name = "bpm_FieldModel")
public class FieldModel {

    /**
     * Marked mandatory and generated, but nothing in this class assigns it, so it stays null until
     * the framework or setId sets it.
     */
    @Id
    @JmixGeneratedValue
    @JmixProperty(mandatory = true)
    protected UUID id;

    @JmixProperty
    protected String name;

    @JmixProperty
    protected String string;

    /**
     * string and stringValue are kept as two separate properties; no code here links one to the
     * other.
     */
    @JmixProperty
    protected String stringValue;

    @JmixProperty
    protected String expression;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
