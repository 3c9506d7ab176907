// Part of the host stand-in.
package io.jmix.ui.screen;

/** A screen or a screen fragment. */
public interface FrameOwner {
    CloseAction WINDOW_CLOSE_ACTION = new ChangeTrackerCloseAction("close", true);
    CloseAction WINDOW_COMMIT_AND_CLOSE_ACTION = new CloseAction("commit");
    CloseAction WINDOW_DISCARD_AND_CLOSE_ACTION = new CloseAction("discard");
}
