// Part of the host stand-in.
package io.jmix.bpm.data.form;

import java.util.ArrayList;
import java.util.List;

/** The form of a start event or user task (see ProcessFormDataExtractor for its BPMN form). */
public class FormData {
    protected String type;
    protected String screenId;
    protected String openMode;
    protected List<FormField> fields = new ArrayList<>();
    protected List<FormOutcome> outcomes = new ArrayList<>();
    protected List<FormParam> formParams = new ArrayList<>();
    protected List<FormOutputVariable> outputVariables = new ArrayList<>();

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getScreenId() { return screenId; }
    public void setScreenId(String screenId) { this.screenId = screenId; }
    public String getOpenMode() { return openMode; }
    public void setOpenMode(String openMode) { this.openMode = openMode; }
    public List<FormField> getFields() { return fields; }
    public List<FormOutcome> getOutcomes() { return outcomes; }
    public List<FormParam> getFormParams() { return formParams; }
    public List<FormOutputVariable> getOutputVariables() { return outputVariables; }
    public void setOutputVariables(List<FormOutputVariable> outputVariables) { this.outputVariables = outputVariables; }
}
