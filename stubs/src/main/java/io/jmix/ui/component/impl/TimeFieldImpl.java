// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.component.TimeField;

public class TimeFieldImpl<V> extends AbstractField<V> implements TimeField<V> {
}
