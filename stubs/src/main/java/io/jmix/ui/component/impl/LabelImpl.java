// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.component.Label;

public class LabelImpl<V> extends AbstractField<V> implements Label<V> {
}
