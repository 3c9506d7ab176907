// Part of the host stand-in.
package io.jmix.ui.screen;

/** Why a screen is closed. */
public class CloseAction {
    private final String id;

    public CloseAction(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
