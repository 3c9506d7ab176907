// Part of the host stand-in.
package io.jmix.ui.model;

import org.springframework.beans.PropertyAccessorFactory;

/** The value of a reference property of its master container's item. */
public class InstancePropertyContainer<E> extends InstanceContainer<E> {
    @SuppressWarnings("unchecked")
    public InstancePropertyContainer(Class<E> entityClass, InstanceContainer<?> master, String property) {
        super(entityClass);
        Runnable load = () -> {
            Object item = master.getItemOrNull();
            E value = item == null ? null : (E) PropertyAccessorFactory.forBeanPropertyAccess(item).getPropertyValue(property);
            if (value != this.item) {
                setItem(value);
            }
        };
        master.addItemChangeListener(e -> load.run());
        master.addItemPropertyChangeListener(e -> {
            if (e.getProperty().equals(property)) {
                load.run();
            }
        });
        load.run();
    }
}
