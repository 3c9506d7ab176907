// Part of the host stand-in.
package io.jmix.ui;

import io.jmix.ui.screen.FrameOwner;

/** A registered screen or fragment: its id and controller class. */
public class WindowInfo {
    private final String id;
    private final Class<? extends FrameOwner> controllerClass;

    public WindowInfo(String id, Class<? extends FrameOwner> controllerClass) {
        this.id = id;
        this.controllerClass = controllerClass;
    }

    public String getId() {
        return id;
    }

    public Class<? extends FrameOwner> getControllerClass() {
        return controllerClass;
    }
}
