// Part of the host stand-in.
package io.jmix.ui.component;

public interface HBoxLayout extends BoxLayout {
    String NAME = "hbox";
}
