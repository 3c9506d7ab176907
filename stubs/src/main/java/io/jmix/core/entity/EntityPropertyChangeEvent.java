// Part of the host stand-in.
package io.jmix.core.entity;

public class EntityPropertyChangeEvent {
    private final String property;
    private final Object prevValue;
    private final Object value;

    public EntityPropertyChangeEvent(String property, Object prevValue, Object value) {
        this.property = property;
        this.prevValue = prevValue;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public Object getPrevValue() {
        return prevValue;
    }

    public Object getValue() {
        return value;
    }
}
