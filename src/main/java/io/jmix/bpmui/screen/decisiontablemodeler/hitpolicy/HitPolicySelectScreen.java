/*
 * Dialog for choosing a DMN hit policy and, for COLLECT only, an aggregation. The caller fills the
 * fields through the setters, shows the screen, and reads the getters after it closes with the
 * commit action. Options for both pickers are loaded in onBeforeShow.
 */
package io.jmix.bpmui.screen.decisiontablemodeler.hitpolicy;

import io.jmix.bpmui.model.dmn.HitPolicy;
import io.jmix.bpmui.model.dmn.HitPolicyAggregation;
import io.jmix.ui.action.Action;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.HasValue;
import io.jmix.ui.screen.DialogMode;
import io.jmix.ui.screen.Screen;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import org.springframework.beans.factory.annotation.Autowired;

@UiController("bpm_HitPolicySelectScreen")
@UiDescriptor("hit-policy-select-screen.xml")
@DialogMode(width = "400px")
public class HitPolicySelectScreen extends Screen {

    @Autowired
    protected ComboBox<HitPolicy> hitPolicyLookup;
    @Autowired
    protected ComboBox<HitPolicyAggregation> aggregationLookup;

    public void setHitPolicy(HitPolicy hitPolicy) {
        hitPolicyLookup.setValue(hitPolicy);
    }

    public HitPolicy getHitPolicy() {
        return hitPolicyLookup.getValue();
    }

    /**
     * Call after setHitPolicy: changing the hit policy fires the value-change handler, which
     * clears the aggregation set here.
     */
    public void setAggregation(HitPolicyAggregation aggregation) {
        aggregationLookup.setValue(aggregation);
    }

    public HitPolicyAggregation getAggregation() {
        return aggregationLookup.getValue();
    }

    @Subscribe("hitPolicyLookup")
    protected void onHitPolicyLookupValueChange(HasValue.ValueChangeEvent<HitPolicy> event) {
        HitPolicy hitPolicy = event.getValue();
        // The aggregation picker is shown only for COLLECT. Any change of hit policy also resets
        // the aggregation, so a stale aggregation is never returned with a different policy.
        aggregationLookup.setVisible(hitPolicy == HitPolicy.COLLECT);
        aggregationLookup.setValue(null);
    }

    @Subscribe
    protected void onBeforeShow(BeforeShowEvent event) {
        hitPolicyLookup.setOptionsEnum(HitPolicy.class);
        aggregationLookup.setOptionsEnum(HitPolicyAggregation.class);
    }

    @Subscribe("selectAction")
    protected void onSelectAction(Action.ActionPerformedEvent event) {
        // The commit close action is how the caller tells a confirmed choice apart from a
        // cancelled one.
        close(WINDOW_COMMIT_AND_CLOSE_ACTION);
    }

    @Subscribe("closeAction")
    protected void onCloseAction(Action.ActionPerformedEvent event) {
        close(WINDOW_DISCARD_AND_CLOSE_ACTION);
    }
}
