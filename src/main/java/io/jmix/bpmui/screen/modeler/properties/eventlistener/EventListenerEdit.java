/*
 * Editor for an event listener entry that offers listener class names found on the class path, a
 * fixed set of entity types and a fixed list of event names. Chosen events are kept in the
 * selectedEvents list and shown as removable tokens in eventsBox. Each time the list changes, it
 * is written back to the entity as one comma-separated string. BeforeShow splits the stored string
 * into the list and builds one token per event. Picking an event in the lookup appends it only if
 * it is new, then clears the lookup.
 */
package io.jmix.bpmui.screen.modeler.properties.eventlistener;

import com.google.common.base.Strings;

import io.jmix.bpm.scanner.ClassPathScanner;
import io.jmix.bpm.scanner.DelegateClassInfo;
import io.jmix.bpmui.model.EventListenerModel;
import io.jmix.core.Messages;
import io.jmix.ui.UiComponents;
import io.jmix.ui.action.AbstractAction;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.Component;
import io.jmix.ui.component.HBoxLayout;
import io.jmix.ui.component.HasEnterPressHandler;
import io.jmix.ui.component.HasValue;
import io.jmix.ui.component.Label;
import io.jmix.ui.component.LinkButton;
import io.jmix.ui.component.VBoxLayout;
import io.jmix.ui.screen.EditedEntityContainer;
import io.jmix.ui.screen.Install;
import io.jmix.ui.screen.PrimaryEditorScreen;
import io.jmix.ui.screen.StandardEditor;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

@UiController("bpm_EventListener.edit")
@UiDescriptor("event-listener-edit.xml")
@PrimaryEditorScreen(EventListenerModel.class)
@EditedEntityContainer("eventListenerDc")
public class EventListenerEdit extends StandardEditor<EventListenerModel> {
    @Autowired
    protected ComboBox<String> eventSelectLookup;

    @Autowired
    protected UiComponents uiComponents;

    @Autowired
    protected VBoxLayout eventsBox;

    @Autowired
    protected ComboBox<String> entityTypeLookup;

    @Autowired
    protected ComboBox<String> classNameField;

    @Autowired
    protected ClassPathScanner classPathScanner;

    @Autowired
    protected Messages messages;

    /**
     * Working copy of the chosen event names; its order matches the tokens and the stored events
     * string.
     */
    protected List<String> selectedEvents = new ArrayList<>();

    @Subscribe
    protected void onBeforeShow(BeforeShowEvent event) {
        initEventsTokenList();
        entityTypeLookup.setOptionsMap(getEntityTypeOptionsMap());
        classNameField.setOptionsList(getClassNameOptionsList());

        // A null or empty string leaves the list empty; otherwise "TASK_CREATED,TASK_COMPLETED"
        // becomes two entries.
        if (!Strings.isNullOrEmpty(getEditedEntity().getEvents())) {
            // Wrapping in an ArrayList keeps the list resizable, because the list from
            // Arrays.asList alone rejects add and remove.
            selectedEvents = new ArrayList<>(Arrays.asList(getEditedEntity().getEvents().split(",")));
        }

        initEventsBox(selectedEvents);
    }

    @Install(to = "classNameField", subject = "enterPressHandler")
    private void classNameFieldEnterPressHandler(HasEnterPressHandler.EnterPressEvent event) {
        // Pressing Enter stores the typed text as the class name, so a name that is not among the
        // scanned options can still be set.
        getEditedEntity().setClassName(event.getText());
    }

    protected void initEventsBox(List<String> selectedEvents) {
        for (String selectedEvent : selectedEvents) {
            HBoxLayout eventTokenHbox = createEventToken(selectedEvent);
            eventsBox.add(eventTokenHbox);
        }
    }

    protected void initEventsTokenList() {
        eventSelectLookup.setOptionsList(getEventsOptionsList());
    }

    @Subscribe("eventSelectLookup")
    protected void onEventSelectLookupValueChange(HasValue.ValueChangeEvent<String> event) {
        // Handles the null value produced when the lookup is cleared below, so an empty selection
        // adds nothing.
        if (event.getValue() == null) return;
        // Duplicates are skipped, so each event name appears once in the list, the tokens and the
        // stored string; picking TASK_CREATED twice still stores "TASK_CREATED".
        if (!selectedEvents.contains(event.getValue())) {
            selectedEvents.add(event.getValue());
            HBoxLayout eventTokenHbox = createEventToken(event.getValue());
            eventsBox.add(eventTokenHbox);
            getEditedEntity().setEvents(String.join(",", selectedEvents));
        }

        // Reset after every pick, including a duplicate, so the lookup works as an add control
        // instead of holding a value.
        eventSelectLookup.setValue(null);
    }

    /**
     * Builds a row holding the event name and an icon-only remove link, whose action closes over
     * this row and this name.
     */
    protected HBoxLayout createEventToken(String eventName) {
        HBoxLayout hbox = uiComponents.create(HBoxLayout.class);

        Label<String> event = uiComponents.create(Label.class);
        event.setAlignment(Component.Alignment.MIDDLE_LEFT);
        event.setValue(eventName);
        hbox.add(event);

        LinkButton removeBtn = uiComponents.create(LinkButton.class);
        removeBtn.setAlignment(Component.Alignment.MIDDLE_LEFT);
        removeBtn.setCaption("");
        removeBtn.setIcon("font-icon:TIMES");
        hbox.add(removeBtn);

        removeBtn.setAction(new AbstractAction("remove") {
            @Override
            public void actionPerform(Component component) {
                // Removing drops the row, takes the name out of the list and rewrites the string,
                // e.g. removing B from A,B,C stores "A,C".
                eventsBox.remove(hbox);
                selectedEvents.remove(eventName);
                getEditedEntity().setEvents(String.join(",", selectedEvents));
            }
        });

        return hbox;
    }

    protected List<String> getClassNameOptionsList() {
        // Copies the scanned names of classes of the Flowable event listener delegate type into a
        // new list for the class combo.
        return new ArrayList<>(classPathScanner
                .getClassNamesImplementingInterface(DelegateClassInfo.DelegateClassInfoType.FLOWABLE_EVENT_LISTENER));
    }

    protected Map<String, String> getEntityTypeOptionsMap() {
        // Keys are captions looked up for each type name in this screen's messages, and values are
        // the raw type names the combo yields. LinkedHashMap keeps the listed order.
        Map<String, String> eventListenerTypes = new LinkedHashMap<>();
        List<String> typeNames = Arrays.asList("task", "execution", "process-instance", "process-definition", "job",
                "attachment", "comment", "identity-link");
        for (String typeName : typeNames) {
            eventListenerTypes.put(messages.getMessage(EventListenerEdit.class, typeName), typeName);
        }
        return eventListenerTypes;
    }

    protected List<String> getEventsOptionsList() {
        // Fixed event names offered by the lookup; the list from Arrays.asList has a fixed size
        // and is used only as options.
        return Arrays.asList("ENGINE_CREATED", "ENGINE_CLOSED", "ENTITY_CREATED", "ENTITY_INITIALIZED", "ENTITY_UPDATED",
                "ENTITY_DELETED", "ENTITY_SUSPENDED", "ENTITY_ACTIVATED", "JOB_EXECUTION_SUCCESS", "JOB_EXECUTION_FAILURE",
                "JOB_RETRIES_DECREMENTED", "TIMER_SCHEDULED", "TIMER_FIRED", "JOB_CANCELED", "ACTIVITY_STARTED", "ACTIVITY_COMPLETED",
                "ACTIVITY_CANCELLED", "ACTIVITY_SIGNALED", "ACTIVITY_MESSAGE_RECEIVED", "ACTIVITY_MESSAGE_WAITING", "ACTIVITY_MESSAGE_CANCELLED",
                "ACTIVITY_ERROR_RECEIVED", "UNCAUGHT_BPMN_ERROR", "ACTIVITY_COMPENSATE", "MULTI_INSTANCE_ACTIVITY_STARTED",
                "MULTI_INSTANCE_ACTIVITY_COMPLETED", "MULTI_INSTANCE_ACTIVITY_CANCELLED", "VARIABLE_CREATED", "VARIABLE_UPDATED",
                "VARIABLE_DELETED", "TASK_ASSIGNED", "TASK_CREATED", "TASK_COMPLETED", "PROCESS_CREATED", "PROCESS_STARTED",
                "PROCESS_COMPLETED", "PROCESS_COMPLETED_WITH_TERMINATE_END_EVENT", "PROCESS_CANCELLED", "MEMBERSHIP_CREATED",
                "MEMBERSHIP_DELETED", "MEMBERSHIPS_DELETED");
    }
}
