// Part of the host stand-in.
package io.jmix.bpm.data.form;

import java.util.LinkedHashMap;
import java.util.Map;

/** A field of a default process form; enumValues maps captions to values. */
public class FormField {
    protected String id;
    protected String caption;
    protected String type;
    protected boolean editable;
    protected boolean required;
    protected Map<String, String> properties = new LinkedHashMap<>();
    protected Map<String, String> enumValues = new LinkedHashMap<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getCaption() { return caption; }
    public void setCaption(String caption) { this.caption = caption; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public boolean isEditable() { return editable; }
    public void setEditable(boolean editable) { this.editable = editable; }
    public boolean isRequired() { return required; }
    public void setRequired(boolean required) { this.required = required; }
    public Map<String, String> getProperties() { return properties; }
    public Map<String, String> getEnumValues() { return enumValues; }
}
