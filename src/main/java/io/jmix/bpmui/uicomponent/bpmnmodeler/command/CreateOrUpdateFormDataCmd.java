/*
 * Holds one command's form arguments in public fields: the target element id, a form type, a
 * screen id and open mode, the form's fields and its outcomes. The nested Field class holds each
 * field's id, caption, type, two flags, and its property and enum-value lists.
 */
package io.jmix.bpmui.uicomponent.bpmnmodeler.command;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CreateOrUpdateFormDataCmd implements Serializable {

    public String elementId;
    public String type;
    public String screenId;
    public String openMode;
    public List<Field> fields;
    public List<Map<String, Object>> outcomes;

    public CreateOrUpdateFormDataCmd(String elementId, String type, String screenId, String openMode, List<Field> fields, List<Map<String, Object>> outcomes) {
        this.elementId = elementId;
        this.type = type;
        this.screenId = screenId;
        this.openMode = openMode;
        this.fields = fields;
        this.outcomes = outcomes;
    }

    public static class Field implements Serializable {

        public String id;
        public String caption;
        public String type;
        /**
         * These are boxed Booleans, so editable and required can also be null, which a primitive
         * could not be.
         */
        public Boolean editable;
        public Boolean required;
        /**
         * Each list entry is one map of keys to values, and both lists are kept exactly as passed.
         */
        public List<Map<String, Object>> properties;
        public List<Map<String, Object>> enumValues;

        public Field(String id, String caption, String type, Boolean editable, Boolean required,
                     List<Map<String, Object>> properties, List<Map<String, Object>> enumValues) {
            this.id = id;
            this.caption = caption;
            this.type = type;
            this.editable = editable;
            this.required = required;
            this.properties = properties;
            this.enumValues = enumValues;
        }
    }
}
