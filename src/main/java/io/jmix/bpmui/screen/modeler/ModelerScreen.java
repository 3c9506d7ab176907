/*
 * Hosts a BPMN modeler next to a properties fragment. On init the fragment receives the modeler,
 * and a selection listener passes each selected element's type and business-object JSON to the
 * fragment. Before show, any XML passed through setBpmnXml is loaded into the modeler, so
 * setBpmnXml must be called before the screen is shown.
 */
package io.jmix.bpmui.screen.modeler;

import io.jmix.bpmui.screen.modeler.properties.DispatcherPropertiesFragment;
import io.jmix.bpmui.uicomponent.bpmnmodeler.BpmnModeler;
import io.jmix.ui.screen.Screen;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Joins the modeler to the properties panel: each selected element opens its panel.
 */
@UiController("bpm_Modeler")
@UiDescriptor("modeler-screen.xml")
public class ModelerScreen extends Screen {

    @Autowired
    protected BpmnModeler modeler;
    @Autowired
    protected DispatcherPropertiesFragment propertiesFragment;

    protected String bpmnXml;

    public void setBpmnXml(String bpmnXml) {
        this.bpmnXml = bpmnXml;
    }

    @Subscribe
    protected void onInit(InitEvent event) {
        propertiesFragment.setModeler(modeler);
        // Every selection replaces the fragment's element, so the panel always shows the last
        // selected element.
        modeler.addElementSelectedListener(e -> propertiesFragment.setElement(e.getElementType(), e.getBusinessObjectJson()));
    }

    @Subscribe
    protected void onBeforeShow(BeforeShowEvent event) {
        // Without XML the modeler is left with whatever diagram it starts with.
        if (bpmnXml != null) {
            modeler.setBpmnXml(bpmnXml);
        }
    }
}
