// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.component.GroupBoxLayout;

public class GroupBoxLayoutImpl extends AbstractContainer implements GroupBoxLayout {
}
