// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.component.TextField;

public class TextFieldImpl<V> extends AbstractField<V> implements TextField<V> {
    private String inputPrompt;

    @Override
    public void setInputPrompt(String inputPrompt) {
        this.inputPrompt = inputPrompt;
    }
}
