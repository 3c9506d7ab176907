// Part of the host stand-in.
package io.jmix.ui.component;

import org.springframework.core.ParameterizedTypeReference;

public interface Label<V> extends Component, HasValue<V> {
    ParameterizedTypeReference<Label<String>> TYPE_DEFAULT = new ParameterizedTypeReference<>() {
    };
}
