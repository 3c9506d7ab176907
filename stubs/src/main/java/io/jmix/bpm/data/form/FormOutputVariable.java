// Part of the host stand-in.
package io.jmix.bpm.data.form;


/** An output variable of a process form. */
public class FormOutputVariable {
    protected String name;
    protected Class<?> type;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Class<?> getType() { return type; }
    public void setType(Class<?> type) { this.type = type; }
}
