// Part of the host stand-in.
package io.jmix.ui;

import io.jmix.ui.screen.FrameOwner;
import io.jmix.ui.screen.UiController;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The window registry: the @UiController classes of the packages that the ScreenPackages beans name. */
@Component("ui_WindowConfig")
public class WindowConfig {
    private final Map<String, WindowInfo> windows = new LinkedHashMap<>();

    @Autowired
    @SuppressWarnings("unchecked")
    public WindowConfig(ObjectProvider<ScreenPackages> screenPackages) {
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(UiController.class));
        for (ScreenPackages packages : (Iterable<ScreenPackages>) screenPackages.orderedStream()::iterator) {
            for (String basePackage : packages.getPackages()) {
                scanner.findCandidateComponents(basePackage).forEach(definition -> {
                    Class<?> controller = ClassUtils.resolveClassName(definition.getBeanClassName(), getClass().getClassLoader());
                    String id = controller.getAnnotation(UiController.class).value();
                    windows.put(id, new WindowInfo(id, (Class<? extends FrameOwner>) controller));
                });
            }
        }
    }

    public Collection<WindowInfo> getWindows() {
        return windows.values();
    }

    public WindowInfo getWindowInfo(String id) {
        WindowInfo info = windows.get(id);
        if (info == null) {
            // An unknown id throws IllegalArgumentException in this stub, whereas Jmix's
            // WindowConfig throws NoSuchScreenException.
            throw new IllegalArgumentException("No screen " + id);
        }
        return info;
    }
}
