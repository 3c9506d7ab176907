// Part of the host stand-in.
package io.jmix.ui;

import io.jmix.core.metamodel.model.MetaClass;
import io.jmix.ui.screen.PrimaryEditorScreen;
import io.jmix.ui.screen.PrimaryLookupScreen;
import io.jmix.ui.screen.Screen;
import io.jmix.ui.screen.ScreenCreator;
import io.jmix.ui.screen.ScreenOptions;
import io.jmix.ui.screen.UiControllerUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

/** Creates screens by class or id and keeps the open ones, in the order opened. */
@Component("ui_Screens")
public class Screens {
    private final List<Screen> openScreens = new ArrayList<>();

    @Autowired
    private ScreenCreator screenCreator;
    @Autowired
    private WindowConfig windowConfig;

    public <S extends Screen> S create(Class<S> screenClass) {
        return screenCreator.create(screenClass, null);
    }

    public <S extends Screen> S create(String screenId) {
        return create(screenId, null);
    }

    /** The options reach the screen in its InitEvent. */
    @SuppressWarnings("unchecked")
    public <S extends Screen> S create(String screenId, ScreenOptions options) {
        return screenCreator.create((Class<S>) windowConfig.getWindowInfo(screenId).getControllerClass(), null, options);
    }

    /** The editor of an entity class: the screen marked as its primary editor, else "entityName.edit". */
    public Screen createEditor(MetaClass metaClass) {
        return createPrimary(PrimaryEditorScreen.class, metaClass, ".edit");
    }

    /** The lookup of an entity class: the screen marked as its primary lookup, else "entityName.lookup". */
    public Screen createLookup(MetaClass metaClass) {
        return createPrimary(PrimaryLookupScreen.class, metaClass, ".lookup");
    }

    private Screen createPrimary(Class<? extends Annotation> marker, MetaClass metaClass, String suffix) {
        return create(windowConfig.getWindows().stream()
                .filter(w -> {
                    Annotation primary = w.getControllerClass().getAnnotation(marker);
                    return primary != null && AnnotationUtils.getValue(primary) == metaClass.getJavaClass();
                })
                .map(WindowInfo::getId).findFirst().orElse(metaClass.getName() + suffix));
    }

    public void show(Screen screen) {
        UiControllerUtils.fireEvent(screen, new Screen.BeforeShowEvent(screen));
        openScreens.add(screen);
        UiControllerUtils.fireEvent(screen, new Screen.AfterShowEvent(screen));
    }

    public void remove(Screen screen) {
        openScreens.remove(screen);
    }

    public List<Screen> getOpenScreens() {
        return new ArrayList<>(openScreens);
    }
}
