// Part of the host stand-in.
package io.jmix.ui;

import io.jmix.ui.screen.FrameOwner;
import io.jmix.ui.screen.ScreenCreator;
import io.jmix.ui.screen.ScreenFragment;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** Creates screen fragments for a host screen or fragment. */
@Component("ui_Fragments")
public class Fragments {
    @Autowired
    private ScreenCreator screenCreator;

    public <F extends ScreenFragment> F create(FrameOwner parent, Class<F> fragmentClass) {
        return screenCreator.create(fragmentClass, parent);
    }
}
