// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.component.Fragment;
import io.jmix.ui.screen.FrameOwner;

public class FragmentImpl extends AbstractContainer implements Fragment {
    private final FrameOwner frameOwner;

    public FragmentImpl(FrameOwner frameOwner) {
        this.frameOwner = frameOwner;
    }

    @Override
    public FrameOwner getFrameOwner() {
        return frameOwner;
    }
}
