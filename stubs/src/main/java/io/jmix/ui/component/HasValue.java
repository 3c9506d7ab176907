// Part of the host stand-in.
package io.jmix.ui.component;

import java.util.EventObject;
import java.util.function.Consumer;

/** A component with a value, telling its listeners of value changes. */
public interface HasValue<V> {
    V getValue();

    void setValue(V value);

    void addValueChangeListener(Consumer<ValueChangeEvent<V>> listener);

    class ValueChangeEvent<V> extends EventObject {
        private final V prevValue;
        private final V value;

        public ValueChangeEvent(HasValue<V> source, V prevValue, V value) {
            super(source);
            this.prevValue = prevValue;
            this.value = value;
        }

        public V getPrevValue() {
            return prevValue;
        }

        public V getValue() {
            return value;
        }
    }
}
