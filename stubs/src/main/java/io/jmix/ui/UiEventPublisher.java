// Part of the host stand-in.
package io.jmix.ui;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

/** Publishes UI events to the application's listeners, the screens' @EventListener methods among them. */
@Component("ui_UiEventPublisher")
public class UiEventPublisher {
    @Autowired
    private ApplicationEventPublisher publisher;

    public void publishEvent(Object event) {
        publisher.publishEvent(event);
    }
}
