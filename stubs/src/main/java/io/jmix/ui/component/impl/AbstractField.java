// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.component.Field;
import io.jmix.ui.component.HasEnterPressHandler;
import io.jmix.ui.model.InstanceContainer;
import org.springframework.beans.PropertyAccessorFactory;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/** A field's value and listeners, and its two-way binding to a container's property (text shown for bytes). */
public abstract class AbstractField<V> extends AbstractComponent<com.vaadin.ui.Component> implements Field<V> {
    private Consumer<HasEnterPressHandler.EnterPressEvent> enterPressHandler;
    private V value;
    private boolean editable = true;
    private boolean required;
    private final List<Consumer<ValueChangeEvent<V>>> listeners = new ArrayList<>();
    private InstanceContainer<?> container;
    private String property;
    private boolean reading;

    @Override
    public V getValue() {
        return value;
    }

    @Override
    public void setValue(V value) {
        if (Objects.equals(this.value, value)) {
            return;
        }
        V prev = this.value;
        this.value = value;
        if (container != null && !reading && container.getItemOrNull() != null) {
            Object modelValue = value instanceof String
                    && PropertyAccessorFactory.forBeanPropertyAccess(container.getItem()).getPropertyType(property) == byte[].class
                    ? ((String) value).getBytes(StandardCharsets.UTF_8) : value;
            container.setItemProperty(property, modelValue);
        }
        ValueChangeEvent<V> event = new ValueChangeEvent<>(this, prev, value);
        new ArrayList<>(listeners).forEach(l -> l.accept(event));
    }

    @Override
    public void addValueChangeListener(Consumer<ValueChangeEvent<V>> listener) {
        listeners.add(listener);
    }

    /**
     * Takes the container and property directly, where Jmix takes a ContainerValueSource; a later
     * call here leaves the earlier container's listeners in place rather than unbinding them.
     */
    @Override
    public void setValueSource(InstanceContainer<?> container, String property) {
        this.container = container;
        this.property = property;
        container.addItemChangeListener(e -> readProperty());
        container.addItemPropertyChangeListener(e -> {
            if (e.getProperty().equals(property)) {
                readProperty();
            }
        });
        readProperty();
    }

    @SuppressWarnings("unchecked")
    private void readProperty() {
        Object item = container.getItemOrNull();
        Object modelValue = item == null ? null : PropertyAccessorFactory.forBeanPropertyAccess(item).getPropertyValue(property);
        reading = true;
        try {
            setValue((V) (modelValue instanceof byte[] ? new String((byte[]) modelValue, StandardCharsets.UTF_8) : modelValue));
        } finally {
            reading = false;
        }
    }

    /** Whether the value is null, blank text or an empty collection. */
    @Override
    public boolean isEmpty() {
        return value == null || value instanceof String && ((String) value).isBlank()
                || value instanceof Collection && ((Collection<?>) value).isEmpty();
    }

    @Override
    public void clear() {
        setValue(null);
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    /**
     * Editable and required are only stored here; nothing in this stub blocks input or checks for
     * a missing required value.
     */
    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public void setRequired(boolean required) {
        this.required = required;
    }

    /** For the fields that take a typed text with Enter (HasEnterPressHandler). */
    public void setEnterPressHandler(Consumer<HasEnterPressHandler.EnterPressEvent> handler) {
        this.enterPressHandler = handler;
    }

    public void pressEnter(String text) {
        if (enterPressHandler != null) {
            enterPressHandler.accept(new HasEnterPressHandler.EnterPressEvent(text));
        }
    }
}
