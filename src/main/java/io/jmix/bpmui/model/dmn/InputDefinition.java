/*
 * Declares no members; every property comes from ColumnDefinition under its own entity name.
 */
package io.jmix.bpmui.model.dmn;

import io.jmix.core.metamodel.annotation.JmixEntity;

@JmixEntity(name = "bpm_InputDefinition")
public class InputDefinition extends ColumnDefinition {
}
