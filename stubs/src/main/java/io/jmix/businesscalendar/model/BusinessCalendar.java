// Part of the host stand-in.
package io.jmix.businesscalendar.model;


public class BusinessCalendar {
    protected String code;
    protected String name;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
