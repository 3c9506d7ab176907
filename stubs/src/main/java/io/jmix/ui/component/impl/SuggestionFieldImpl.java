// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.component.SuggestionField;

import java.util.List;
import java.util.Map;

public class SuggestionFieldImpl<V> extends AbstractField<V> implements SuggestionField<V> {
    private SearchExecutor<V> searchExecutor;

    @Override
    public void setSearchExecutor(SearchExecutor<V> searchExecutor) {
        this.searchExecutor = searchExecutor;
    }

    @Override
    public List<V> search(String text) {
        return searchExecutor == null ? List.of() : searchExecutor.search(text, Map.of());
    }
}
