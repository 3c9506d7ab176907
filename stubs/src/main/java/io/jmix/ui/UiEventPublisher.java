// Part of the host stand-in.
package io.jmix.ui;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** Publishes UI events to the application's listeners, the screens' and fragments' @EventListener methods among them. */
@Component("ui_UiEventPublisher")
public class UiEventPublisher {
    @Autowired
    private ApplicationEventPublisher publisher;

    private final Map<Object, Boolean> controllers = Collections.synchronizedMap(new WeakHashMap<>());

    public void publishEvent(Object event) {
        publisher.publishEvent(event);
        for (Object controller : new ArrayList<>(controllers.keySet())) {
            ReflectionUtils.doWithMethods(controller.getClass(), method -> {
                ReflectionUtils.makeAccessible(method);
                ReflectionUtils.invokeMethod(method, controller, event);
            }, method -> method.isAnnotationPresent(EventListener.class) && method.getParameterCount() == 1
                    && method.getParameterTypes()[0].isInstance(event));
        }
    }

    /** A created screen or fragment; its @EventListener methods get the events published from now on. */
    public void register(Object controller) {
        controllers.put(controller, Boolean.TRUE);
    }
}
