// Part of the host stand-in.
package io.jmix.ui.component;

public interface BoxLayout extends ComponentContainer {
    void expand(Component component);

    void setSpacing(boolean spacing);
}
