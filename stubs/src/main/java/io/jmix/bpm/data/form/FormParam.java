// Part of the host stand-in.
package io.jmix.bpm.data.form;


/** A parameter handed to a process form screen. */
public class FormParam {
    protected String name;
    protected String value;
    protected FormParamValueSource valueSource;
    protected Object evaluatedValue;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public FormParamValueSource getValueSource() { return valueSource; }
    public void setValueSource(FormParamValueSource valueSource) { this.valueSource = valueSource; }
    public Object getEvaluatedValue() { return evaluatedValue; }
    public void setEvaluatedValue(Object evaluatedValue) { this.evaluatedValue = evaluatedValue; }
}
