// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.component.ScrollBoxLayout;

public class ScrollBoxLayoutImpl extends AbstractContainer implements ScrollBoxLayout {
}
