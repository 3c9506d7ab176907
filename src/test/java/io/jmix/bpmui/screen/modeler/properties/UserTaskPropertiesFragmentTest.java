/*
 * Exercises the user task panel: assignee sources, the candidate users and candidate groups
 * dialogs, input dialog forms with plain, enum, entity and copied fields, multi instance settings,
 * listeners and extension properties. Every test opens the same task approve1, which already holds
 * a create task listener with class a.Audit. Each test then checks the modeler calls its edits
 * produce. Users and groups registered in a test through UserRepository and UserGroupService are
 * what its dialogs then offer.
 */
package io.jmix.bpmui.screen.modeler.properties;

import hostapp.TestBeans;
import io.jmix.bpm.entity.UserGroup;
import io.jmix.bpm.reflection.MethodInfo;
import io.jmix.bpm.service.UserGroupService;
import io.jmix.bpmui.model.AssigneeSource;
import io.jmix.bpmui.model.CandidateUsersSource;
import io.jmix.bpmui.model.ExtensionPropertyModel;
import io.jmix.bpmui.model.FormFieldEnumValueModel;
import io.jmix.bpmui.model.FormFieldModel;
import io.jmix.bpmui.model.FormType;
import io.jmix.bpmui.model.MultiAssigneeSource;
import io.jmix.bpmui.model.MultiInstanceType;
import io.jmix.bpmui.screen.modeler.properties.usertask.UserTaskPropertiesFragment;
import io.jmix.core.security.UserRepository;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.Table;
import io.jmix.ui.component.impl.AbstractField;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.screen.Screen;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

@ContextConfiguration(classes = TestBeans.class)
class UserTaskPropertiesFragmentTest extends PanelTestSupport {
    /**
     * The existing a.Audit listener lets the notification test check that other listeners are sent
     * again next to the new one.
     */
    static final String TASK = "{\"$type\":\"bpmn:UserTask\",\"id\":\"approve1\",\"name\":\"Approve\",\"extensionElements\":"
            + "{\"values\":[{\"$type\":\"flowable:TaskListener\",\"event\":\"create\",\"class\":\"a.Audit\"}]}}";

    @Autowired
    UserRepository userRepository;
    @Autowired
    UserGroupService userGroupService;

    @Test
    void assigneeAndCandidatesThroughTheirDialogs() {
        userRepository.addUsers("ut_alice", "ut_bob");
        // ut_alice belongs to group ut_managers, which the groups dialog selects at the end of
        // this test.
        userGroupService.addUserGroup("ut_managers", "Managers", "ut_alice");
        open(UserTaskPropertiesFragment.class, TASK);
        set("assigneeSourceLookup", AssigneeSource.PROCESS_VARIABLE);
        set("assigneeProcessVariableLookup", "manager");
        List<String> sent = sent();
        assertSent(sent, "updateElementProperties", "\"assigneeSource\":\"processVariable\"");
        // With the process variable source, the variable manager becomes the assignee
        // ${manager.username}.
        assertSent(sent, "updateElementProperties", "\"elementId\":\"approve1\"", "\"assignee\":\"${manager.username}\"");

        click(component("editCandidateUsersBtn"));
        setInDialog("userSuggestionField", "ut_alice");
        // One user is added with the add button, the other by pressing Enter in the suggestion
        // field. The commit joins them in that order with a comma.
        click(dialog("usernameAddBtnId"));
        ((AbstractField<?>) dialog("userSuggestionField")).pressEnter("ut_bob");
        commitDialog();
        assertSent(sent(), "updateElementProperties", "\"candidateUsers\":\"ut_alice,ut_bob\"");
        // The panel's own field shows the same comma separated text that was sent.
        assertEquals("ut_alice,ut_bob", this.<ComboBox<String>>component("candidateUsersField").getValue());

        click(component("editCandidateUsersBtn"));
        setInDialog("candidateUsersSourceLookup", CandidateUsersSource.USER_LIST_PROVIDER);
        setInDialog("userListProviderLookup", "test_Approvers");
        ComboBox<MethodInfo> methods = dialog("userListProviderMethodNameField");
        // The first method offered for test_Approvers is approvers. Its department parameter gets
        // sales, and the other parameter, left empty, appears as null in the expression.
        methods.setValue(methods.getOptions().getOptions().findFirst().orElseThrow());
        setInDialog("departmentParamField", "sales");
        commitDialog();
        sent = sent();
        assertSent(sent, "createOrUpdateSpringBean", "\"beanName\":\"test_Approvers\"", "\"methodName\":\"approvers\"", "\"value\":\"sales\"");
        assertSent(sent, "updateElementProperties", "\"candidateUsers\":\"${test_Approvers.approvers('sales', null)}\"");

        click(component("editCandidateGroupsBtn"));
        Screen groupsDialog = last();
        // addBtn opens a group lookup over the groups dialog. After selectBtn the lookup closes
        // and the groups dialog is on top again, which commitDialog depends on.
        click(dialog("addBtn"));
        Table<UserGroup> groups = dialog("userGroupsTable");
        groups.setSelected(groups.getItems().getItems().stream().filter(g -> g.getCode().equals("ut_managers")).findFirst().orElseThrow());
        click(dialog("selectBtn"));
        assertEquals(groupsDialog, last());
        commitDialog();
        assertSent(sent(), "updateElementProperties", "\"candidateGroups\":\"ut_managers\"");
    }

    @Test
    void cancelledCandidateUsersLeaveThePanelAndTheModeler() {
        open(UserTaskPropertiesFragment.class, TASK);
        // Drains the calls made while opening, so the later empty check covers only the cancelled
        // dialog.
        sent();
        click(component("editCandidateUsersBtn"));
        setInDialog("candidateUsersSourceLookup", CandidateUsersSource.EXPRESSION);
        setInDialog("candidateUsersExpressionField", "${reviewers}");
        // closeBtn drops the dialog's edits: nothing is sent and the panel field stays null.
        click(dialog("closeBtn"));
        assertEquals(List.of(), sent());
        assertNull(this.<ComboBox<String>>component("candidateUsersField").getValue());
    }

    @Test
    void assigneeSourcesBuildTheirExpressions() {
        open(UserTaskPropertiesFragment.class, TASK);
        set("assigneeExpressionField", "${boss}");
        assertSent(sent(), "updateElementProperties", "\"assignee\":\"${boss}\"");
        set("assigneeSourceLookup", AssigneeSource.USER_PROVIDER);
        set("assigneeUserProviderLookup", "test_Approvers");
        ComboBox<MethodInfo> methods = component("userProviderMethodNameLookup");
        methods.setValue(methods.getOptions().getOptions().findFirst().orElseThrow());
        List<String> sent = sent();
        assertSent(sent, "updateElementProperties", "\"assignee\":null");
        // Switching to the user provider source first clears assignee. Choosing the method then
        // sets an expression with null for both of its unset parameters.
        assertSent(sent, "updateElementProperties", "\"assignee\":\"${test_Approvers.approvers(null, null)}\"");
        assertSent(sent, "createOrUpdateSpringBean", "\"elementId\":\"approve1\"", "\"beanName\":\"test_Approvers\"");
        set("assigneeSourceLookup", AssigneeSource.EXPRESSION);
        // Leaving the user provider source removes the spring bean element for test_Approvers.
        assertSent(sent(), "removeSpringBean", "\"elementId\":\"approve1\"", "test_Approvers");
    }

    @Test
    void formWithFieldsAndOutcomes() {
        open(UserTaskPropertiesFragment.class, TASK);
        set("formTypeLookup", FormType.INPUT_DIALOG);
        Table<?> fields = component("formFieldsTable");
        perform(fields, "create");
        // No type is set for amount, yet it is sent as long, taken from the diagram; comment gets
        // string set explicitly.
        setInDialog("processVariableLookup", "amount");
        commitDialog();
        perform(fields, "create");
        setInDialog("processVariableLookup", "comment");
        setInDialog("formFieldTypeLookupField", "string");
        commitDialog();
        // Each outcome is typed and then added; the check below expects caption Reject for id
        // reject, and Amount for field amount.
        for (String outcome : List.of("approve", "reject")) {
            set("outcomeField", outcome);
            click(component("addOutcomeBtn"));
        }
        List<String> sent = sent();
        // A single createOrUpdateFormData call must hold both fields and both outcomes, with form
        // type default.
        assertSent(sent, "createOrUpdateFormData", "\"elementId\":\"approve1\"", "\"type\":\"default\"",
                "\"id\":\"amount\"", "\"caption\":\"Amount\"", "\"type\":\"long\"", "\"id\":\"comment\"", "\"type\":\"string\"",
                "\"id\":\"approve\"", "\"id\":\"reject\"", "\"caption\":\"Reject\"");
    }

    @Test
    void enumAndEntityFieldsReachTheModeler() {
        open(UserTaskPropertiesFragment.class, TASK);
        set("formTypeLookup", FormType.INPUT_DIALOG);
        Table<?> fields = component("formFieldsTable");
        perform(fields, "create");
        setInDialog("processVariableLookup", "priority");
        setInDialog("formFieldTypeLookupField", "enum");
        Table<FormFieldEnumValueModel> values = dialog("enumValuesTable");
        for (String value : List.of("low", "high")) {
            perform(values, "add");
            // add appends an empty enum row; its value is then set directly on the last model
            // item.
            values.getItems().getItems().get(values.getItems().getItems().size() - 1).setValue(value);
        }
        commitDialog();
        perform(fields, "create");
        setInDialog("processVariableLookup", "order");
        setInDialog("formFieldTypeLookupField", "entity");
        // The entity name travels as a field property named entityName with value
        // bpm_ContentStorage.
        setInDialog("entityNameLookupField", "bpm_ContentStorage");
        commitDialog();
        assertSent(sent(), "createOrUpdateFormData", "\"id\":\"priority\"", "\"value\":\"low\"", "\"value\":\"high\"",
                "\"id\":\"order\"", "\"name\":\"entityName\"", "\"value\":\"bpm_ContentStorage\"");
    }

    @Test
    void existingFieldWithoutEditableIsCopiedAsEditable() {
        // A second user task, other, has a form field note without an editable attribute.
        open(UserTaskPropertiesFragment.class, TASK, XML.replace("</bpmn:process>", "<bpmn:userTask id=\"other\"><bpmn:extensionElements>"
                + "<jmix:FormData type=\"default\"><jmix:FormField id=\"note\" type=\"string\"/></jmix:FormData>"
                + "</bpmn:extensionElements></bpmn:userTask></bpmn:process>"));
        set("formTypeLookup", FormType.INPUT_DIALOG);
        // add, unlike create, opens a picker over the form fields already in the diagram;
        // selecting note sends it with editable true.
        perform(component("formFieldsTable"), "add");
        Table<FormFieldModel> existing = dialog("formFieldsTable");
        existing.setSelected(existing.getItems().getItems().get(0));
        click(dialog("selectBtn"));
        assertSent(sent(), "createOrUpdateFormData", "\"id\":\"note\"", "\"editable\":true");
    }

    @Test
    void multiInstanceListenersAndExtensionProperties() {
        open(UserTaskPropertiesFragment.class, TASK);
        set("multiInstanceTypeLookup", MultiInstanceType.PARALLEL);
        set("collectionSourceLookup", MultiAssigneeSource.PROCESS_VARIABLE);
        set("collectionProcessVariableLookup", "approvers");
        // Choosing the collection variable opens a dialog, answered here with yes; the checks
        // below then see element variable approvers_item and assignee ${approvers_item.username}.
        dialogs.getOpenDialogs().get(dialogs.getOpenDialogs().size() - 1).pick("yes");
        set("completionConditionField", "${nrOfCompletedInstances >= 2}");
        List<String> sent = sent();
        assertSent(sent, "createOrUpdateNestedObject", "\"elementVariable\":\"approvers_item\"");
        assertSent(sent, "updateElementProperties", "\"assignee\":\"${approvers_item.username}\"");
        // The parallel type is sent as isSequential false, with approvers as the collection.
        assertSent(sent, "createOrUpdateNestedObject", "\"propertyName\":\"loopCharacteristics\"", "\"isSequential\":false",
                "\"collection\":\"approvers\"");
        assertSent(sent, "setMultiInstanceFormalExpression", "\"completionCondition\"", "${nrOfCompletedInstances >= 2}");

        set("sendNotificationCheckBox", true);
        sent = sent();
        // Enabling notification removes the task listener elements and then creates both the
        // notification listener with its fields and the existing a.Audit listener.
        assertSent(sent, "removeExtensionElements", "\"flowable:TaskListener\"");
        assertSent(sent, "createListener", "\"delegateExpression\":\"${bpm_BpmSendNotificationUserTaskListener}\"",
                "\"name\":\"isSendNotification\"", "\"string\":\"true\"", "\"string\":\"taskAssignee\"");
        assertSent(sent, "createListener", "\"event\":\"create\"", "\"class\":\"a.Audit\"");

        Table<ExtensionPropertyModel> properties = component("extensionPropertiesTable");
        perform(properties, "create");
        setInDialog("nameField", "priority");
        setInDialog("valueField", "high");
        commitDialog();
        assertSent(sent(), "createOrUpdateExtensionProperty", "\"elementId\":\"approve1\"", "\"name\":\"priority\"", "\"value\":\"high\"");
        CollectionContainer<ExtensionPropertyModel> items = properties.getItems();
        perform(properties, "edit", items.getItems().get(0));
        setInDialog("nameField", "level");
        commitDialog();
        // The edit sends the previous name priority as propertyName together with the new name
        // level.
        assertSent(sent(), "createOrUpdateExtensionProperty", "\"propertyName\":\"priority\"", "\"name\":\"level\"");
        perform(properties, "remove", items.getItems().get(0));
        // remove names the property by its current name, level.
        assertSent(sent(), "removeExtensionProperty", "\"elementId\":\"approve1\"", "\"level\"");
    }
}
