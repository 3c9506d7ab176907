// Part of the host stand-in.
package io.jmix.ui.component;

import io.jmix.ui.component.data.Options;
import org.springframework.core.ParameterizedTypeReference;

import java.util.List;
import java.util.Map;

/** A field whose value is picked from its options. */
public interface ComboBox<V> extends Field<V>, HasEnterPressHandler {
    ParameterizedTypeReference<ComboBox<String>> TYPE_STRING = new ParameterizedTypeReference<>() {
    };

    Options<V> getOptions();

    void setOptions(Options<V> options);

    void setOptionsList(List<V> options);

    /** Options by caption. */
    void setOptionsMap(Map<String, V> options);

    void setOptionsEnum(Class<V> enumClass);
}
