// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.component.LinkButton;

public class LinkButtonImpl extends ButtonImpl implements LinkButton {
}
