/*
 * Spring bean that hands out DataGrid component renderers on demand through an injected
 * ObjectFactory.
 */
package io.jmix.bpmui.screen.decisiontablemodeler;

import io.jmix.ui.component.DataGrid;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("bpm_ComponentRendererProvider")
public class ComponentRendererProvider {

    @Autowired
    private ObjectFactory<DataGrid.ComponentRenderer> objectFactory;

    /**
     * Each call asks the factory again, so it returns a new renderer per call when the renderer
     * bean is prototype-scoped.
     */
    public DataGrid.ComponentRenderer getComponentRendererPrototype() {
        return objectFactory.getObject();
    }
}
