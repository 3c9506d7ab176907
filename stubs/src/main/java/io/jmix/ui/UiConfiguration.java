// Part of the host stand-in.
package io.jmix.ui;

import io.jmix.core.CoreConfiguration;
import io.jmix.ui.component.HBoxLayout;
import io.jmix.ui.component.VBoxLayout;
import io.jmix.ui.component.impl.HBoxLayoutImpl;
import io.jmix.ui.component.impl.VBoxLayoutImpl;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/** The UI part of the host stand-in's configuration. */
@Configuration
@ComponentScan("io.jmix.ui")
@Import(CoreConfiguration.class)
public class UiConfiguration {
    @Bean
    public ComponentRegistration vboxRegistration() {
        return new ComponentRegistration("vbox", VBoxLayout.class, null, VBoxLayoutImpl.class);
    }

    @Bean
    public ComponentRegistration hboxRegistration() {
        return new ComponentRegistration(HBoxLayout.NAME, HBoxLayout.class, null, HBoxLayoutImpl.class);
    }
}
