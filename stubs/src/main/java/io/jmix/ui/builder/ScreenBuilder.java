// Part of the host stand-in.
package io.jmix.ui.builder;

import io.jmix.ui.Screens;
import io.jmix.ui.screen.OpenMode;
import io.jmix.ui.screen.Screen;
import io.jmix.ui.screen.ScreenOptions;

/** Opens a screen by id or class. Headless, every open mode opens a screen the same way. */
public class ScreenBuilder {
    protected final Screens screens;
    private String screenId;
    private ScreenOptions options;

    public ScreenBuilder(Screens screens) {
        this.screens = screens;
    }

    public ScreenBuilder withScreenId(String screenId) {
        this.screenId = screenId;
        return this;
    }

    public ScreenBuilder withOpenMode(OpenMode openMode) {
        return this;
    }

    public ScreenBuilder withOptions(ScreenOptions options) {
        this.options = options;
        return this;
    }

    public <S extends Screen> ScreenClassBuilder<S> withScreenClass(Class<S> screenClass) {
        return new ScreenClassBuilder<>(screens, screenClass);
    }

    public Screen build() {
        return screens.create(screenId, options);
    }
}
