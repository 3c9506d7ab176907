// Part of the host stand-in.
package io.jmix.ui.action;

/** An action's id and caption; enabled unless a subclass says otherwise. */
public abstract class AbstractAction implements Action {
    protected final String id;
    protected String caption;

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

    /**
     * Ignored here; Jmix stores it.
     */
    public void setDescription(String description) {
    }

    public void setIcon(String icon) {
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
