package io.jmix.bpmui.screen.decisiontablemodeler.inputentry;

import com.google.common.base.Strings;

import io.jmix.bpmui.model.dmn.Operator;
import io.jmix.ui.action.Action;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.TextField;
import io.jmix.ui.component.ValidationErrors;
import io.jmix.ui.screen.DialogMode;
import io.jmix.ui.screen.Screen;
import io.jmix.ui.screen.ScreenValidation;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Builds the text of an input cell from an operator offered for the input's type and a value, e.g.
 * {@code >= 18} for a number, {@code == "gold"} for a string or
 * {@code < date:toDate('2024-01-01')} for a date. Callers call setType before setExpression and
 * read buildExpression after a commit close.
 */
@UiController("bpm_InputEntryEdit")
@UiDescriptor("input-entry-edit.xml")
@DialogMode(width = "400px")
public class InputEntryEdit extends Screen {

    protected static final String DATE_PREFIX = "date:toDate('";
    protected static final String DATE_SUFFIX = "')";

    @Autowired
    protected ComboBox<Operator> operatorLookup;
    @Autowired
    protected TextField<String> valueField;
    @Autowired
    protected ScreenValidation screenValidation;

    protected String type;

    /**
     * Must be called before setExpression, because unwrapValue depends on the type. The operators
     * offered are limited to those that accept this type.
     */
    public void setType(String type) {
        this.type = type;
        operatorLookup.setOptionsList(Arrays.stream(Operator.values())
                .filter(operator -> operator.getAvailableTypes().contains(type))
                .collect(Collectors.toList()));
    }

    /**
     * Splits the text at the first space into the operator and the value. A text that does not
     * start with a known operator is taken as the value alone.
     */
    public void setExpression(String expression) {
        if (Strings.isNullOrEmpty(expression)) {
            return;
        }
        String text = expression.trim();
        // The operator is the text before the first space, or the whole text if it has no space.
        // For example, `== "big deal"` splits into `==` and `"big deal"`, which unwraps to big
        // deal; a value keeps any spaces of its own.
        Operator operator = Operator.fromExpr(StringUtils.substringBefore(text, " "));
        operatorLookup.setValue(operator);
        // An unknown operator clears the lookup, and the whole trimmed text becomes the value.
        valueField.setValue(unwrapValue(operator != null ? StringUtils.substringAfter(text, " ").trim() : text));
    }

    public String buildExpression() {
        // Requires a selected operator and a non-null value; calling it otherwise throws
        // NullPointerException.
        return operatorLookup.getValue().getExpr() + " " + wrapValue(valueField.getValue().trim());
    }

    /**
     * A string is quoted unless it already is; a date becomes a date:toDate call; numbers and
     * booleans are taken as typed.
     */
    protected String wrapValue(String value) {
        // Only the start of the value is checked. `"gold` starts with a quote, so it is returned
        // unchanged.
        if ("string".equals(type) && !value.startsWith("\"")) {
            return "\"" + value + "\"";
        }
        if ("date".equals(type) && !value.startsWith(DATE_PREFIX)) {
            return DATE_PREFIX + value + DATE_SUFFIX;
        }
        return value;
    }

    protected String unwrapValue(String value) {
        // The length check keeps a lone `"` from reaching substring(1, 0), which would throw.
        if ("string".equals(type) && value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        if ("date".equals(type) && value.startsWith(DATE_PREFIX) && value.endsWith(DATE_SUFFIX)) {
            // With the 13-character prefix and 2-character suffix, "date:toDate('2024-01-01')" (25
            // characters) yields substring(13, 23) = "2024-01-01".
            return value.substring(DATE_PREFIX.length(), value.length() - DATE_SUFFIX.length());
        }
        return value;
    }

    @Subscribe("selectAction")
    protected void onSelectAction(Action.ActionPerformedEvent event) {
        ValidationErrors validationErrors = screenValidation.validateUiComponents(getWindow());
        // On invalid input the screen stays open, so a caller only ever sees a commit close with
        // valid values.
        if (!validationErrors.isEmpty()) {
            screenValidation.showValidationErrors(this, validationErrors);
            return;
        }
        close(WINDOW_COMMIT_AND_CLOSE_ACTION);
    }

    @Subscribe("closeAction")
    protected void onCloseAction(Action.ActionPerformedEvent event) {
        close(WINDOW_DISCARD_AND_CLOSE_ACTION);
    }
}
