// Part of the host stand-in.
package io.jmix.ui;

import io.jmix.core.Metadata;
import io.jmix.ui.builder.EditorBuilder;
import io.jmix.ui.builder.LookupBuilder;
import io.jmix.ui.builder.ScreenBuilder;
import io.jmix.ui.component.ListComponent;
import io.jmix.ui.screen.FrameOwner;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** Builders that open screens, editors and lookups. */
@Component("ui_ScreenBuilders")
public class ScreenBuilders {
    @Autowired
    private Screens screens;
    @Autowired
    private Metadata metadata;

    public ScreenBuilder screen(FrameOwner origin) {
        return new ScreenBuilder(screens);
    }

    public <E> EditorBuilder<E> editor(Class<E> entityClass, FrameOwner origin) {
        return new EditorBuilder<>(screens, metadata, entityClass, null);
    }

    public <E> EditorBuilder<E> editor(ListComponent<E> listComponent) {
        return new EditorBuilder<>(screens, metadata, listComponent.getItems().getEntityClass(), listComponent);
    }

    /**
     * This stub drops both the entity class and the origin, which Jmix's lookup builder uses to
     * choose the screen and its caller.
     */
    public <E> LookupBuilder<E> lookup(Class<E> entityClass, FrameOwner origin) {
        return new LookupBuilder<>(screens);
    }
}
