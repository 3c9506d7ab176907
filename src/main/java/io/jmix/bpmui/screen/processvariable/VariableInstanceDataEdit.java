/*
 * Lets a user create or change a variable on one execution of a process instance. The value is
 * edited as text in valueField, turned back into a typed object by the parser matching the
 * variable's type name, and on commit written both to the entity and straight to the engine with
 * setVariableLocal.
 */
package io.jmix.bpmui.screen.processvariable;

import com.google.common.collect.ImmutableMap;
import io.jmix.bpm.entity.VariableInstanceData;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.TextField;
import io.jmix.ui.screen.EditedEntityContainer;
import io.jmix.ui.screen.StandardEditor;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;
import org.flowable.engine.RuntimeService;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.function.Function;

/**
 * Creates or edits a variable of a process instance's execution; the value is written to the
 * engine when the editor commits.
 */
@UiController("bpm_VariableInstanceData.edit")
@UiDescriptor("variable-instance-data-edit.xml")
@EditedEntityContainer("variableInstanceDataDc")
public class VariableInstanceDataEdit extends StandardEditor<VariableInstanceData> {

    /**
     * Type names mapped to text parsers. ImmutableMap.of keeps this order, so the type options
     * appear as string, integer, long, double, boolean. Integer, long and double throw
     * NumberFormatException on text such as "abc", which stops the commit; Boolean.valueOf never
     * throws and gives false for anything but "true" in any case.
     */
    protected static final ImmutableMap<String, Function<String, Object>> VALUE_PARSERS = ImmutableMap.of(
            "string", s -> s,
            "integer", Integer::valueOf,
            "long", Long::valueOf,
            "double", Double::valueOf,
            "boolean", Boolean::valueOf);

    @Autowired
    protected RuntimeService runtimeService;
    @Autowired
    protected TextField<String> nameField;
    @Autowired
    protected ComboBox<String> typeNameField;
    @Autowired
    protected TextField<String> valueField;

    /**
     * An existing variable keeps its name and type; only its value can change.
     */
    public void setupForEditing() {
        nameField.setEditable(false);
        typeNameField.setEditable(false);
    }

    @Subscribe
    protected void onInit(InitEvent event) {
        typeNameField.setOptionsList(VALUE_PARSERS.keySet().asList());
    }

    @Subscribe
    protected void onBeforeShow(BeforeShowEvent event) {
        Object value = getEditedEntity().getValue();
        // A null value shows as an empty field; any other value is shown through toString, so the
        // text can be parsed back with the type's parser.
        valueField.setValue(value != null ? value.toString() : null);
    }

    @Subscribe
    protected void onBeforeCommitChanges(BeforeCommitChangesEvent event) {
        VariableInstanceData variable = getEditedEntity();
        String text = valueField.getValue();
        // Empty input yields null rather than a parse attempt. A type name not in the map falls
        // back to keeping the text as is: type "json" with text "{}" stores the string "{}".
        Object value = text == null ? null
                : VALUE_PARSERS.getOrDefault(variable.getTypeName(), s -> s).apply(text);
        variable.setValue(value);
        // The engine is written during the before-commit event, with the execution id and name
        // taken from the edited entity.
        runtimeService.setVariableLocal(variable.getExecutionId(), variable.getName(), value);
    }
}
