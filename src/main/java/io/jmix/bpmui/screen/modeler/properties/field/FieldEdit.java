/*
 * Edits one FieldModel, letting the user choose whether its value is a string or an expression and
 * showing only the matching input. Before the screen shows, the type lookup receives its options
 * and an initial type inferred from whichever value is already filled. The initializing flag stops
 * that first selection from clearing the existing values. Any later type change clears all three
 * values and then switches which input is visible.
 */
package io.jmix.bpmui.screen.modeler.properties.field;

import com.google.common.base.Strings;

import io.jmix.bpmui.model.FieldModel;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.HasValue;
import io.jmix.ui.component.TextArea;
import io.jmix.ui.component.TextField;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.EditedEntityContainer;
import io.jmix.ui.screen.MessageBundle;
import io.jmix.ui.screen.PrimaryEditorScreen;
import io.jmix.ui.screen.Screen;
import io.jmix.ui.screen.StandardEditor;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

@UiController("FieldModel.edit")
@UiDescriptor("field-edit.xml")
@PrimaryEditorScreen(FieldModel.class)
@EditedEntityContainer("fieldDc")
public class FieldEdit extends StandardEditor<FieldModel> {

    @Autowired
    protected InstanceContainer<FieldModel> fieldDc;
    @Autowired
    protected ComboBox<String> typeLookup;
    @Autowired
    protected TextField<String> expressionField;
    @Autowired
    protected TextArea<String> stringField;
    @Autowired
    protected TextField<String> stringValueField;

    @Autowired
    protected MessageBundle messageBundle;

    // set while the initial type is applied, so that existing values are not reset
    protected boolean initializing;

    @Subscribe
    protected void onBeforeShow(final Screen.BeforeShowEvent event) {
        initializing = true;
        initTypeLookup();
        // Setting the value fires onTypeLookupValueChange synchronously while initializing is
        // still true.
        typeLookup.setValue(evaluateInitialTypeValue());
        initializing = false;
    }

    protected void initTypeLookup() {
        // LinkedHashMap keeps the options in this order, mapping each localized caption to its
        // stored key.
        Map<String, String> options = new LinkedHashMap<>();
        options.put(messageBundle.getMessage("string"), "string");
        options.put(messageBundle.getMessage("expression"), "expression");
        typeLookup.setOptionsMap(options);
    }

    @Subscribe("typeLookup")
    protected void onTypeLookupValueChange(final HasValue.ValueChangeEvent<String> event) {
        String type = event.getValue();
        // Clearing the lookup changes neither the values nor the visibility.
        if (type == null) {
            return;
        }

        if (initializing) {
            initComponentsVisibility(type);
            return;
        }

        // Values are cleared before switching, so a value entered under the old type is not saved
        // with the new one.
        resetFieldValues();
        initComponentsVisibility(type);
    }

    protected void resetFieldValues() {
        getEditedEntity().setString(null);
        getEditedEntity().setStringValue(null);
        getEditedEntity().setExpression(null);
    }

    protected void initComponentsVisibility(String type) {
        stringField.setVisible("string".equals(type));
        // This input appears only when the initial type was inferred from a filled stringValue,
        // since the options offer just string and expression.
        stringValueField.setVisible("stringValue".equals(type));
        expressionField.setVisible("expression".equals(type));
    }

    protected String evaluateInitialTypeValue() {
        FieldModel field = fieldDc.getItem();
        // stringValue is checked before expression, and the string field itself is never checked.
        // For example, an empty stringValue with expression "${x}" gives "expression", and both
        // empty falls back to "string".
        String typeValue = "string";
        if (!Strings.isNullOrEmpty(field.getStringValue())) {
            typeValue = "stringValue";
        } else if (!Strings.isNullOrEmpty(field.getExpression())) {
            typeValue = "expression";
        }
        return typeValue;
    }
}
