// Part of the host stand-in.
package io.jmix.ui.component;

import org.springframework.core.ParameterizedTypeReference;

import java.math.BigDecimal;

public interface TextField<V> extends TextInputField<V> {
    String NAME = "textField";
    ParameterizedTypeReference<TextField<String>> TYPE_STRING = new ParameterizedTypeReference<>() {
    };
    ParameterizedTypeReference<TextField<Integer>> TYPE_INTEGER = new ParameterizedTypeReference<>() {
    };
    ParameterizedTypeReference<TextField<Long>> TYPE_LONG = new ParameterizedTypeReference<>() {
    };
    ParameterizedTypeReference<TextField<Double>> TYPE_DOUBLE = new ParameterizedTypeReference<>() {
    };
    ParameterizedTypeReference<TextField<BigDecimal>> TYPE_BIGDECIMAL = new ParameterizedTypeReference<>() {
    };

    void setInputPrompt(String inputPrompt);
}
