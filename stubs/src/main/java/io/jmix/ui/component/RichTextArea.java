// Part of the host stand-in.
package io.jmix.ui.component;

public interface RichTextArea extends Field<String> {
}
