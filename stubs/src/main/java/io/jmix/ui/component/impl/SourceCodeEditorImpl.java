// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.component.SourceCodeEditor;

public class SourceCodeEditorImpl extends AbstractField<String> implements SourceCodeEditor {
}
