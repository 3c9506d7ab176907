/*
 * Declares a panel of buttons that complete a Flowable user task. It shows one button per form
 * outcome, or a single complete button when there are no outcomes. Callers can supply process
 * variables, veto completion with a predicate, react after completion, and set orientation and
 * button width. They then build the buttons with createLayout.
 */
package io.jmix.bpmui.uicomponent.outcomespanel;

import io.jmix.bpm.data.form.FormOutcome;
import io.jmix.ui.action.Action;
import io.jmix.ui.component.BoxLayout;
import io.jmix.ui.component.Component;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.flowable.task.api.Task;

public interface OutcomesPanel extends Component {
    String NAME = "outcomesPanel";

    void createLayout(Task task, List<FormOutcome> outcomes);

    Orientation getOrientation();
    void setOrientation(Orientation orientation);

    List<FormOutcome> getOutcomes();

    Supplier<Map<String, Object>> getProcessVariablesSupplier();
    void setProcessVariablesSupplier(Supplier<Map<String, Object>> processVariablesSupplier);

    Task getTask();

    Consumer<FormOutcome> getAfterTaskCompletedHandler();
    void setAfterTaskCompletedHandler(Consumer<FormOutcome> afterTaskCompletedHandler);

    Predicate<FormOutcome> getBeforeTaskCompletedPredicate();
    void setBeforeTaskCompletedPredicate(Predicate<FormOutcome> beforeTaskCompletedPredicate);

    List<Action> getActions();

    BoxLayout getLayout();

    String getButtonsWidth();
    void setButtonsWidth(String buttonsWidth);

    enum Orientation {
        VERTICAL,
        HORIZONTAL
    }
}
