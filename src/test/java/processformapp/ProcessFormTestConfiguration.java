/*
 * Adds the processformapp package to the scanned screens so OrderForm can be opened. It also
 * appends every TaskCompletedUiEvent published in the context to the public completedEvents list,
 * in arrival order, for tests to inspect.
 */
package processformapp;

import io.jmix.bpmui.event.TaskCompletedUiEvent;
import io.jmix.ui.ScreenPackages;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;

import java.util.ArrayList;
import java.util.List;

/** A host application's part: its screens and a listener of completed tasks. */
@Configuration
public class ProcessFormTestConfiguration {
    public final List<TaskCompletedUiEvent> completedEvents = new ArrayList<>();

    @Bean
    public ScreenPackages testScreenPackages() {
        return new ScreenPackages("processformapp");
    }

    @EventListener
    public void onTaskCompleted(TaskCompletedUiEvent event) {
        completedEvents.add(event);
    }
}
