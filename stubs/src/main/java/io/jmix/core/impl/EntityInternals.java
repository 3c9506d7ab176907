// Part of the host stand-in.
package io.jmix.core.impl;

import io.jmix.core.Entity;
import io.jmix.core.EntityEntry;
import io.jmix.core.entity.BaseEntityEntry;
import io.jmix.core.entity.EntityPropertyChangeEvent;
import io.jmix.core.entity.EntityPropertyChangeListener;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Objects;

public final class EntityInternals {
    private EntityInternals() {
    }

    public static void fireListeners(Entity entity, String property, Object prevValue, Object value) {
        EntityEntry entry = entity.__getEntityEntry();
        if (Objects.equals(prevValue, value) || !(entry instanceof BaseEntityEntry)) {
            return;
        }
        EntityPropertyChangeEvent event = new EntityPropertyChangeEvent(property, prevValue, value);
        for (EntityPropertyChangeListener listener : new ArrayList<>(((BaseEntityEntry) entry).getPropertyChangeListeners())) {
            listener.propertyChanged(event);
        }
    }

    public static boolean equals(Entity entity, Object o) {
        if (entity == o) {
            return true;
        }
        if (o == null || entity.getClass() != o.getClass()) {
            return false;
        }
        Object id = entity.__getEntityEntry().getEntityId();
        return id != null && id != entity && id.equals(((Entity) o).__getEntityEntry().getEntityId());
    }

    public static int hashCode(Entity entity) {
        Object id = entity.__getEntityEntry().getEntityId();
        return id == null || id == entity ? System.identityHashCode(entity) : id.hashCode();
    }

    public static String toString(Entity entity) {
        Object id = entity.__getEntityEntry().getEntityId();
        return entity.getClass().getName() + "-" + (id == null || id == entity ? "?" : id);
    }

    // Nothing to prepare around serialization: an entity's entry is transient and rebuilt on first access.
    public static void beforeWriteObject(Entity entity, ObjectOutputStream stream, String idProperty) {
    }

    public static void beforeReadObject(Entity entity, ObjectInputStream stream, String idProperty) {
    }
}
