/*
 * Drives the script task, message, error, timer, signal and terminate event, process, participant
 * and subprocess properties panels, and checks the exact commands each edit sends to the modeler.
 * Every panel opens against XML, a definitions document with messages m1 and m3, error e1 with
 * code F1 and an empty process p1; message and error lookups and the process definition tables
 * take their rows from it. Commands arrive as strings of the form function name, space, JSON
 * arguments. sent() is drained between steps, so each check sees only the latest edit.
 */
package io.jmix.bpmui.screen.modeler.properties;

import io.jmix.bpmui.model.TimerDefinitionType;
import io.jmix.bpmui.screen.modeler.properties.errorevent.ErrorEventPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.messageevent.MessageEventPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.participant.ParticipantPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.process.ProcessPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.scripttask.ScriptTaskPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.signalevent.SignalEventPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.subprocess.SubProcessPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.terminateendevent.TerminateEndEventPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.timerevent.TimerEventPropertiesFragment;
import io.jmix.businesscalendar.model.BusinessCalendar;
import io.jmix.businesscalendar.repository.BusinessCalendarRepository;
import io.jmix.ui.Notifications;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.Component;
import io.jmix.ui.component.Field;
import io.jmix.ui.component.Table;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class ModelerPanelsTest extends PanelTestSupport {
    /**
     * The definitions document shared by every test here; its root elements appear in document
     * order wherever a panel lists them.
     */
    static final String XML = "<bpmn:definitions xmlns:bpmn=\"http://www.omg.org/spec/BPMN/20100524/MODEL\">"
            + "<bpmn:message id=\"m1\" name=\"Order placed\"/><bpmn:message id=\"m3\" name=\"Order paid\"/>"
            + "<bpmn:error id=\"e1\" name=\"Failure\" errorCode=\"F1\"/><bpmn:process id=\"p1\"/></bpmn:definitions>";

    @Autowired
    BusinessCalendarRepository calendars;
    @Autowired
    Notifications notifications;

    @SuppressWarnings("rawtypes")
    @Override
    void open(Class<? extends AbstractElementPropertiesFragment> panelClass, String json) {
        open(panelClass, json, XML);
    }

    /**
     * Resolves the table by id and runs the named action with the table as the action's source.
     */
    void perform(String tableId, String actionId) {
        Component table = component(tableId);
        ((Table<?>) table).getAction(actionId).actionPerform(table);
    }

    @Test
    void renamingAndDocumentingAnElementSendsItsCommands() {
        open(ScriptTaskPropertiesFragment.class,
                "{\"$type\":\"bpmn:ScriptTask\",\"id\":\"script1\",\"name\":\"Old\",\"scriptFormat\":\"groovy\",\"script\":\"x\"}");
        assertEquals("groovy", this.<Field<String>>component("scriptFormatField").getValue());
        set("nameField", "New");
        set("documentationField", "Docs");
        set("scriptField", "y");
        set("idField", "script2");
        List<String> sent = sent();
        // Four edits produce four commands, in edit order. The id change comes last, and it
        // addresses the element by its old id, script1.
        assertEquals(4, sent.size(), sent.toString());
        assertCall(sent.get(0), "updateElementProperties", "\"elementId\":\"script1\"", "\"name\":\"New\"");
        // Documentation is sent as a list property made of bpmn:Documentation elements, not as a
        // plain property.
        assertCall(sent.get(1), "createAndSetListProperty", "\"elementId\":\"script1\"", "\"propertyName\":\"documentation\"",
                "\"elementType\":\"bpmn:Documentation\"", "\"text\":\"Docs\"");
        assertCall(sent.get(2), "updateElementProperties", "\"script\":\"y\"");
        assertCall(sent.get(3), "updateElementProperties", "\"elementId\":\"script1\"", "\"id\":\"script2\"");
    }

    @Test
    void messageIsChosenFromTheProcessOrCreated() {
        open(MessageEventPropertiesFragment.class, "{\"$type\":\"bpmn:IntermediateCatchEvent\",\"id\":\"catch1\","
                + "\"eventDefinitions\":[{\"$type\":\"bpmn:MessageEventDefinition\",\"messageRef\":{\"$type\":\"bpmn:Message\",\"id\":\"m1\"}}]}");
        ComboBox<String> lookup = component("messageLookup");
        assertEquals("m1", lookup.getValue());
        lookup.setValue("m3");
        assertCall(sent().get(0), "updateEventDefinition", "\"elementId\":\"catch1\"",
                "\"eventDefinitionType\":\"bpmn:MessageEventDefinition\"", "\"referencedElementId\":\"m3\"");

        // __createNewDefinition is a lookup option that opens a creation dialog. Closing that
        // dialog puts the previous value back, and the next sent() discards whatever the round
        // trip queued.
        lookup.setValue("__createNewDefinition");
        click(dialog("closeBtn"));
        assertEquals("m3", lookup.getValue());
        sent();
        lookup.setValue("__createNewDefinition");
        setInDialog("nameField", "Shipped");
        commitDialog();
        // Committing without an id shows this notification and sends nothing; the dialog stays
        // open, so the id can still be filled in.
        assertEquals("Id is required", notifications.getShown().get(notifications.getShown().size() - 1).getDescription());
        assertTrue(sent().isEmpty());
        setInDialog("idField", "m9");
        commitDialog();
        List<String> sent = sent();
        // A valid commit creates the message root element first and then points the event
        // definition's messageRef at it; the lookup then shows the new id.
        assertCall(sent.get(0), "createOrUpdateRootElement", "\"elementType\":\"bpmn:Message\"", "\"id\":\"m9\"", "\"name\":\"Shipped\"");
        assertCall(sent.get(1), "updateEventDefinition", "\"referencedElementId\":\"m9\"", "\"referencePropertyName\":\"messageRef\"");
        assertEquals("m9", lookup.getValue());
    }

    @Test
    void errorIsChosenFromTheProcessOrCreated() {
        open(ErrorEventPropertiesFragment.class, "{\"$type\":\"bpmn:BoundaryEvent\",\"id\":\"boundary1\","
                + "\"eventDefinitions\":[{\"$type\":\"bpmn:ErrorEventDefinition\"}]}");
        ComboBox<String> lookup = component("errorLookup");
        lookup.setValue("e1");
        // The error event starts without an errorRef, and choosing e1 sends a reference typed
        // bpmn:Error.
        assertCall(sent().get(0), "updateEventDefinition", "\"elementId\":\"boundary1\"",
                "\"referencedElementType\":\"bpmn:Error\"", "\"referencedElementId\":\"e1\"");

        lookup.setValue("__createNewDefinition");
        click(dialog("closeBtn"));
        assertEquals("e1", lookup.getValue());
        sent();
        lookup.setValue("__createNewDefinition");
        setInDialog("idField", "e9");
        setInDialog("nameField", "Timeout");
        setInDialog("errorCodeField", "T9");
        commitDialog();
        List<String> sent = sent();
        // The new error's code travels with the root element command, before the reference is
        // updated.
        assertCall(sent.get(0), "createOrUpdateRootElement", "\"elementType\":\"bpmn:Error\"", "\"errorCode\":\"T9\"");
        assertCall(sent.get(1), "updateEventDefinition", "\"referencedElementId\":\"e9\"", "\"referencePropertyName\":\"errorRef\"");
    }

    @Test
    void timerTypeAndValueAreSent() {
        // Adds calendar std only when it is absent, so that the fixture's businessCalendarName
        // resolves in the lookup and repeated runs add no duplicate.
        if (calendars.getAllBusinessCalendars().stream().noneMatch(c -> "std".equals(c.getCode()))) {
            BusinessCalendar calendar = new BusinessCalendar();
            calendar.setCode("std");
            calendar.setName("Standard");
            calendars.addBusinessCalendar(calendar);
        }
        open(TimerEventPropertiesFragment.class, "{\"$type\":\"bpmn:IntermediateCatchEvent\",\"id\":\"timer1\",\"eventDefinitions\":"
                + "[{\"$type\":\"bpmn:TimerEventDefinition\",\"businessCalendarName\":\"std\",\"timeDuration\":{\"$type\":\"bpmn:FormalExpression\",\"body\":\"PT1H\"}}]}");
        // The timer type is derived from the timeDuration expression the definition carries.
        assertEquals(TimerDefinitionType.TIME_DURATION, this.<Field<?>>component("timerTypeLookup").getValue());
        assertEquals("PT1H", this.<Field<?>>component("timeDurationField").getValue());
        // Only the field for the current timer type is visible.
        assertFalse(this.<Component>component("timeCycleField").isVisible());

        set("timeDurationField", "PT2H");
        set("timerTypeLookup", TimerDefinitionType.TIME_CYCLE);
        assertTrue(this.<Component>component("timeCycleField").isVisible());
        set("timeCycleField", "R3/PT10M");
        List<String> sent = sent();
        // Three edits produce three commands: the new duration, the type switch and the cycle.
        // Only the first and the last are inspected.
        assertEquals(3, sent.size(), sent.toString());
        assertCall(sent.get(0), "updateTimerEventDefinition", "\"elementId\":\"timer1\"", "\"timerDefinitionType\":\"timeDuration\"",
                "\"timerDefinition\":\"PT2H\"");
        assertCall(sent.get(2), "updateTimerEventDefinition", "\"timerDefinitionType\":\"timeCycle\"", "\"timerDefinition\":\"R3/PT10M\"");

        assertTrue(this.<Component>component("businessCalendarLookup").isVisible());
        assertEquals("std", this.<Field<?>>component("businessCalendarLookup").getValue());
        set("businessCalendarLookup", null);
        // Clearing the calendar goes through updateEventDefinitionProperties with a null name, not
        // through the timer definition command.
        assertCall(sent().get(0), "updateEventDefinitionProperties", "\"elementId\":\"timer1\"",
                "\"eventDefinitionType\":\"bpmn:TimerEventDefinition\"", "\"businessCalendarName\":null");
    }

    @Test
    void signalAndTerminateAllGoToTheEventDefinition() {
        open(SignalEventPropertiesFragment.class, "{\"$type\":\"bpmn:IntermediateThrowEvent\",\"id\":\"throw1\","
                + "\"eventDefinitions\":[{\"$type\":\"bpmn:SignalEventDefinition\",\"signalRef\":{\"id\":\"s1\"}}]}");
        // The signal reference is read from the id nested inside signalRef.
        assertEquals("s1", this.<Field<?>>component("signalRefField").getValue());
        set("signalRefField", "s2");
        assertCall(sent().get(0), "updateEventDefinition", "\"elementId\":\"throw1\"",
                "\"referencedElementType\":\"bpmn:Signal\"", "\"referencedElementId\":\"s2\"", "\"referencePropertyName\":\"signalRef\"");

        open(TerminateEndEventPropertiesFragment.class, "{\"$type\":\"bpmn:EndEvent\",\"id\":\"end1\","
                + "\"eventDefinitions\":[{\"$type\":\"bpmn:TerminateEventDefinition\"}]}");
        set("terminateAllField", true);
        // The boolean is sent as a JSON true on the terminate event definition.
        assertCall(sent().get(0), "updateEventDefinitionProperties", "\"elementId\":\"end1\"",
                "\"eventDefinitionType\":\"bpmn:TerminateEventDefinition\"", "\"terminateAll\":true");
    }

    @Test
    void processShowsItsDefinitionsAndAddsAnEventListener() {
        open(ProcessPropertiesFragment.class, "{\"$type\":\"bpmn:Process\",\"id\":\"p1\",\"name\":\"Order\",\"extensionElements\":"
                + "{\"$type\":\"bpmn:ExtensionElements\",\"values\":[{\"$type\":\"flowable:EventListener\",\"events\":\"TASK_CREATED\",\"class\":\"a.B\",\"entityType\":\"job\"}]}}");
        // The message table lists ids in document order, and the error table shows each error
        // code.
        assertEquals(List.of("m1", "m3"), column("messageDefinitionsTable", "businessId"));
        assertEquals(List.of("F1"), column("errorDefinitionsTable", "errorCode"));
        assertEquals(List.of("a.B"), column("eventListenersTable", "className"));

        perform("eventListenersTable", "create");
        setInDialog("eventSelectLookup", "PROCESS_STARTED");
        setInDialog("classNameField", "c.D");
        setInDialog("entityTypeLookup", "task");
        commitDialog();
        List<String> sent = sent();
        assertEquals(3, sent.size(), sent.toString());
        // Adding a listener rewrites the whole set: every flowable:EventListener is removed, then
        // the existing listener and the new one are recreated. That makes three commands.
        assertCall(sent.get(0), "removeExtensionElements", "\"elementId\":\"p1\"", "\"flowable:EventListener\"");
        assertCall(sent.get(1), "createOrUpdateExtensionElement", "\"events\":\"TASK_CREATED\"", "\"class\":\"a.B\"", "\"entityType\":\"job\"");
        assertCall(sent.get(2), "createOrUpdateExtensionElement", "\"events\":\"PROCESS_STARTED\"", "\"class\":\"c.D\"",
                "\"entityType\":\"task\"");

        Table<Object> messages = component("messageDefinitionsTable");
        messages.setSelected(List.of(messages.getItems().getItems().iterator().next()));
        perform("messageDefinitionsTable", "edit");
        setInDialog("idField", "m7");
        commitDialog();
        // The edit addresses the message by its old id, m1, and carries the new id, m7.
        assertCall(sent().get(0), "createOrUpdateRootElement", "\"elementId\":\"m1\"", "\"id\":\"m7\"");

        perform("messageDefinitionsTable", "create");
        setInDialog("idField", "m5");
        setInDialog("nameField", "Cancelled");
        commitDialog();
        set("documentationField", "About orders");
        sent = sent();
        assertCall(sent.get(0), "createOrUpdateRootElement", "\"elementType\":\"bpmn:Message\"", "\"id\":\"m5\"");
        // Process documentation goes through its own updateProcessDocumentation command.
        assertCall(sent.get(1), "updateProcessDocumentation", "\"elementId\":\"p1\"", "About orders");
        // The rename is reflected in place and the new message is appended, giving m7, m3, m5.
        assertEquals(List.of("m7", "m3", "m5"), column("messageDefinitionsTable", "businessId"));
    }

    @Test
    void participantEditsTheEventListenersOfItsProcess() {
        // The participant's processRef carries the process's extension elements, and the listener
        // table shows those.
        open(ParticipantPropertiesFragment.class, "{\"$type\":\"bpmn:Participant\",\"id\":\"pool1\",\"processRef\":{\"$type\":\"bpmn:Process\","
                + "\"id\":\"p1\",\"extensionElements\":{\"values\":[{\"$type\":\"flowable:EventListener\",\"class\":\"a.B\"}]}}}");
        assertEquals(List.of("a.B"), column("eventListenersTable", "className"));
        Table<Object> listeners = component("eventListenersTable");
        listeners.setSelected(List.of(listeners.getItems().getItems().get(0)));
        perform("eventListenersTable", "remove");
        // Removing the only listener sends exactly one command, addressed to the participant, that
        // removes the flowable:EventListener elements of its process.
        assertEquals(List.of("removeParticipantProcessExtensionElements {\"elementId\":\"pool1\",\"extensionElementType\":\"flowable:EventListener\"}"),
                sent());
        perform("eventListenersTable", "create");
        setInDialog("classNameField", "c.D");
        commitDialog();
        List<String> sent = sent();
        // The created listener's command is the second one sent, addressed to the participant
        // rather than the process.
        assertCall(sent.get(1), "createOrUpdateParticipantProcessExtensionElement", "\"elementId\":\"pool1\"", "\"class\":\"c.D\"");
    }

    @Test
    void executionListenerAddedThroughItsEditor() {
        open(SubProcessPropertiesFragment.class, "{\"$type\":\"bpmn:SubProcess\",\"id\":\"sub1\"}");
        perform("executionListenersTable", "create");
        setInDialog("eventLookup", "end");
        setInDialog("typeLookup", "expression");
        setInDialog("expressionField", "${audit.log(execution)}");
        commitDialog();
        List<String> sent = sent();
        // As with process listeners, a removal precedes the recreation. With one listener only two
        // commands result, and the listener is added through createListener.
        assertEquals(2, sent.size(), sent.toString());
        assertCall(sent.get(0), "removeExtensionElements", "\"elementId\":\"sub1\"", "\"flowable:ExecutionListener\"");
        assertCall(sent.get(1), "createListener", "\"listenerType\":\"flowable:ExecutionListener\"", "\"event\":\"end\"",
                "\"expression\":\"${audit.log(execution)}\"");
    }

    /**
     * Reads the displayed cell value of one column for every row, in item order.
     */
    List<Object> column(String tableId, String columnId) {
        Table<Object> table = component(tableId);
        return table.getItems().getItems().stream().map(i -> table.getCellValue(i, columnId)).collect(Collectors.toList());
    }

    static void assertCall(String call, String function, String... parts) {
        // Requiring the function name followed by a space keeps updateEventDefinition from
        // matching updateEventDefinitionProperties.
        assertTrue(call.startsWith(function + " "), call);
        // Each part only has to appear somewhere in the call; neither their order nor their
        // position is checked.
        for (String part : parts) {
            assertTrue(call.contains(part), part + " not in " + call);
        }
    }
}
