// Part of the host stand-in.
package io.jmix.ui.model;

import org.springframework.beans.PropertyAccessorFactory;

import java.util.ArrayList;
import java.util.Collection;

/** The items of a collection property of its master container's item; changes are written back to it. */
public class CollectionPropertyContainer<E> extends CollectionContainer<E> {
    private final InstanceContainer<?> master;
    private final String property;
    private boolean loading;

    @SuppressWarnings("unchecked")
    public CollectionPropertyContainer(Class<E> entityClass, InstanceContainer<?> master, String property) {
        super(entityClass);
        this.master = master;
        this.property = property;
        master.addItemChangeListener(e -> load());
        master.addItemPropertyChangeListener(e -> {
            if (e.getProperty().equals(property) && !loading) {
                load();
            }
        });
        addCollectionChangeListener(e -> {
            if (!loading && master.getItemOrNull() != null) {
                loading = true;
                try {
                    PropertyAccessorFactory.forBeanPropertyAccess(master.getItem()).setPropertyValue(property, new ArrayList<>(items));
                } finally {
                    loading = false;
                }
            }
        });
        load();
    }

    @SuppressWarnings("unchecked")
    private void load() {
        Object item = master.getItemOrNull();
        loading = true;
        try {
            setItems(item == null ? null : (Collection<E>) PropertyAccessorFactory.forBeanPropertyAccess(item).getPropertyValue(property));
        } finally {
            loading = false;
        }
    }
}
