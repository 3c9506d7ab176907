// Part of the host stand-in.
package io.jmix.ui.widget;

import com.vaadin.ui.CssLayout;

/** A CSS layout whose children are laid out by style; it holds them as Vaadin's CssLayout does. */
public class JmixCssActionsLayout extends CssLayout {
}
