// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.component.Component;

/** The state every component holds; a component drawn by Vaadin keeps its Vaadin component in {@code component}. */
public abstract class AbstractComponent<T extends com.vaadin.ui.Component> implements Component {
    protected T component;
    private String id;
    private String caption;
    private boolean visible = true;
    private boolean enabled = true;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getCaption() {
        return caption;
    }

    @Override
    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * Description, width, height, alignment and style name are dropped in this stub, while Jmix
     * components keep them and pass them to Vaadin.
     */
    @Override
    public void setDescription(String description) {
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setWidth(String width) {
    }

    @Override
    public void setHeight(String height) {
    }

    @Override
    public void setAlignment(Alignment alignment) {
    }

    @Override
    public void setStyleName(String styleName) {
    }

    /** The Vaadin component that draws this one, if any. */
    public T getComposition() {
        return component;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + (id == null ? "" : " " + id);
    }
}
