// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.component.HBoxLayout;

public class HBoxLayoutImpl extends AbstractContainer implements HBoxLayout {
    public HBoxLayoutImpl() {
        component = new com.vaadin.ui.HorizontalLayout();
    }
}
