// Part of the host stand-in.
package io.jmix.ui.component;

public interface SuggestionField<V> extends SuggestionFieldComponent<V> {
}
