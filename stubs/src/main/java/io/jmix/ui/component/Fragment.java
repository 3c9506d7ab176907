// Part of the host stand-in.
package io.jmix.ui.component;

import io.jmix.ui.screen.FrameOwner;

/** The root component of a screen fragment. */
public interface Fragment extends ComponentContainer {
    FrameOwner getFrameOwner();
}
