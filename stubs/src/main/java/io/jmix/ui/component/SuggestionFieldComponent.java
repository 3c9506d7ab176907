// Part of the host stand-in.
package io.jmix.ui.component;

import java.util.List;
import java.util.Map;

/** A field that offers the suggestions its search executor finds for what a user types. */
public interface SuggestionFieldComponent<V> extends Field<V>, HasEnterPressHandler {
    void setSearchExecutor(SearchExecutor<V> searchExecutor);

    /** What a user typing the text is offered. */
    List<V> search(String text);

    interface SearchExecutor<E> {
        List<E> search(String searchString, Map<String, Object> searchParams);
    }
}
