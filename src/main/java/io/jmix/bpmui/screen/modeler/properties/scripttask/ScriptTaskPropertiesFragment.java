/*
 * Binds a script task element to the properties panel and sends each edit back to the BPMN modeler
 * as a command keyed by the element's business id. Once the element is set, field edits raise
 * property change events on scriptTaskDc. The handler sorts each event into a direct element
 * property update or the shared handler. Execution listeners are edited by a nested fragment that
 * gets the same modeler and element.
 */
package io.jmix.bpmui.screen.modeler.properties.scripttask;

import io.jmix.bpmui.model.ScriptTaskModel;
import io.jmix.bpmui.screen.modeler.properties.AbstractElementPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.ModelerPropsPanelUiHelper;
import io.jmix.bpmui.screen.modeler.properties.executionlistener.ExecutionListenersFragment;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.UpdateElementPropertiesCmd;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The script format and text are element properties of their own; the other properties go through
 * the shared handler.
 */
@UiController("bpm_ScriptTaskPropertiesFragment")
@UiDescriptor("script-task-properties-fragment.xml")
public class ScriptTaskPropertiesFragment extends AbstractElementPropertiesFragment<ScriptTaskModel> {

    @Autowired
    protected InstanceContainer<ScriptTaskModel> scriptTaskDc;
    @Autowired
    protected ModelerPropsPanelUiHelper modelerPropsPanelUiHelper;
    @Autowired
    protected ExecutionListenersFragment executionListenersFragment;

    @Override
    public Class<ScriptTaskModel> getInstanceClass() {
        return ScriptTaskModel.class;
    }

    @Override
    protected void onModelElementSet(ScriptTaskModel modelElement) {
        // The element must be in the container before editing, because the change listener below
        // only fires for the item held here.
        scriptTaskDc.setItem(modelElement);
        // The nested fragment needs the modeler so that its own listener edits can issue commands
        // against the same diagram.
        executionListenersFragment.setModeler(modeler);
        executionListenersFragment.setParentModelElement(modelElement);
    }

    @Subscribe(id = "scriptTaskDc", target = Target.DATA_CONTAINER)
    protected void onScriptTaskDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<ScriptTaskModel> event) {
        if ("scriptFormat".equals(event.getProperty()) || "script".equals(event.getProperty())) {
            // A one-entry map, for example {"script": "<new text>"}, so only the changed attribute
            // is written; the value goes in as it came, including null when the field is cleared.
            Map<String, Object> properties = new HashMap<>();
            properties.put(event.getProperty(), event.getValue());
            modeler.updateElementProperties(new UpdateElementPropertiesCmd(event.getItem().getBusinessId(), properties));
        } else {
            modelerPropsPanelUiHelper.handleCommonPropertiesChanged(event, modeler);
        }
    }
}
