package io.jmix.bpmui.screen.defaultstartform;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import io.jmix.bpm.data.form.FormField;
import io.jmix.core.Messages;
import io.jmix.ui.UiComponents;
import io.jmix.ui.component.Form;
import io.jmix.ui.component.TextField;
import io.jmix.ui.component.ValidationErrors;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The fields of the default process forms: a text field for each form field, whose entry becomes a
 * value of the field's declared type (long, double, boolean, date as yyyy-MM-dd, dateTime as
 * yyyy-MM-ddTHH:mm, enum: a caption or value of the enum gives its value; other types stay text).
 */
@Component("bpm_DefaultFormFields")
public class DefaultFormFields {

    @Autowired
    protected UiComponents uiComponents;
    @Autowired
    protected Messages messages;

    /**
     * Adds a field for each form field to the form, showing the variable of the field's id.
     */
    @SuppressWarnings("unchecked")
    public Map<FormField, TextField<Object>> createFields(Form form, List<FormField> formFields,
                                                          Map<String, Object> variables) {
        // LinkedHashMap keeps the form's field order, so conversion errors are reported in that
        // order.
        Map<FormField, TextField<Object>> fields = new LinkedHashMap<>();
        for (FormField formField : formFields) {
            TextField<Object> field = uiComponents.create(TextField.class);
            field.setId(formField.getId());
            field.setCaption(formField.getCaption());
            // The variable may already be typed, for example a Long. convert passes non-text
            // values through unchanged, and a missing variable shows as empty.
            field.setValue(variables.get(formField.getId()));
            field.setEditable(formField.isEditable());
            field.setRequired(formField.isRequired());
            form.add(field);
            fields.put(formField, field);
        }
        return fields;
    }

    /**
     * The fields' values by id in their declared types; an entry that does not convert is added to the errors.
     */
    public Map<String, Object> getValues(Map<FormField, TextField<Object>> fields, ValidationErrors errors) {
        // A field whose entry fails to convert is left out of the map rather than mapped to null.
        // Two form fields with the same id overwrite each other.
        Map<String, Object> values = new HashMap<>();
        fields.forEach((formField, field) -> {
            try {
                values.put(formField.getId(), convert(formField, field.getValue()));
            } catch (IllegalArgumentException | DateTimeException e) {
                errors.add(field, String.format(messages.getMessage(DefaultFormFields.class, "invalidEntry"),
                        field.getCaption() != null ? field.getCaption() : field.getId()));
            }
        });
        return values;
    }

    protected Object convert(FormField formField, Object entry) {
        // null and already typed values are returned as they are.
        if (!(entry instanceof String)) {
            return entry;
        }
        String text = ((String) entry).trim();
        // A blank entry becomes null for every type.
        if (text.isEmpty()) {
            return null;
        }
        // A null or unknown type returns the original entry, untrimmed.
        switch (Strings.nullToEmpty(formField.getType())) {
            case "long":
                return Long.valueOf(text);
            case "double":
                return Double.valueOf(text);
            case "boolean":
                // Matching is case-sensitive: only "true" and "false" are accepted, so "TRUE" is
                // an error.
                return BooleanUtils.toBoolean(text, "true", "false");
            case "date":
                // Midnight in the server's default zone. For example, "2024-03-05" becomes
                // 2024-03-05T00:00 local time. dateTime also accepts an optional seconds part, as
                // in 2024-03-05T14:30:15.
                return Date.from(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant());
            case "dateTime":
                return Date.from(LocalDateTime.parse(text).atZone(ZoneId.systemDefault()).toInstant());
            case "enum":
                // A caption key maps to its value, and any other text must itself be one of the
                // values. With {"Gold" -> "G"}, both "Gold" and "G" give "G", while "Silver" is an
                // error.
                String value = formField.getEnumValues().getOrDefault(text, text);
                Preconditions.checkArgument(formField.getEnumValues().containsValue(value), text);
                return value;
            default:
                return entry;
        }
    }
}
