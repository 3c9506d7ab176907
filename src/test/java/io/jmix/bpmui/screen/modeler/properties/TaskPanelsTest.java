/*
 * Exercises the start event, lane, service task, send email task and entity data task panels from
 * the outside. Each test opens a panel, edits it through fields, buttons, table actions and
 * dialogs, and checks which modeler calls result. The assertions look for JSON fragments inside
 * recorded calls, so key order and other content do not matter. Tests often read sent() between
 * steps: this drains the record, so later checks cover only the steps after that point.
 */
package io.jmix.bpmui.screen.modeler.properties;

import hostapp.TestBeans;
import io.jmix.bpm.reflection.MethodInfo;
import io.jmix.bpmui.model.AssigneeSource;
import io.jmix.bpmui.model.FieldModel;
import io.jmix.bpmui.model.FormType;
import io.jmix.bpmui.model.ProcessVariableModel;
import io.jmix.bpmui.screen.modeler.properties.entitydatatask.EntityDataTaskPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.lane.LanePropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.sendemailtask.SendEmailTaskPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.servicetask.ServiceTaskPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.startevent.StartEventPropertiesFragment;
import io.jmix.core.security.CurrentAuthentication;
import io.jmix.core.security.UserRepository;
import io.jmix.ui.Notifications;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.Field;
import io.jmix.ui.component.Table;
import io.jmix.ui.component.impl.AbstractField;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.util.ReflectionTestUtils;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

@ContextConfiguration(classes = TestBeans.class)
class TaskPanelsTest extends PanelTestSupport {
    /**
     * JSON form of the extension elements on the start event in XML, so the model element given to
     * the panel matches the diagram.
     */
    static final String PROCESS_VARIABLES = "\"extensionElements\":{\"values\":[{\"$type\":\"jmix:ProcessVariables\",\"values\":"
            + "[{\"$type\":\"jmix:ProcessVariable\",\"name\":\"amount\",\"type\":\"long\"}]}]}";

    @Autowired
    Notifications notifications;
    @Autowired
    UserRepository userRepository;
    @Autowired
    CurrentAuthentication currentAuthentication;

    @Test
    void startEventFormAndProcessVariables() {
        // The element and the diagram both declare amount, so the variables table starts with that
        // one row.
        open(StartEventPropertiesFragment.class, "{\"$type\":\"bpmn:StartEvent\",\"id\":\"start\"," + PROCESS_VARIABLES + "}");
        Table<ProcessVariableModel> variables = component("processVariablesTable");
        assertEquals("amount", variables.getItems().getItems().get(0).getName());
        set("formTypeLookup", FormType.INPUT_DIALOG);
        // create on the form fields table opens the field editor dialog, which the next steps fill
        // in.
        perform(component("formFieldsTable"), "create");
        setInDialog("processVariableLookup", "amount");
        // Choosing the variable copies its declared type, long, into the field type without the
        // test setting it.
        assertEquals("long", this.<Field<String>>dialog("formFieldTypeLookupField").getValue());
        commitDialog();
        // Committing the dialog sends the form data for start with the new field amount of type
        // long.
        assertSent(sent(), "createOrUpdateFormData", "\"elementId\":\"start\"", "\"id\":\"amount\"", "\"type\":\"long\"");

        set("processVariableNameField", "order");
        set("processVariableTypeField", "entity");
        // The add and the remove are checked in one drained batch, so both calls must be recorded
        // after the form commit.
        click(component("addProcessVariableBtn"));
        // Row 0 is still amount after order was added, as the removeProcessVariable check for
        // amount confirms.
        perform(variables, "remove", variables.getItems().getItems().get(0));
        List<String> sent = sent();
        assertSent(sent, "createOrUpdateProcessVariable", "\"variableName\":\"order\"", "\"type\":\"entity\"");
        assertSent(sent, "removeProcessVariable", "\"variableName\":\"amount\"");
    }

    @Test
    void laneAssignmentDetails() {
        // A lane with only an id; an assignee expression is set first, then the source is switched
        // to a user provider.
        open(LanePropertiesFragment.class, "{\"$type\":\"bpmn:Lane\",\"id\":\"lane1\"}");
        set("assigneeExpressionField", "${initiator}");
        set("assigneeSourceLookup", AssigneeSource.USER_PROVIDER);
        set("assigneeUserProviderLookup", "test_Approvers");
        List<String> sent = sent();
        // The first update carries the expression source and the candidate users source users. The
        // later one carries the userProvider source with the assignee cleared to null.
        assertSent(sent, "createOrUpdateExtensionElement", "\"elementId\":\"lane1\"", "\"jmix:AssignmentDetails\"",
                "\"assignee\":\"${initiator}\"", "\"assigneeSource\":\"expression\"", "\"candidateUsersSource\":\"users\"");
        assertSent(sent, "createOrUpdateExtensionElement", "\"assigneeSource\":\"userProvider\"", "\"assignee\":null");
    }

    @Test
    void serviceTaskImplementationsAndFields() {
        open(ServiceTaskPropertiesFragment.class, "{\"$type\":\"bpmn:ServiceTask\",\"id\":\"svc1\"}");
        // Opening a bare service task already sends taskType springBean, before any field is
        // touched.
        assertSent(sent(), "updateElementProperties", "\"taskType\":\"springBean\"");
        set("beanNameField", "test_Orders");
        ComboBox<MethodInfo> methods = component("methodNameField");
        // Picks the method named reserve from the options offered for test_Orders; orElseThrow
        // fails the test if it is missing.
        methods.setValue(methods.getOptions().getOptions().filter(m -> m.getName().equals("reserve")).findFirst().orElseThrow());
        set("orderIdParamField", "A-1");
        set("quantityParamField", "5");
        List<String> sent = sent();
        // The spring bean element keeps the parameter value 5 as the string "5".
        assertSent(sent, "createOrUpdateSpringBean", "\"elementId\":\"svc1\"", "\"methodName\":\"reserve\"", "\"value\":\"5\"");
        // In the built expression A-1 is quoted and 5 is not, so the two parameter values are
        // written in different forms.
        assertSent(sent, "updateElementProperties", "\"expression\":\"${test_Orders.reserve('A-1', 5)}\"");

        set("serviceTaskTypeLookupField", "javaDelegateClass");
        set("javaDelegateField", TestBeans.NotifyDelegate.class.getName());
        // After the delegate class is chosen, row 0 of the table is the field recipient, as the
        // check on recipient below shows.
        Table<FieldModel> fields = component("fieldsTable");
        // Editing row 0 sets recipient to a string value; the following create adds a second
        // field, extra, holding an expression.
        perform(fields, "edit", fields.getItems().getItems().get(0));
        setInDialog("typeLookup", "string");
        setInDialog("stringField", "boss");
        commitDialog();
        perform(fields, "create");
        setInDialog("nameField", "extra");
        setInDialog("typeLookup", "expression");
        setInDialog("expressionField", "${x}");
        commitDialog();
        sent = sent();
        assertSent(sent, "updateElementProperties", "\"class\":\"" + TestBeans.NotifyDelegate.class.getName() + "\"");
        assertSent(sent, "createOrUpdateExtensionElement", "\"flowable:Field\"", "\"name\":\"recipient\"", "\"string\":\"boss\"");
        assertSent(sent, "createOrUpdateExtensionElement", "\"name\":\"extra\"", "\"expression\":\"${x}\"");
        List<FieldModel> rows = fields.getItems().getMutableItems();
        // Moving row 1 to the front of the mutable list is enough to make the panel resend both
        // fields, extra first and recipient second, as the last two calls.
        rows.add(0, rows.remove(1));
        sent = sent();
        assertTrue(sent.get(sent.size() - 2).contains("\"name\":\"extra\"") && sent.get(sent.size() - 1).contains("\"name\":\"recipient\""), sent.toString());
        // Row 1 is now recipient. Removing it yields exactly two calls, one of which rewrites
        // extra.
        perform(fields, "remove", fields.getItems().getItems().get(1));
        sent = sent();
        assertEquals(2, sent.size(), sent.toString());
        assertSent(sent, "createOrUpdateExtensionElement", "\"name\":\"extra\"");

        set("serviceTaskTypeLookupField", "expression");
        set("expressionField", "${orders.check()}");
        set("serviceTaskTypeLookupField", "delegateExpression");
        set("delegateExpressionField", "${notifier}");
        // The expression and delegateExpression values each go out under their own property, even
        // though the type was switched twice in a row.
        sent = sent();
        assertSent(sent, "updateElementProperties", "\"expression\":\"${orders.check()}\"");
        assertSent(sent, "updateElementProperties", "\"delegateExpression\":\"${notifier}\"");
    }

    @Test
    void sendEmailTaskRecipientsContentAndAttachment() {
        // A service task of type jmix-send-email is opened with this panel.
        open(SendEmailTaskPropertiesFragment.class, "{\"$type\":\"bpmn:ServiceTask\",\"id\":\"mail1\",\"type\":\"jmix-send-email\"}");
        click(component("editToBtn"));
        AbstractField<?> address = dialog("addressField");
        // pressEnter acts as typed text followed by Enter. An invalid address is rejected with a
        // notification whose description quotes it, and the valid one is then accepted.
        address.pressEnter("not an address");
        assertTrue(notifications.getShown().get(notifications.getShown().size() - 1).getDescription().contains("not an address"));
        address.pressEnter("boss@example.com");
        // okButton closes the recipients dialog; the address then shows up in the to field sent
        // below.
        click(dialog("okButton"));
        set("subjectField", "Order approved");
        click(component("editEmailBodyBtn"));
        // The body is edited in its own rich text dialog, and the markup reaches the content field
        // as entered.
        setInDialog("richTextAreaField", "<b>Done</b>");
        click(dialog("okButton"));
        perform(component("emailAttachmentsTable"), "create");
        setInDialog("nameField", "invoice.pdf");
        setInDialog("valueField", "${invoice}");
        commitDialog();
        // All four updates are checked in one batch, each identified by its field name: to,
        // subject, content and attachments.
        List<String> sent = sent();
        assertSent(sent, "createOrUpdateExtensionElement", "\"elementId\":\"mail1\"", "\"name\":\"to\"", "\"string\":\"boss@example.com\"");
        assertSent(sent, "createOrUpdateExtensionElement", "\"name\":\"subject\"", "\"string\":\"Order approved\"");
        assertSent(sent, "createOrUpdateExtensionElement", "\"name\":\"content\"", "<b>Done</b>");
        assertSent(sent, "createOrUpdateExtensionElement", "\"name\":\"attachments\"", "invoice.pdf");
    }

    @Test
    void serviceTaskNotificationCarriesTheChoice() {
        open(ServiceTaskPropertiesFragment.class, "{\"$type\":\"bpmn:ServiceTask\",\"id\":\"svc2\"}");
        set("sendNotificationCheckBox", true);
        set("userExpressionComboBox", "initiator");
        set("notificationTemplateComboBox", "task-assigned");
        // One createListener call carries all three choices; the user choice initiator appears
        // wrapped as the expression ${initiator}.
        assertSent(sent(), "createListener", "${bpm_BpmSendNotificationExecutionListener}", "\"string\":\"true\"",
                "\"expression\":\"${initiator}\"", "\"string\":\"task-assigned\"");
    }

    @Test
    void entityDataTaskCreateModifyAndLoad() {
        userRepository.addUsers("tp_admin");
        // The entity panel is opened with the newly registered tp_admin as current user.
        currentAuthentication.setUser(userRepository.loadUserByUsername("tp_admin"));
        open(EntityDataTaskPropertiesFragment.class, "{\"$type\":\"bpmn:ServiceTask\",\"id\":\"data1\",\"type\":\"jmix-create-entity\"}");
        set("entityNameLookupField", "bpm_ContentStorage");
        perform(component("entityAttributesTable"), "create");
        setInDialog("nameField", "name");
        setInDialog("valueTypeLookup", "expression");
        ((Field<Object>) ReflectionTestUtils.getField(last(), "attributeValueField")).setValue("${docName}");
        commitDialog();
        set("resultVariableField", "doc");
        List<String> sent = sent();
        assertSent(sent, "createOrUpdateExtensionElement", "\"elementId\":\"data1\"", "\"name\":\"entityName\"", "bpm_ContentStorage");
        assertSent(sent, "createOrUpdateExtensionElement", "\"name\":\"entityAttributes\"", "${docName}");
        assertSent(sent, "createOrUpdateExtensionElement", "\"name\":\"resultVariable\"", "\"string\":\"doc\"");

        set("taskTypeLookupField", "jmix-modify-entity");
        // doc is entered as typed text through pressEnter, not picked from the lookup's options.
        this.<AbstractField<?>>component("processVariableLookupField").pressEnter("doc");
        assertSent(sent(), "updateElementProperties", "\"type\":\"jmix-modify-entity\"");

        set("taskTypeLookupField", "jmix-load-entities-jpql");
        set("jpqlField", "select c from bpm_ContentStorage c");
        set("resultVariableField", "docs");
        // After the switch to the JPQL load type, the query and the new result variable docs are
        // each sent as their own field.
        sent = sent();
        assertSent(sent, "updateElementProperties", "\"type\":\"jmix-load-entities-jpql\"");
        assertSent(sent, "createOrUpdateExtensionElement", "\"name\":\"jpql\"", "select c from bpm_ContentStorage c");
        assertSent(sent, "createOrUpdateExtensionElement", "\"name\":\"resultVariable\"", "\"string\":\"docs\"");
    }

    @Test
    @SuppressWarnings("unchecked")
    void entityDataTaskReadsTheWholeProcess() {
        userRepository.addUsers("tp_admin");
        currentAuthentication.setUser(userRepository.loadUserByUsername("tp_admin"));
        // Extends XML with a create entity task data0 writing result variable old for entity
        // removed_Entity, and two user tasks with jmix-screen forms. It also adds two start events
        // that both declare order, one of them with a form field customer. The flowable namespace
        // is declared beside jmix so these elements can be written.
        String xml = XML.replace("xmlns:jmix", "xmlns:flowable=\"http://flowable.org/bpmn\" xmlns:jmix").replace("</bpmn:process>",
                "<bpmn:serviceTask id=\"data0\" flowable:type=\"jmix-create-entity\"><bpmn:extensionElements><flowable:field "
                        + "name=\"entityName\"><flowable:string>removed_Entity</flowable:string></flowable:field><flowable:field "
                        + "name=\"resultVariable\"><flowable:string>old</flowable:string></flowable:field></bpmn:extensionElements>"
                        + "</bpmn:serviceTask><bpmn:userTask id=\"draft\"><bpmn:extensionElements><jmix:FormData type=\"jmix-screen\" "
                        + "screenId=\"test_DraftForm\"/></bpmn:extensionElements></bpmn:userTask><bpmn:userTask id=\"review\">"
                        + "<bpmn:extensionElements><jmix:FormData type=\"jmix-screen\" screenId=\"test_ReviewForm\"/>"
                        + "</bpmn:extensionElements></bpmn:userTask><bpmn:startEvent id=\"byMail\"><bpmn:extensionElements><jmix:ProcessVariables>"
                        + "<jmix:ProcessVariable name=\"order\" type=\"entity\"><jmix:ProcessVariableProperty name=\"entityName\" "
                        + "value=\"bpm_ContentStorage\"/></jmix:ProcessVariable></jmix:ProcessVariables></bpmn:extensionElements></bpmn:startEvent>"
                        + "<bpmn:startEvent id=\"byTimer\"><bpmn:extensionElements><jmix:ProcessVariables><jmix:ProcessVariable name=\"order\" "
                        + "type=\"entity\"/></jmix:ProcessVariables><jmix:FormData type=\"default\"><jmix:FormField id=\"customer\" type=\"entity\"/>"
                        + "</jmix:FormData></bpmn:extensionElements></bpmn:startEvent></bpmn:process>");
        open(ServiceTaskPropertiesFragment.class, "{\"$type\":\"bpmn:ServiceTask\",\"id\":\"svc3\"}", xml);
        // Against this diagram, the notification user list offers only initiator.
        assertEquals(List.of("initiator"), this.<ComboBox<String>>component("userExpressionComboBox").getOptions().getOptions()
                .collect(Collectors.toList()));

        open(EntityDataTaskPropertiesFragment.class, "{\"$type\":\"bpmn:ServiceTask\",\"id\":\"data1\",\"type\":\"jmix-create-entity\","
                + "\"extensionElements\":{\"values\":[{\"$type\":\"flowable:Field\",\"name\":\"entityName\",\"string\":\"bpm_FormDataModel\"}]}}", xml);
        // With bpm_FormDataModel already named in the element, the entity lookup stays editable.
        assertTrue(this.<Field<String>>component("entityNameLookupField").isEditable());
        perform(component("entityAttributesTable"), "create");
        setInDialog("nameField", "type");
        ComboBox<String> value = (ComboBox<String>) ReflectionTestUtils.getField(last(), "attributeValueField");
        // jmix-screen is among the value options for the type attribute, and choosing it ends up
        // in the entityAttributes update.
        assertTrue(value.getOptions().getOptions().anyMatch("jmix-screen"::equals));
        value.setValue("jmix-screen");
        commitDialog();
        assertSent(sent(), "createOrUpdateExtensionElement", "\"name\":\"entityAttributes\"", "jmix-screen");

        set("taskTypeLookupField", "jmix-modify-entity");
        // The lookup lists customer, message, old and order alphabetically, each once, although
        // two start events declare order; the long variable amount is not offered.
        assertEquals(List.of("customer", "message", "old", "order"), this.<ComboBox<String>>component("processVariableLookupField").getOptions()
                .getOptions().collect(Collectors.toList()));
        set("taskTypeLookupField", null);
        // Clearing the task type sends type null for data1.
        assertSent(sent(), "updateElementProperties", "\"elementId\":\"data1\"", "\"type\":null");
    }
}
