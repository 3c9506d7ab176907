// Part of the host stand-in.
package io.jmix.ui.screen;

import io.jmix.ui.component.Fragment;
import io.jmix.ui.model.ScreenData;

/** A reusable part of a screen with its own descriptor, shown inside its host's layout. */
public abstract class ScreenFragment implements FrameOwner {
    Fragment fragment;
    ScreenData screenData;

    public Fragment getFragment() {
        return fragment;
    }

    public ScreenData getScreenData() {
        return screenData;
    }

    @SuppressWarnings("unchecked")
    public <T> T init() {
        return (T) this;
    }
}
