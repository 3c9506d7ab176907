// Part of the host stand-in.
package io.jmix.ui.action;

/** A list action enabled only while its list has a selected row. */
public class ItemTrackingAction extends ListAction {
    public ItemTrackingAction(String id) {
        super(id);
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled() && (target == null || !target.getSelected().isEmpty());
    }
}
