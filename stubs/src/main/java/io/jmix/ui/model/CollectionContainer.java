// Part of the host stand-in.
package io.jmix.ui.model;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/** Holds a list of items; its item is the current (selected) one. */
public class CollectionContainer<E> extends InstanceContainer<E> {
    /**
     * setItem is inherited here without any check, so the current item need not be in this list;
     * Jmix's collection container throws IllegalArgumentException for an item it does not contain.
     */
    protected final List<E> items = new ArrayList<>();
    protected final List<Consumer<CollectionChangeEvent<E>>> collectionChangeListeners = new ArrayList<>();
    private final List<E> mutableItems = new AbstractList<>() {
        @Override
        public E get(int index) {
            return items.get(index);
        }

        @Override
        public int size() {
            return items.size();
        }

        @Override
        public E set(int index, E element) {
            E prev = items.set(index, element);
            if (item == prev) {
                setItem(element);
            }
            fireCollectionChange(CollectionChangeType.SET_ITEM, List.of(element));
            return prev;
        }

        @Override
        public void add(int index, E element) {
            items.add(index, element);
            fireCollectionChange(CollectionChangeType.ADD_ITEMS, List.of(element));
        }

        @Override
        public E remove(int index) {
            E removed = items.remove(index);
            if (item == removed) {
                setItem(null);
            }
            fireCollectionChange(CollectionChangeType.REMOVE_ITEMS, List.of(removed));
            return removed;
        }
    };

    public CollectionContainer(Class<E> entityClass) {
        super(entityClass);
    }

    public List<E> getItems() {
        return Collections.unmodifiableList(items);
    }

    /** The items as a list whose changes are told to the listeners. */
    public List<E> getMutableItems() {
        return mutableItems;
    }

    public void setItems(Collection<E> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        if (item != null && !this.items.contains(item)) {
            setItem(null);
        }
        fireCollectionChange(CollectionChangeType.REFRESH, this.items);
    }

    /** Puts the item in place of an equal one, or adds it. */
    public void replaceItem(E entity) {
        int index = items.indexOf(entity);
        if (index < 0) {
            mutableItems.add(entity);
        } else {
            mutableItems.set(index, entity);
        }
    }

    public void addCollectionChangeListener(Consumer<CollectionChangeEvent<E>> listener) {
        collectionChangeListeners.add(listener);
    }

    protected void fireCollectionChange(CollectionChangeType type, Collection<? extends E> changes) {
        CollectionChangeEvent<E> event = new CollectionChangeEvent<>(type, changes);
        new ArrayList<>(collectionChangeListeners).forEach(l -> l.accept(event));
    }

    public static class CollectionChangeEvent<T> {
        private final CollectionChangeType changeType;
        private final Collection<? extends T> changes;

        public CollectionChangeEvent(CollectionChangeType changeType, Collection<? extends T> changes) {
            this.changeType = changeType;
            this.changes = changes;
        }

        public CollectionChangeType getChangeType() {
            return changeType;
        }

        public Collection<? extends T> getChanges() {
            return changes;
        }
    }
}
