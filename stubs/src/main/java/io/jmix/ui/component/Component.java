// Part of the host stand-in.
package io.jmix.ui.component;

/** A UI component: a plain object holding its state. */
public interface Component {
    String getId();

    void setId(String id);

    String getCaption();

    void setCaption(String caption);

    void setDescription(String description);

    boolean isVisible();

    void setVisible(boolean visible);

    void setEnabled(boolean enabled);

    void setWidth(String width);

    void setHeight(String height);

    void setAlignment(Alignment alignment);

    void setStyleName(String styleName);

    enum Alignment {
        MIDDLE_LEFT, MIDDLE_CENTER, MIDDLE_RIGHT
    }
}
