/*
 * Edits an OutputDefinition, reusing the input column types for its type field and showing the
 * list of output values as a single text field. The list is joined into text before the screen is
 * shown, and every change of that text is split back into the entity's list.
 */
package io.jmix.bpmui.screen.decisiontablemodeler.outputdefinition;

import io.jmix.bpmui.model.dmn.OutputDefinition;
import io.jmix.bpmui.screen.decisiontablemodeler.inputdefinition.InputDefinitionEdit;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.HasValue;
import io.jmix.ui.component.TextField;
import io.jmix.ui.screen.EditedEntityContainer;
import io.jmix.ui.screen.StandardEditor;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Edits an output column of a decision table. The output values are typed comma-separated, e.g.
 * "low, high".
 */
@UiController("bpm_OutputDefinition.edit")
@UiDescriptor("output-definition-edit.xml")
@EditedEntityContainer("outputDefinitionDc")
public class OutputDefinitionEdit extends StandardEditor<OutputDefinition> {

    @Autowired
    protected ComboBox<String> typeField;
    @Autowired
    protected TextField<String> outputValuesField;

    @Subscribe
    protected void onInit(InitEvent event) {
        typeField.setOptionsList(InputDefinitionEdit.types());
    }

    @Subscribe
    protected void onBeforeShow(BeforeShowEvent event) {
        // Items are joined with a comma and a space, so the list [low, high] shows as low, high
        // and splits back into the same list.
        outputValuesField.setValue(String.join(", ", getEditedEntity().getOutputValues()));
    }

    @Subscribe("outputValuesField")
    protected void onOutputValuesFieldValueChange(HasValue.ValueChangeEvent<String> event) {
        // A null value becomes empty text and then an empty list. Splitting treats a run of commas
        // as one separator, and blank items are dropped after trimming, so " low,, high , " gives
        // [low, high].
        getEditedEntity().setOutputValues(Arrays.stream(StringUtils.split(StringUtils.defaultString(event.getValue()), ','))
                .map(String::trim)
                .filter(value -> !value.isEmpty())
                .collect(Collectors.toList()));
    }
}
