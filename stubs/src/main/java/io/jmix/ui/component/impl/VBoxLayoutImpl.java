// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.component.VBoxLayout;

public class VBoxLayoutImpl extends AbstractContainer implements VBoxLayout {
    public VBoxLayoutImpl() {
        component = new com.vaadin.ui.VerticalLayout();
    }
}
