// Part of the host stand-in.
package io.jmix.ui.screen;

/** A screen that knows whether it holds changes not saved yet. */
public interface ChangeTracker {
    boolean hasUnsavedChanges();
}
