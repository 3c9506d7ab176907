// Part of the host stand-in.
package io.jmix.ui.screen;

/** A close that asks a ChangeTracker screen to check for unsaved changes first. */
public class ChangeTrackerCloseAction extends CloseAction {
    private final boolean checkForUnsavedChanges;

    public ChangeTrackerCloseAction(String id, boolean checkForUnsavedChanges) {
        super(id);
        this.checkForUnsavedChanges = checkForUnsavedChanges;
    }

    public boolean isCheckForUnsavedChanges() {
        return checkForUnsavedChanges;
    }
}
