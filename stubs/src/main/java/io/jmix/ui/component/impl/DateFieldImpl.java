// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.component.DateField;

public class DateFieldImpl<V> extends AbstractField<V> implements DateField<V> {
    /**
     * Resolution is ignored in this stub; Jmix uses it to set the precision shown.
     */
    @Override
    public void setResolution(Resolution resolution) {
    }
}
