// Part of the host stand-in.
package io.jmix.ui.model;

import io.jmix.core.DataManager;
import io.jmix.core.Metadata;
import org.springframework.beans.BeanUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/** The instances a screen works on and their changes; commit saves them or merges them into the parent. */
public class DataContext {
    private final Metadata metadata;
    private final DataManager dataManager;
    private final List<Object> instances = new ArrayList<>();
    private final Set<Object> created = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<Object> changed = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<Object> removed = Collections.newSetFromMap(new IdentityHashMap<>());
    private DataContext parent;

    public DataContext(Metadata metadata, DataManager dataManager) {
        this.metadata = metadata;
        this.dataManager = dataManager;
    }

    public <T> T create(Class<T> entityClass) {
        T entity = metadata.create(entityClass);
        setNew(entity);
        return entity;
    }

    /** Returns the tracked instance equal to the given one, taking the given one's values; tracks it if none. */
    public <T> T merge(T entity) {
        int index = instances.indexOf(entity);
        if (index < 0) {
            instances.add(entity);
            return entity;
        }
        @SuppressWarnings("unchecked")
        T tracked = (T) instances.get(index);
        if (tracked != entity) {
            BeanUtils.copyProperties(entity, tracked);
            changed.add(tracked);
        }
        return tracked;
    }

    public void remove(Object entity) {
        instances.remove(entity);
        changed.remove(entity);
        if (!created.remove(entity)) {
            removed.add(entity);
        }
    }

    public void setModified(Object entity) {
        changed.add(merge(entity));
    }

    /** Tracks an instance not stored yet: commit saves it, remove forgets it. */
    public void setNew(Object entity) {
        Object tracked = merge(entity);
        created.add(tracked);
        changed.add(tracked);
    }

    public void setParent(DataContext parent) {
        this.parent = parent;
    }

    public void commit() {
        for (Object entity : changed) {
            if (parent != null) {
                parent.setModified(entity);
            } else if (isStored(entity)) {
                dataManager.save(entity);
            }
        }
        for (Object entity : removed) {
            if (parent != null) {
                parent.remove(entity);
            } else if (isStored(entity)) {
                dataManager.remove(entity);
            }
        }
        created.clear();
        changed.clear();
        removed.clear();
    }

    /** Whether DataManager keeps instances of the entity's class. */
    public static boolean isStored(Object entity) {
        return entity.getClass().isAnnotationPresent(javax.persistence.Entity.class);
    }
}
