package io.jmix.bpmui.uicomponent.bpmnmodeler.command;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CreateOrUpdateFormDataCmd implements Serializable {

    public String elementId;
    public String type;
    public String screenId;
    public String openMode;
    public List<Map<String, Object>> fields;
    public List<Map<String, Object>> outcomes;

    public CreateOrUpdateFormDataCmd(String elementId, String type, String screenId, String openMode, List<Map<String, Object>> fields, List<Map<String, Object>> outcomes) {
        this.elementId = elementId;
        this.type = type;
        this.screenId = screenId;
        this.openMode = openMode;
        this.fields = fields;
        this.outcomes = outcomes;
    }
}
