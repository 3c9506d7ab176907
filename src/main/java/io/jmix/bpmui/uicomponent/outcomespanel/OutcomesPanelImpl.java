/*
 * Builds and runs the buttons that complete a workflow task. createLayout discards any previous
 * content and fills a horizontal or vertical box. It adds one button per outcome, or one generic
 * complete button when the list is null or empty. A click first runs the before-completion
 * predicate and then gathers variables. It then completes the task through BpmTaskService, calls
 * the after-completion handler and publishes a TaskCompletedUiEvent. Orientation and button width
 * are read only while buttons are built, so they take effect only if set before createLayout.
 */
package io.jmix.bpmui.uicomponent.outcomespanel;

import com.google.common.base.Strings;

import io.jmix.bpm.data.form.FormOutcome;
import io.jmix.bpm.service.BpmTaskService;
import io.jmix.bpmui.event.TaskCompletedUiEvent;
import io.jmix.core.Messages;
import io.jmix.ui.UiComponents;
import io.jmix.ui.UiEventPublisher;
import io.jmix.ui.action.Action;
import io.jmix.ui.action.BaseAction;
import io.jmix.ui.component.BoxLayout;
import io.jmix.ui.component.Button;
import io.jmix.ui.component.ComponentsHelper;
import io.jmix.ui.component.HBoxLayout;
import io.jmix.ui.component.VBoxLayout;
import io.jmix.ui.component.impl.AbstractComponent;
import io.jmix.ui.icon.JmixIcon;
import io.jmix.ui.widget.JmixCssActionsLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.flowable.task.api.Task;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class OutcomesPanelImpl extends AbstractComponent<JmixCssActionsLayout> implements OutcomesPanel {

    private static final Logger log = LoggerFactory.getLogger(OutcomesPanelImpl.class);

    /**
     * These services are injected fields. createLayout calls uiComponents at once, so injection
     * must happen before createLayout runs.
     */
    @Autowired
    protected BpmTaskService taskService;
    @Autowired
    protected UiComponents uiComponents;
    @Autowired
    protected Messages messages;
    @Autowired
    protected UiEventPublisher eventPublisher;

    /**
     * Read only in createLayout, so changing it afterwards alters nothing until the next
     * createLayout call.
     */
    protected Orientation orientation = Orientation.HORIZONTAL;

    /**
     * createLayout replaces the whole list and may set it to null, in which case getOutcomes
     * returns null.
     */
    protected List<FormOutcome> outcomes = new ArrayList<>();

    protected Supplier<Map<String, Object>> processVariablesSupplier;
    /**
     * Set by createLayout. Click handlers read this field when clicked, so they complete whatever
     * task the latest createLayout call stored.
     */
    protected Task task;

    protected Consumer<FormOutcome> afterTaskCompletedHandler;
    /**
     * Both are optional. The predicate receives the clicked outcome, or null for the generic
     * button. If it returns false, completion stops before any service call.
     */
    protected Predicate<FormOutcome> beforeTaskCompletedPredicate;

    /**
     * Each action built by the two button factories is appended here. getActions hands out a copy.
     */
    protected List<Action> actions = new ArrayList<>();

    /**
     * The inner box built by createLayout; it is null until then.
     */
    protected BoxLayout layout;

    protected String buttonsWidth;

    public OutcomesPanelImpl() {
        component = new JmixCssActionsLayout();
    }

    @Override
    public void createLayout(Task task, List<FormOutcome> outcomes) {
        this.task = task;
        this.outcomes = outcomes;

        // Old buttons are cleared so that a repeated call rebuilds the panel from scratch.
        component.removeAllComponents();

        layout = orientation == Orientation.VERTICAL ? uiComponents.create(VBoxLayout.class) :
                uiComponents.create(HBoxLayout.class);

        layout.setSpacing(true);

        // For example, outcomes [approve, reject] give two buttons, while null or an empty list
        // gives one complete button.
        if (outcomes != null && !outcomes.isEmpty()) {
            for (FormOutcome outcome : outcomes) {
                Button outcomeBtn = createOutcomeBtn(outcome);
                layout.add(outcomeBtn);
            }
        } else {
            Button completeTaskBtn = createCompleteTaskBtn();
            layout.add(completeTaskBtn);
        }

        // The Jmix box is unwrapped to its Vaadin widget because the root component is a Vaadin
        // layout.
        component.addComponent(ComponentsHelper.getComposition(layout));
    }

    protected Button createOutcomeBtn(FormOutcome outcome) {
        Button button = uiComponents.create(Button.class);

        // The action id is the outcome id. The caption falls back to the id when the caption is
        // null or empty, so an outcome with id approve and no caption shows approve.
        BaseAction outcomeBtnAction = new BaseAction(outcome.getId())
                .withCaption(!Strings.isNullOrEmpty(outcome.getCaption()) ?
                        outcome.getCaption() : outcome.getId())
                .withIcon(evaluateIconValue(outcome))
                .withHandler(actionPerformedEvent -> {
                    if (beforeTaskCompletedPredicate != null
                            && !beforeTaskCompletedPredicate.test(outcome)) {
                        return;
                    }

                    // The supplier is called again on each click. Without a supplier, an empty map
                    // is sent.
                    Map<String, Object> processVariables = processVariablesSupplier != null
                            ? processVariablesSupplier.get()
                            : new HashMap<>();

                    // The task is completed before the handler and the event run, so an exception
                    // from the service skips both.
                    taskService.completeTaskWithOutcome(task.getId(), outcome.getId(), processVariables);

                    if (afterTaskCompletedHandler != null) {
                        afterTaskCompletedHandler.accept(outcome);
                    }

                    // The event is published with this panel as its source and the task field as
                    // stored at click time.
                    eventPublisher.publishEvent(new TaskCompletedUiEvent(this, task));
                });

        button.setAction(outcomeBtnAction);

        // A width is applied only if it was set before this button was built.
        if (!Strings.isNullOrEmpty(buttonsWidth)) {
            button.setWidth(buttonsWidth);
        }

        actions.add(outcomeBtnAction);

        return button;
    }

    @Nullable
    protected String evaluateIconValue(FormOutcome outcome) {
        try {
            return !Strings.isNullOrEmpty(outcome.getIcon()) ?
                    JmixIcon.valueOf(outcome.getIcon()).source() : null;
        } catch (IllegalArgumentException e) {
            log.error("Cannot evaluate JmixIcon", e);
            return null;
        }
    }

    protected Button createCompleteTaskBtn() {
        Button button = uiComponents.create(Button.class);

        // The action has the fixed id completeTask, and its caption comes from the localized
        // message key completeTask for this class.
        BaseAction completeTaskBtnAction = new BaseAction("completeTask")
                .withCaption(messages.getMessage(getClass(), "completeTask"))
                .withIcon(JmixIcon.OK.source())
                .withHandler(actionPerformedEvent -> {
                    // No outcome exists here, so both the predicate and the after-completion
                    // handler receive null.
                    if (beforeTaskCompletedPredicate != null
                            && !beforeTaskCompletedPredicate.test(null)) {
                        return;
                    }

                    Map<String, Object> processVariables = processVariablesSupplier != null
                            ? processVariablesSupplier.get()
                            : new HashMap<>();

                    // This button completes the task without an outcome id, unlike the outcome
                    // buttons.
                    taskService.complete(task.getId(), processVariables);

                    if (afterTaskCompletedHandler != null) {
                        afterTaskCompletedHandler.accept(null);
                    }

                    eventPublisher.publishEvent(new TaskCompletedUiEvent(this, task));
                });

        button.setAction(completeTaskBtnAction);

        if (!Strings.isNullOrEmpty(buttonsWidth)) {
            button.setWidth(buttonsWidth);
        }

        actions.add(completeTaskBtnAction);

        return button;
    }

    @Override
    public Orientation getOrientation() {
        return orientation;
    }

    @Override
    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    @Override
    public List<FormOutcome> getOutcomes() {
        return outcomes;
    }

    @Override
    public Supplier<Map<String, Object>> getProcessVariablesSupplier() {
        return processVariablesSupplier;
    }

    @Override
    public void setProcessVariablesSupplier(Supplier<Map<String, Object>> processVariablesSupplier) {
        this.processVariablesSupplier = processVariablesSupplier;
    }

    @Override
    public Task getTask() {
        return task;
    }

    @Override
    public Consumer<FormOutcome> getAfterTaskCompletedHandler() {
        return afterTaskCompletedHandler;
    }

    @Override
    public void setAfterTaskCompletedHandler(Consumer<FormOutcome> afterTaskCompletedHandler) {
        this.afterTaskCompletedHandler = afterTaskCompletedHandler;
    }

    @Override
    public Predicate<FormOutcome> getBeforeTaskCompletedPredicate() {
        return beforeTaskCompletedPredicate;
    }

    @Override
    public void setBeforeTaskCompletedPredicate(Predicate<FormOutcome> beforeTaskCompletedPredicate) {
        this.beforeTaskCompletedPredicate = beforeTaskCompletedPredicate;
    }

    @Override
    public List<Action> getActions() {
        // A copy is returned, so callers cannot change the internal list.
        return new ArrayList<>(actions);
    }

    @Override
    public BoxLayout getLayout() {
        return layout;
    }

    /**
     * Not part of the interface. It replaces the stored box without changing what is displayed.
     */
    public void setLayout(BoxLayout layout) {
        this.layout = layout;
    }

    @Override
    public String getButtonsWidth() {
        return buttonsWidth;
    }

    @Override
    public void setButtonsWidth(String buttonsWidth) {
        this.buttonsWidth = buttonsWidth;
    }
}
