package io.jmix.bpmui;

import io.jmix.bpmui.uicomponent.outcomespanel.OutcomesPanel;
import io.jmix.bpmui.uicomponent.outcomespanel.OutcomesPanelImpl;
import io.jmix.ui.ComponentRegistration;
import io.jmix.ui.ScreenPackages;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * The add-on's configuration, which a host loads together with its own.
 */
@Configuration
@ComponentScan("io.jmix.bpmui")
public class BpmUiConfiguration {
    @Bean
    public ScreenPackages bpmScreenPackages() {
        return new ScreenPackages("io.jmix.bpmui");
    }

    @Bean
    public ComponentRegistration bpmOutcomesPanel() {
        return new ComponentRegistration(OutcomesPanel.NAME, OutcomesPanel.class, null, OutcomesPanelImpl.class);
    }
}
