// Part of the host stand-in.
package io.jmix.ui.action;

import org.apache.commons.lang3.StringUtils;

/** A standard action of a dialog: OK, Cancel, Yes, No. */
public class DialogAction extends BaseAction {
    public DialogAction(Type type) {
        this(type, Status.NORMAL);
    }

    /**
     * The status is ignored here, unlike Jmix.
     */
    public DialogAction(Type type, Status status) {
        super(type.name().toLowerCase());
        setCaption(StringUtils.capitalize(getId()));
    }

    public enum Type {
        OK, CANCEL, YES, NO
    }
}
