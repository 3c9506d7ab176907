// Part of the host stand-in.
package io.jmix.ui.component;

import io.jmix.ui.model.InstanceContainer;

/** An input component; bound to a container's property, it shows and writes that property. */
public interface Field<V> extends Component, HasValue<V> {
    boolean isEditable();

    void setEditable(boolean editable);

    boolean isRequired();

    void setRequired(boolean required);

    boolean isEmpty();

    void clear();

    void setValueSource(InstanceContainer<?> container, String property);
}
