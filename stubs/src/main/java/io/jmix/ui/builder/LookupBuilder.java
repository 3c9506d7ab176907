// Part of the host stand-in.
package io.jmix.ui.builder;

import io.jmix.ui.Screens;
import io.jmix.ui.screen.Screen;

/**
 * Unlike Jmix's LookupBuilder, this one offers only withScreenClass.
 */
public class LookupBuilder<E> {
    private final Screens screens;

    public LookupBuilder(Screens screens) {
        this.screens = screens;
    }

    public <S extends Screen> LookupClassBuilder<E, S> withScreenClass(Class<S> screenClass) {
        return new LookupClassBuilder<>(screens, screenClass);
    }
}
