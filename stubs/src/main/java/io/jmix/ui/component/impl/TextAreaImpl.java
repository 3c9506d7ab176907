// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.component.TextArea;

public class TextAreaImpl<V> extends AbstractField<V> implements TextArea<V> {
}
