// Part of the host stand-in.
package io.jmix.core.entity;

public interface EntityPropertyChangeListener {
    void propertyChanged(EntityPropertyChangeEvent event);
}
