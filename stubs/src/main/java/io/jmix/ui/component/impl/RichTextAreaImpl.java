// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.component.RichTextArea;

public class RichTextAreaImpl extends AbstractField<String> implements RichTextArea {
}
