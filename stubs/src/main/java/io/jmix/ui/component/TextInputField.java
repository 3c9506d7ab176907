// Part of the host stand-in.
package io.jmix.ui.component;

import java.util.EventObject;
import java.util.function.Consumer;

/** A field a user types into and confirms with Enter. */
public interface TextInputField<V> extends Field<V> {
    void addEnterPressListener(Consumer<EnterPressEvent> listener);

    class EnterPressEvent extends EventObject {
        public EnterPressEvent(TextInputField<String> source) {
            super(source);
        }

        @Override
        @SuppressWarnings("unchecked")
        public TextInputField<String> getSource() {
            return (TextInputField<String>) super.getSource();
        }
    }
}
