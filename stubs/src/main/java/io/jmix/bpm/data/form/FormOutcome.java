// Part of the host stand-in.
package io.jmix.bpm.data.form;

import java.util.ArrayList;
import java.util.List;

/** An outcome of a user task form. */
public class FormOutcome {
    protected String id;
    protected String caption;
    protected String icon;
    protected List<FormOutputVariable> outputVariables = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getCaption() { return caption; }
    public void setCaption(String caption) { this.caption = caption; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public List<FormOutputVariable> getOutputVariables() { return outputVariables; }
    public void setOutputVariables(List<FormOutputVariable> outputVariables) { this.outputVariables = outputVariables; }
}
