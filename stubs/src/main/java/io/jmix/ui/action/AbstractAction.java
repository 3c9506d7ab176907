// Part of the host stand-in.
package io.jmix.ui.action;

/** An action's id, caption, description, icon and enabled state. */
public abstract class AbstractAction implements Action {
    protected final String id;
    protected String caption;
    protected String description;
    protected String icon;
    protected boolean enabled = true;

    protected AbstractAction(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getCaption() {
        return caption;
    }

    @Override
    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
