/*
 * A standard editor for InputDefinition that fills its type combo box at init from types, a list
 * that OutputDefinitionEdit also uses for output columns.
 */
package io.jmix.bpmui.screen.decisiontablemodeler.inputdefinition;

import io.jmix.bpmui.model.dmn.InputDefinition;
import io.jmix.bpmui.model.dmn.Operator;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.screen.EditedEntityContainer;
import io.jmix.ui.screen.StandardEditor;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Edits an input column of a decision table. The types offered are those the operators know.
 */
@UiController("bpm_InputDefinition.edit")
@UiDescriptor("input-definition-edit.xml")
@EditedEntityContainer("inputDefinitionDc")
public class InputDefinitionEdit extends StandardEditor<InputDefinition> {

    @Autowired
    protected ComboBox<String> typeField;

    @Subscribe
    protected void onInit(InitEvent event) {
        typeField.setOptionsList(types());
    }

    public static List<String> types() {
        // Types are gathered in Operator declaration order, each operator's own list in its order,
        // and a type is kept only at its first occurrence. Example: operators listing [a, b] and
        // [a, c] give [a, b, c].
        return Arrays.stream(Operator.values())
                .flatMap(operator -> operator.getAvailableTypes().stream())
                .distinct()
                .collect(Collectors.toList());
    }
}
