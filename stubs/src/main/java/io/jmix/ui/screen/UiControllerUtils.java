// Part of the host stand-in.
package io.jmix.ui.screen;

/** Fires a screen's lifecycle events from outside the screen package. */
public final class UiControllerUtils {
    private UiControllerUtils() {
    }

    public static void fireEvent(Screen screen, Object event) {
        screen.fireEvent(event);
    }
}
