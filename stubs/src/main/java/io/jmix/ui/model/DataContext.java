// Part of the host stand-in.
package io.jmix.ui.model;

import io.jmix.core.DataManager;
import io.jmix.core.Metadata;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The instances a screen works on and their changes; commit saves them or merges them into the parent. A context
 * with a parent edits copies of the instances it is given; its commit hands their values to the originals.
 */
public class DataContext {
    private final Metadata metadata;
    private final DataManager dataManager;
    private final List<Object> instances = new ArrayList<>();
    private final Set<Object> created = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<Object> changed = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<Object> removed = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Map<Object, Object> originals = new IdentityHashMap<>();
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

    /**
     * Returns the tracked instance equal to the given one, taking the given one's values; tracks it if none, or
     * with a parent a copy of it.
     */
    public <T> T merge(T entity) {
        int index = instances.indexOf(entity);
        if (index < 0) {
            // Without a parent this stub tracks the given instance itself, while Jmix registers a
            // copy and returns that.
            T tracked = parent == null ? entity : copy(entity);
            instances.add(tracked);
            return tracked;
        }
        @SuppressWarnings("unchecked")
        T tracked = (T) instances.get(index);
        if (tracked != entity) {
            BeanUtils.copyProperties(entity, tracked);
            changed.add(tracked);
        }
        return tracked;
    }

    /** A copy with the entity's values and lists of its own, so that editing it leaves the entity as it was. */
    @SuppressWarnings("unchecked")
    private <T> T copy(T entity) {
        T copy = (T) BeanUtils.instantiateClass(entity.getClass());
        BeanWrapper source = PropertyAccessorFactory.forBeanPropertyAccess(entity);
        BeanWrapper target = PropertyAccessorFactory.forBeanPropertyAccess(copy);
        for (PropertyDescriptor property : source.getPropertyDescriptors()) {
            if (source.isReadableProperty(property.getName()) && target.isWritableProperty(property.getName())) {
                Object value = source.getPropertyValue(property.getName());
                target.setPropertyValue(property.getName(), value instanceof List ? new ArrayList<>((List<?>) value) : value);
            }
        }
        originals.put(copy, entity);
        return copy;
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
        if (!instances.contains(entity)) {
            instances.add(entity);
        }
        Object tracked = merge(entity);
        created.add(tracked);
        changed.add(tracked);
    }

    public void setParent(DataContext parent) {
        this.parent = parent;
    }

    public void commit() {
        originals.forEach(BeanUtils::copyProperties);
        for (Object entity : changed) {
            if (parent != null) {
                parent.setModified(originals.getOrDefault(entity, entity));
            } else if (isStored(entity)) {
                dataManager.save(entity);
            }
        }
        for (Object entity : removed) {
            if (parent != null) {
                parent.remove(originals.getOrDefault(entity, entity));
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
