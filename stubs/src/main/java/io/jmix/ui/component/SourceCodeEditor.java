// Part of the host stand-in.
package io.jmix.ui.component;

/** A text field for source code. */
public interface SourceCodeEditor extends Field<String> {
}
