/*
 * Edits a timer event through two containers: the event itself and its timer description.
 * Event-level edits go through the shared handler. Description edits either set the business
 * calendar on the timer definition, or resend the timer type with the value that belongs to it.
 * The type also decides which one of the three value fields is visible. The business calendar
 * lookup is shown only when at least one calendar is registered.
 */
package io.jmix.bpmui.screen.modeler.properties.timerevent;

import io.jmix.bpmui.model.TimerDefinitionType;
import io.jmix.bpmui.model.TimerDescriptionModel;
import io.jmix.bpmui.model.TimerEventModel;
import io.jmix.bpmui.screen.modeler.properties.AbstractElementPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.BusinessCalendarUiHelper;
import io.jmix.bpmui.screen.modeler.properties.ModelerPropsPanelUiHelper;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.UpdateEventDefinitionPropertiesCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.UpdateTimerDefinitionCmd;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.TextField;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The timer's type picks which of its values (date, duration or cycle) is shown and sent; the
 * business calendar is offered when one is registered.
 */
@UiController("bpm_TimerEventPropertiesFragment")
@UiDescriptor("timer-event-properties-fragment.xml")
public class TimerEventPropertiesFragment extends AbstractElementPropertiesFragment<TimerEventModel> {

    @Autowired
    protected InstanceContainer<TimerEventModel> timerEventDc;
    @Autowired
    protected InstanceContainer<TimerDescriptionModel> timerDescriptionDc;
    @Autowired
    protected ComboBox<TimerDefinitionType> timerTypeLookup;
    @Autowired
    protected TextField<String> timeDateField;
    @Autowired
    protected TextField<String> timeDurationField;
    @Autowired
    protected TextField<String> timeCycleField;
    @Autowired
    protected ComboBox<String> businessCalendarLookup;
    @Autowired
    protected ModelerPropsPanelUiHelper modelerPropsPanelUiHelper;
    @Autowired
    protected BusinessCalendarUiHelper businessCalendarUiHelper;

    @Override
    public Class<TimerEventModel> getInstanceClass() {
        return TimerEventModel.class;
    }

    @Override
    protected void onModelElementSet(TimerEventModel modelElement) {
        // Every enum constant is offered, so each type can be chosen here.
        timerTypeLookup.setOptionsList(Arrays.asList(TimerDefinitionType.values()));
        Map<String, String> calendars = businessCalendarUiHelper.getRegisteredBusinessCalendars();
        businessCalendarLookup.setOptionsMap(calendars);
        // With no registered calendars the lookup is hidden, since there is nothing to pick.
        businessCalendarLookup.setVisible(!calendars.isEmpty());
        timerEventDc.setItem(modelElement);
        // getTimerDescription() must be non-null; the next line dereferences it, and the
        // description container needs an item to bind.
        timerDescriptionDc.setItem(modelElement.getTimerDescription());
        // Visibility starts from the stored type, before the user changes anything.
        initValueFieldsVisibility(modelElement.getTimerDescription().getTimerDefinitionType());
    }

    /**
     * Exactly the field matching the type is shown; a null type hides all three.
     */
    protected void initValueFieldsVisibility(TimerDefinitionType type) {
        timeDateField.setVisible(type == TimerDefinitionType.TIME_DATE);
        timeDurationField.setVisible(type == TimerDefinitionType.TIME_DURATION);
        timeCycleField.setVisible(type == TimerDefinitionType.TIME_CYCLE);
    }

    @Subscribe(id = "timerEventDc", target = Target.DATA_CONTAINER)
    protected void onTimerEventDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<TimerEventModel> event) {
        modelerPropsPanelUiHelper.handleCommonPropertiesChanged(event, modeler);
    }

    @Subscribe(id = "timerDescriptionDc", target = Target.DATA_CONTAINER)
    protected void onTimerDescriptionDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<TimerDescriptionModel> event) {
        // The id comes from the event container, because the event's item here is the description,
        // not the element.
        String elementId = timerEventDc.getItem().getBusinessId();
        TimerDescriptionModel timer = event.getItem();
        if ("businessCalendarName".equals(event.getProperty())) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("businessCalendarName", event.getValue());
            modeler.updateEventDefinitionProperties(new UpdateEventDefinitionPropertiesCmd(elementId,
                    "bpmn:TimerEventDefinition", properties));
            // The calendar is separate from the timer value, so returning here avoids resending
            // the type and value.
            return;
        }
        if ("timerDefinitionType".equals(event.getProperty())) {
            // Only a type change moves visibility; value edits leave the fields as they are.
            initValueFieldsVisibility(timer.getTimerDefinitionType());
        }
        TimerDefinitionType type = timer.getTimerDefinitionType();
        if (type != null) {
            // Only the value of the current type is sent. With type TIME_DURATION, editing the
            // duration sends the type id and timeDuration. An edit to a hidden field resends the
            // visible field's current value unchanged.
            String value = type == TimerDefinitionType.TIME_DATE ? timer.getTimeDate()
                    : type == TimerDefinitionType.TIME_DURATION ? timer.getTimeDuration() : timer.getTimeCycle();
            // A null type sends nothing, so a timer with no type chosen is never written to the
            // diagram.
            modeler.updateTimerEventDefinition(new UpdateTimerDefinitionCmd(elementId, type.getId(), value));
        }
    }
}
