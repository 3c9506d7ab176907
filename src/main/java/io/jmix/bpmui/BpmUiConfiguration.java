package io.jmix.bpmui;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * The add-on's configuration, which a host loads together with its own.
 */
@Configuration
@ComponentScan("io.jmix.bpmui")
public class BpmUiConfiguration {
}
