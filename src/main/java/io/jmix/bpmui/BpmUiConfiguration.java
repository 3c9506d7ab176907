package io.jmix.bpmui;

import io.jmix.bpmui.uicomponent.bpmnmodeler.BpmnModeler;
import io.jmix.bpmui.uicomponent.bpmnmodeler.BpmnModelerImpl;
import io.jmix.bpmui.uicomponent.bpmnmodeler.loader.BpmnModelerLoader;
import io.jmix.bpmui.uicomponent.bpmnviewer.BpmnViewer;
import io.jmix.bpmui.uicomponent.bpmnviewer.BpmnViewerImpl;
import io.jmix.bpmui.uicomponent.bpmnviewer.loader.BpmnViewerLoader;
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
    public ComponentRegistration bpmnModelerRegistration() {
        return new ComponentRegistration(BpmnModeler.NAME, BpmnModeler.class, BpmnModelerLoader.class, BpmnModelerImpl.class);
    }

    @Bean
    public ComponentRegistration bpmnViewerRegistration() {
        return new ComponentRegistration(BpmnViewer.NAME, BpmnViewer.class, BpmnViewerLoader.class, BpmnViewerImpl.class);
    }
}
