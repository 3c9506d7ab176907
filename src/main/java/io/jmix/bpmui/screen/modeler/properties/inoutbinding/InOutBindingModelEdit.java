/*
 * Editor for a call activity's in or out binding. Callers pass the BPMN XML of the source and the
 * target process. Each XML becomes the option list of its combo box: the names of the process
 * variables the parser finds in that XML's start events. A null XML leaves the options empty.
 */
package io.jmix.bpmui.screen.modeler.properties.inoutbinding;

import io.jmix.bpmui.model.InOutBindingModel;
import io.jmix.bpmui.model.ProcessVariableModel;
import io.jmix.bpmui.parser.BpmnXmlParser;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.screen.EditedEntityContainer;
import io.jmix.ui.screen.StandardEditor;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;
import org.springframework.beans.factory.annotation.Autowired;

import javax.annotation.Nullable;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Edits a call activity's in or out binding; the source and target lookups offer the process variables
 * of the source and the target process.
 */
@UiController("bpm_InOutBindingModel.edit")
@UiDescriptor("in-out-binding-model-edit.xml")
@EditedEntityContainer("inOutBindingDc")
public class InOutBindingModelEdit extends StandardEditor<InOutBindingModel> {

    @Autowired
    protected BpmnXmlParser bpmnXmlParser;
    @Autowired
    protected ComboBox<String> sourceField;
    @Autowired
    protected ComboBox<String> targetField;

    public void setSourceProcessBpmnXml(@Nullable String bpmnXml) {
        // Replaces any earlier options, so calling this again with other XML changes the choices.
        sourceField.setOptionsList(processVariables(bpmnXml));
    }

    public void setTargetProcessBpmnXml(@Nullable String bpmnXml) {
        targetField.setOptionsList(processVariables(bpmnXml));
    }

    protected List<String> processVariables(@Nullable String bpmnXml) {
        // Only variables declared on start events are offered, and their order is the parser's
        // order.
        return bpmnXml == null ? List.of() : bpmnXmlParser.getProcessVariablesFromStartEvents(bpmnXml).stream()
                .map(ProcessVariableModel::getName)
                .collect(Collectors.toList());
    }
}
