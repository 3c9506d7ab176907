// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.component.CheckBox;

public class CheckBoxImpl extends AbstractField<Boolean> implements CheckBox {
}
