// Part of the host stand-in.
package io.jmix.ui.icon;

/** Icons by name; the source is the font icon reference a component shows. */
public enum JmixIcon {
    OK,
    DIALOG_OK;

    public String source() {
        return "font-icon:" + name();
    }
}
