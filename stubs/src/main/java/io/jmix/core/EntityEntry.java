// Part of the host stand-in.
package io.jmix.core;

import io.jmix.core.entity.EntityPropertyChangeListener;

public interface EntityEntry {
    Object getEntityId();

    void setEntityId(Object id);

    void addPropertyChangeListener(EntityPropertyChangeListener listener);

    void removePropertyChangeListener(EntityPropertyChangeListener listener);
}
