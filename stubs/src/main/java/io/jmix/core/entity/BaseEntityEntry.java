// Part of the host stand-in.
package io.jmix.core.entity;

import io.jmix.core.Entity;
import io.jmix.core.EntityEntry;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseEntityEntry implements EntityEntry {
    protected Entity source;
    protected List<EntityPropertyChangeListener> propertyChangeListeners = new ArrayList<>();

    public BaseEntityEntry(Entity source) {
        this.source = source;
    }

    public Entity getSource() {
        return source;
    }

    @Override
    public void addPropertyChangeListener(EntityPropertyChangeListener listener) {
        if (!propertyChangeListeners.contains(listener)) {
            propertyChangeListeners.add(listener);
        }
    }

    @Override
    public void removePropertyChangeListener(EntityPropertyChangeListener listener) {
        propertyChangeListeners.remove(listener);
    }

    public List<EntityPropertyChangeListener> getPropertyChangeListeners() {
        return propertyChangeListeners;
    }

    public void copy(EntityEntry entry) {
        if (entry instanceof BaseEntityEntry) {
            propertyChangeListeners = new ArrayList<>(((BaseEntityEntry) entry).propertyChangeListeners);
        }
    }
}
