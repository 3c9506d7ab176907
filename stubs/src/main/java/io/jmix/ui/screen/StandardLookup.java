// Part of the host stand-in.
package io.jmix.ui.screen;

import io.jmix.ui.component.Component;
import io.jmix.ui.component.ListComponent;

import java.util.Collection;
import java.util.function.Consumer;

/**
 * Lists entities in the component named by @LookupComponent. Opened with a select handler, its actions
 * "lookupSelectAction" and "lookupCancelAction" hand over the selected items, or close, and the box
 * "lookupActions" is shown. Select with nothing selected does nothing.
 */
public abstract class StandardLookup<T> extends Screen {
    public static final CloseAction LOOKUP_SELECT_CLOSE_ACTION = new CloseAction("select");

    private Consumer<Collection<T>> selectHandler;

    protected StandardLookup() {
        addListener(InitEvent.class, e -> {
            onAction("lookupSelectAction", () -> select(getLookupComponent().getSelected()));
            onAction("lookupCancelAction", () -> close(WINDOW_CLOSE_ACTION));
        });
        addListener(BeforeShowEvent.class, e -> {
            Component lookupActions = getWindow().getComponent("lookupActions");
            if (lookupActions != null) {
                lookupActions.setVisible(selectHandler != null);
            }
        });
    }

    public void setSelectHandler(Consumer<Collection<T>> selectHandler) {
        this.selectHandler = selectHandler;
    }

    @SuppressWarnings("unchecked")
    public ListComponent<T> getLookupComponent() {
        return (ListComponent<T>) getWindow().getComponent(getClass().getAnnotation(LookupComponent.class).value());
    }

    public void select(Collection<T> items) {
        if (items.isEmpty()) {
            return;
        }
        if (selectHandler != null) {
            selectHandler.accept(items);
        }
        close(LOOKUP_SELECT_CLOSE_ACTION);
    }
}
