// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.component.TextField;
import io.jmix.ui.component.TextInputField;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class TextFieldImpl<V> extends AbstractField<V> implements TextField<V> {
    private final List<Consumer<TextInputField.EnterPressEvent>> enterPressListeners = new ArrayList<>();

    /**
     * Ignores the prompt; Jmix shows it as placeholder text while the field is empty.
     */
    @Override
    public void setInputPrompt(String inputPrompt) {
    }

    @Override
    public void addEnterPressListener(Consumer<TextInputField.EnterPressEvent> listener) {
        enterPressListeners.add(listener);
    }

    /** A user's Enter in the field after typing the given text. */
    @Override
    @SuppressWarnings("unchecked")
    public void pressEnter(String text) {
        setValue((V) text);
        enterPressListeners.forEach(l -> l.accept(new TextInputField.EnterPressEvent((TextInputField<String>) this)));
    }
}
