// Part of the host stand-in.
package io.jmix.ui.model;

import io.jmix.core.Entity;
import io.jmix.core.entity.EntityPropertyChangeListener;
import org.springframework.beans.PropertyAccessorFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Holds one item (any Java bean) and tells its listeners of item and item property changes. */
public class InstanceContainer<E> {
    protected final Class<E> entityClass;
    protected E item;
    protected final List<Consumer<ItemChangeEvent<E>>> itemChangeListeners = new ArrayList<>();
    protected final List<Consumer<ItemPropertyChangeEvent<E>>> propertyChangeListeners = new ArrayList<>();
    private final EntityPropertyChangeListener entityListener =
            e -> firePropertyChange(e.getProperty(), e.getPrevValue(), e.getValue());
    private int propertyEvents;
    private DataContext dataContext;

    public InstanceContainer(Class<E> entityClass) {
        this.entityClass = entityClass;
    }

    public Class<E> getEntityClass() {
        return entityClass;
    }

    /** The DataContext of the screen the container belongs to. */
    public DataContext getDataContext() {
        return dataContext;
    }

    public void setDataContext(DataContext dataContext) {
        this.dataContext = dataContext;
    }

    public E getItem() {
        if (item == null) {
            throw new IllegalStateException("The container of " + entityClass.getSimpleName() + " has no item");
        }
        return item;
    }

    public E getItemOrNull() {
        return item;
    }

    public void setItem(E item) {
        if (this.item instanceof Entity) {
            ((Entity) this.item).__getEntityEntry().removePropertyChangeListener(entityListener);
        }
        this.item = item;
        if (item instanceof Entity) {
            ((Entity) item).__getEntityEntry().addPropertyChangeListener(entityListener);
        }
        ItemChangeEvent<E> event = new ItemChangeEvent<>();
        new ArrayList<>(itemChangeListeners).forEach(l -> l.accept(event));
    }

    /** Writes a property of the item; fires the change itself when the item's setter does not. */
    public void setItemProperty(String property, Object value) {
        var wrapper = PropertyAccessorFactory.forBeanPropertyAccess(getItem());
        Object prev = wrapper.getPropertyValue(property);
        int before = propertyEvents;
        wrapper.setPropertyValue(property, value);
        if (before == propertyEvents) {
            firePropertyChange(property, prev, value);
        }
    }

    protected void firePropertyChange(String property, Object prev, Object value) {
        propertyEvents++;
        ItemPropertyChangeEvent<E> event = new ItemPropertyChangeEvent<>(item, property, prev, value);
        new ArrayList<>(propertyChangeListeners).forEach(l -> l.accept(event));
    }

    public void addItemChangeListener(Consumer<ItemChangeEvent<E>> listener) {
        itemChangeListeners.add(listener);
    }

    public void addItemPropertyChangeListener(Consumer<ItemPropertyChangeEvent<E>> listener) {
        propertyChangeListeners.add(listener);
    }

    /**
     * Carries nothing, so listeners cannot read the old or new item; Jmix's ItemChangeEvent gives
     * both, through getPrevItem and getItem.
     */
    public static class ItemChangeEvent<T> {
    }

    public static class ItemPropertyChangeEvent<T> {
        private final T item;
        private final String property;
        private final Object prevValue;
        private final Object value;

        public ItemPropertyChangeEvent(T item, String property, Object prevValue, Object value) {
            this.item = item;
            this.property = property;
            this.prevValue = prevValue;
            this.value = value;
        }

        public T getItem() {
            return item;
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
}
