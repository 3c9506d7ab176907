/*
 * Tests the all-tasks browser and the screens opened from it: task filtering, reassignment, the
 * process instance editor with its runtime, history and decision views, variable editing, and the
 * definition and decision lookups. The static flag limits the setup in deploy to the first test:
 * the review and other processes, the discount decision, three users and one group. Later tests
 * reuse them. Tasks left by earlier tests stay open, so assertions work on tasks the test itself
 * started, or on subsets of the grid. Screens opened by actions are reached through last(), the
 * most recently opened screen.
 */
package io.jmix.bpmui.screen.alltasks;

import io.jmix.bpm.BpmConfiguration;
import io.jmix.bpm.entity.DmnDecisionData;
import io.jmix.bpm.entity.ExecutionData;
import io.jmix.bpm.entity.ProcessDefinitionData;
import io.jmix.bpm.entity.TaskData;
import io.jmix.bpm.entity.UserGroup;
import io.jmix.bpm.entity.VariableInstanceData;
import io.jmix.bpm.service.UserGroupService;
import io.jmix.bpmui.BpmUiConfiguration;
import io.jmix.bpmui.screen.dmndecisiontable.DmnDecisionTableLookup;
import io.jmix.bpmui.screen.processdefinition.ProcessDefinitionLookup;
import io.jmix.bpmui.screen.processinstance.ProcessInstanceEdit;
import io.jmix.bpmui.uicomponent.Browser;
import io.jmix.bpmui.uicomponent.bpmnviewer.BpmnViewer;
import io.jmix.bpmui.screen.processinstance.decisiondetails.DecisionDetailsScreen;
import io.jmix.bpmui.screen.processvariable.VariableInstanceDataEdit;
import io.jmix.bpmui.screen.taskreassign.TaskReassignScreen;
import io.jmix.core.security.UserRepository;
import io.jmix.ui.ScreenBuilders;
import io.jmix.ui.Screens;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.ComponentContainer;
import io.jmix.ui.component.DataGrid;
import io.jmix.ui.component.Field;
import io.jmix.ui.component.ListComponent;
import io.jmix.ui.component.TabSheet;
import io.jmix.ui.component.Table;
import io.jmix.ui.component.Tree;
import io.jmix.ui.component.impl.ButtonImpl;
import io.jmix.ui.screen.Screen;
import org.flowable.engine.ManagementService;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

@SpringJUnitConfig({BpmConfiguration.class, BpmUiConfiguration.class})
class AllTasksScreensTest {
    // Static so the flag survives the new test instance that JUnit creates for each test method.
    static boolean deployed;

    @Autowired
    Screens screens;
    @Autowired
    ScreenBuilders screenBuilders;
    @Autowired
    RepositoryService repositoryService;
    @Autowired
    RuntimeService runtimeService;
    @Autowired
    TaskService taskService;
    @Autowired
    ManagementService managementService;

    @BeforeEach
    void deploy(@Autowired UserRepository userRepository, @Autowired UserGroupService userGroupService) {
        if (!deployed) {
            repositoryService.createDeployment()
                    .addClasspathResource("io/jmix/bpmui/screen/alltasks/all-tasks.bpmn20.xml")
                    .addClasspathResource("bpmexample/discount.dmn").deploy();
            userRepository.addUsers("at_ann", "at_ben", "at_cat");
            userGroupService.addUserGroup("at-reviewers", "Reviewers", "at_ann", "at_ben");
            deployed = true;
        }
    }

    @Test
    void filterListsOpenTasksNewestFirstAndNarrows() throws InterruptedException {
        String first = startReview();
        // The pause gives the two tasks different creation times, so newest-first order is fixed.
        // Only the first two rows are compared because older at-review tasks from other tests may
        // follow.
        Thread.sleep(5);
        String second = startReview();
        String other = taskOf(runtimeService.startProcessInstanceByKey("at-other").getId());
        AllTasksBrowse browse = openAllTasks();
        DataGrid<TaskData> grid = component(browse, "tasksDataGrid");
        ComboBox<ProcessDefinitionData> definitions = component(browse, "processDefinitionLookup");
        definitions.setValue(definitions.getOptions().getOptions().filter(d -> d.getKey().equals("at-review")).findFirst().orElseThrow());
        applyFilter(browse);
        assertEquals(List.of(second, first), ids(grid).subList(0, 2));
        assertEquals("Review", grid.getCellValue(grid.getItems().getItems().get(0), "processDefinitionName"));
        // Version "1", because the definition is deployed only once.
        assertEquals("1", grid.getCellValue(grid.getItems().getItems().get(0), "processDefinitionVersion"));
        assertFalse(ids(grid).contains(other));

        // The definition filter is cleared first, so only the assignee narrows the next result;
        // exactly one open task may be assigned to at_ann.
        definitions.setValue(null);
        taskService.setAssignee(first, "at_ann");
        this.<Field<String>>component(browse, "assigneeSuggestionField").setValue("at_ann");
        applyFilter(browse);
        assertEquals(List.of(first), ids(grid));

        this.<Field<String>>component(browse, "assigneeSuggestionField").setValue(null);
        ComboBox<UserGroup> groups = component(browse, "candidateGroupLookup");
        // The group filter must keep second and drop the at-other task.
        groups.setValue(groups.getOptions().getOptions().filter(g -> g.getCode().equals("at-reviewers")).findFirst().orElseThrow());
        applyFilter(browse);
        assertTrue(ids(grid).contains(second));
        assertFalse(ids(grid).contains(other));

        groups.setValue(null);
        // Only the at-other task gets at_cat as a candidate user. at_ben then finds second, which
        // is not given to at_ben directly, so the candidate user filter also matches through the
        // at-reviewers group.
        taskService.addCandidateUser(other, "at_cat");
        this.<Field<String>>component(browse, "candidateUserSuggestionField").setValue("at_cat");
        applyFilter(browse);
        assertEquals(List.of(other), ids(grid));
        this.<Field<String>>component(browse, "candidateUserSuggestionField").setValue("at_ben");
        applyFilter(browse);
        assertTrue(ids(grid).contains(second));
        assertFalse(ids(grid).contains(other));

        this.<Field<String>>component(browse, "candidateUserSuggestionField").setValue(null);
        applyFilter(browse);
        // With every filter cleared, the grid lists each open task in the engine.
        assertEquals(taskService.createTaskQuery().count(), ids(grid).size());
    }

    @Test
    void reassignTwoTasks() {
        String first = startReview();
        String second = startReview();
        AllTasksBrowse browse = openAllTasks();
        applyFilter(browse);
        DataGrid<TaskData> grid = component(browse, "tasksDataGrid");
        // Both rows are selected, so one reassignment applies to both tasks.
        grid.setSelected(rows(grid, first, second));
        grid.getAction("reassignTask").actionPerform(grid);
        TaskReassignScreen reassign = (TaskReassignScreen) last();
        this.<Field<String>>component(reassign, "userField").setValue("at_ben");
        click(reassign, "reassignBtn");

        for (String id : List.of(first, second)) {
            assertEquals("at_ben", taskService.createTaskQuery().taskId(id).singleResult().getAssignee());
            // The grid rows show the new assignee without reapplying the filter.
            assertEquals("at_ben", grid.getCellValue(rows(grid, id).get(0), "assignee"));
        }
        assertFalse(screens.getOpenScreens().contains(reassign));
    }

    @Test
    void openProcessInstanceShowsRuntimeHistoryAndDecision() {
        String task = startReview();
        ProcessInstanceEdit editor = openInstance(task);
        String instanceId = editor.getEditedEntity().getId();
        TabSheet tabs = component(editor, "tabsheet");
        // The instance holds customerCategory, orderAmount and the decision's discount, hence 3
        // variables. The one open task is review, and there are no failed jobs.
        assertEquals("Variables (3)", tabs.getTab("variablesTab").getCaption());
        assertEquals("Tasks (1)", tabs.getTab("tasksTab").getCaption());
        assertEquals("Failed jobs (0)", tabs.getTab("jobsTab").getCaption());
        BpmnViewer viewer = component(editor, "bpmnViewer");
        // Browser.sent returns the calls the viewer sent to the client; the first loads the BPMN
        // XML. The test then plays the client's afterBpmnXmlSet reply, passing the text between
        // the quotes after the last space of that call.
        String setXml = Browser.sent(viewer).get(0);
        assertTrue(setXml.startsWith("setBpmnXml \"<?xml"));
        Browser.call(viewer, "afterBpmnXmlSet", null, setXml.substring(setXml.lastIndexOf(' ') + 2, setXml.length() - 1));
        // After the reply, the only call sent marks the running review activity.
        assertEquals(List.of("addMarker {\"elementId\":\"review\",\"marker\":\"running-activity\"}"), Browser.sent(viewer));
        Table<VariableInstanceData> variables = component(editor, "variablesTable");
        VariableInstanceData discount = variables.getItems().getItems().stream()
                .filter(v -> v.getName().equals("discount")).findFirst().orElseThrow();
        // For a gold customer ordering 1500, the discount decision produced 15.0.
        assertEquals("15.0", variables.getCellValue(discount, "value").toString());

        ComponentContainer history = component(editor, "historyFragment");
        Table<?> activities = (Table<?>) history.getComponent("historicActivityInstancesTable");
        // The history view lists the decision's "Compute discount" activity and at least the three
        // variables.
        assertTrue(activities.getItems().getItems().stream().anyMatch(a -> "Compute discount".equals(activities.getCellValue(cast(a), "activityName"))));
        assertTrue(((Table<?>) history.getComponent("historicVariableInstancesTable")).getItems().getItems().size() >= 3);
        Table<Object> decisions = cast(history.getComponent("dmnHistoricDecisionExecutionsTable"));
        decisions.setSelected(decisions.getItems().getItems().get(0));
        // Opening the first decision execution shows the discount decision together with its
        // process instance id.
        decisions.getAction("edit").actionPerform(decisions);
        DecisionDetailsScreen details = (DecisionDetailsScreen) last();
        assertEquals("discount", this.<Field<String>>component(details, "decisionKeyField").getValue());
        assertEquals(instanceId, details.getEditedEntity().getInstanceId());
    }

    @Test
    void runtimeShowsFailedJobsAndExecutionTree() {
        String instanceId = runtimeService.startProcessInstanceByKey("at-other").getId();
        // Moving the instance's only job to the dead-letter queue makes it a failed job.
        managementService.moveJobToDeadLetterJob(managementService.createJobQuery().processInstanceId(instanceId).singleResult().getId());
        ProcessInstanceEdit editor = openInstance(taskOf(instanceId));
        TabSheet tabs = component(editor, "tabsheet");
        assertEquals("Failed jobs (1)", tabs.getTab("jobsTab").getCaption());
        assertEquals("Variables (0)", tabs.getTab("variablesTab").getCaption());
        Tree<ExecutionData> tree = component(editor, "executionsTree");
        ExecutionData root = tree.getItems().getItems().stream().filter(e -> e.getId().equals(instanceId)).findFirst().orElseThrow();
        // The root execution is found by the instance id and shown expanded, and the task's
        // execution is its child.
        assertTrue(tree.isExpanded(root));
        ExecutionData child = tree.getItems().getItems().stream().filter(e -> "otherTask".equals(e.getActivityId())).findFirst().orElseThrow();
        assertSame(root, child.getParent());

        Table<TaskData> tasks = component(editor, "tasksTable");
        tasks.setSelected(tasks.getItems().getItems().get(0));
        tasks.getAction("reassignTask").actionPerform(tasks);
        this.<Field<String>>component(last(), "userField").setValue("at_cat");
        click(last(), "reassignBtn");
        // Reassigning from the editor's tasks tab changes the engine and refreshes the table row.
        assertEquals("at_cat", taskService.createTaskQuery().processInstanceId(instanceId).singleResult().getAssignee());
        assertEquals("at_cat", tasks.getCellValue(tasks.getItems().getItems().get(0), "assignee").toString());

        // Selecting the child execution scopes the tab counts to it: one task and no failed jobs.
        tree.setSelected(child);
        assertEquals("Tasks (1)", tabs.getTab("tasksTab").getCaption());
        assertEquals("Failed jobs (0)", tabs.getTab("jobsTab").getCaption());
    }

    @Test
    void addEditAndRemoveVariableReachTheEngine() {
        String task = startReview();
        ProcessInstanceEdit editor = openInstance(task);
        String instanceId = editor.getEditedEntity().getId();
        Table<VariableInstanceData> variables = component(editor, "variablesTable");
        // Create opens VariableInstanceDataEdit; saving sets a local variable on the instance and
        // raises the tab count to 4.
        variables.getAction("create").actionPerform(variables);
        VariableInstanceDataEdit create = (VariableInstanceDataEdit) last();
        this.<Field<String>>component(create, "nameField").setValue("note");
        this.<Field<String>>component(create, "valueField").setValue("hello");
        click(create, "commitAndCloseBtn");
        assertEquals("hello", runtimeService.getVariableLocal(instanceId, "note"));
        assertEquals("Variables (4)", this.<TabSheet>component(editor, "tabsheet").getTab("variablesTab").getCaption());

        variables.setSelected(variables.getItems().getItems().stream().filter(v -> v.getName().equals("orderAmount")).findFirst().orElseThrow());
        variables.getAction("edit").actionPerform(variables);
        VariableInstanceDataEdit edit = (VariableInstanceDataEdit) last();
        Field<String> name = component(edit, "nameField");
        // On edit, the name is read-only and the value is shown as text.
        assertFalse(name.isEditable());
        Field<String> value = component(edit, "valueField");
        assertEquals("1500", value.getValue());
        value.setValue("2000");
        click(edit, "commitAndCloseBtn");
        // The text "2000" is stored as the Integer 2000, matching the Integer 1500 set at start.
        assertEquals(2000, runtimeService.getVariable(instanceId, "orderAmount"));

        variables.setSelected(variables.getItems().getItems().stream().filter(v -> v.getName().equals("note")).findFirst().orElseThrow());
        // Remove deletes the variable from the engine at once, with no further step.
        variables.getAction("remove").actionPerform(variables);
        assertFalse(runtimeService.hasVariable(instanceId, "note"));
    }

    @Test
    void lookupsListDeployedAndHandOverSelection() {
        // Both lookups append to the same list, so the decision lands at index 1 after the
        // definition at index 0.
        List<Object> selected = new ArrayList<>();
        ProcessDefinitionLookup definitions = screenBuilders.lookup(ProcessDefinitionData.class, null)
                .withScreenClass(ProcessDefinitionLookup.class).withSelectHandler(selected::addAll).build();
        definitions.show();
        Table<ProcessDefinitionData> table = component(definitions, "processDefinitionsTable");
        table.setSelected(table.getItems().getItems().stream().filter(d -> d.getKey().equals("at-review")).findFirst().orElseThrow());
        click(definitions, "selectBtn");
        assertEquals("at-review", ((ProcessDefinitionData) selected.get(0)).getKey());

        DmnDecisionTableLookup decisions = screenBuilders.lookup(DmnDecisionData.class, null)
                .withScreenClass(DmnDecisionTableLookup.class).withSelectHandler(selected::addAll).build();
        decisions.show();
        Table<DmnDecisionData> decisionsTable = component(decisions, "decisionsTable");
        decisionsTable.setSelected(decisionsTable.getItems().getItems().stream().filter(d -> d.getKey().equals("discount")).findFirst().orElseThrow());
        click(decisions, "selectBtn");
        assertEquals("discount", ((DmnDecisionData) selected.get(1)).getKey());
    }

    @Test
    void finishedInstanceOpensNothing() {
        String task = startReview();
        AllTasksBrowse browse = openAllTasks();
        applyFilter(browse);
        DataGrid<TaskData> grid = component(browse, "tasksDataGrid");
        grid.setSelected(rows(grid, task));
        // The task completes after the grid was loaded, so its row is stale; the assertion expects
        // that opening its instance opens no screen.
        taskService.complete(task);
        int open = screens.getOpenScreens().size();
        grid.getAction("openProcessInstance").actionPerform(grid);
        assertEquals(open, screens.getOpenScreens().size());
    }

    @Test
    void taskActionsNeedASelection() {
        startReview();
        AllTasksBrowse browse = openAllTasks();
        applyFilter(browse);
        DataGrid<TaskData> grid = component(browse, "tasksDataGrid");
        int open = screens.getOpenScreens().size();
        // With nothing selected, both actions do nothing and report themselves disabled; one
        // selected row enables both.
        grid.getAction("openProcessInstance").actionPerform(grid);
        grid.getAction("reassignTask").actionPerform(grid);
        assertEquals(open, screens.getOpenScreens().size());
        assertFalse(grid.getAction("openProcessInstance").isEnabled() || grid.getAction("reassignTask").isEnabled());
        grid.setSelected(grid.getItems().getItems().get(0));
        assertTrue(grid.getAction("openProcessInstance").isEnabled() && grid.getAction("reassignTask").isEnabled());
    }

    @Test
    void removeChildExecutionVariable() {
        String instanceId = runtimeService.startProcessInstanceByKey("at-other").getId();
        ProcessInstanceEdit editor = openInstance(taskOf(instanceId));
        Tree<ExecutionData> tree = component(editor, "executionsTree");
        ExecutionData child = tree.getItems().getItems().stream().filter(e -> "otherTask".equals(e.getActivityId())).findFirst().orElseThrow();
        // The variable is set after the editor opens; selecting the child execution then reloads
        // the table, whose first row must be this local variable.
        runtimeService.setVariableLocal(child.getId(), "local", "x");
        tree.setSelected(child);
        Table<VariableInstanceData> variables = component(editor, "variablesTable");
        variables.setSelected(variables.getItems().getItems().get(0));
        variables.getAction("remove").actionPerform(variables);
        assertFalse(runtimeService.hasVariableLocal(child.getId(), "local"));
    }

    private String startReview() {
        // customerCategory gold with orderAmount 1500 are the decision's inputs; the returned id
        // is the review task's.
        return taskOf(runtimeService.startProcessInstanceByKey("at-review",
                Map.of("customerCategory", "gold", "orderAmount", 1500)).getId());
    }

    private String taskOf(String instanceId) {
        // singleResult fails if the instance has more than one open task.
        return taskService.createTaskQuery().processInstanceId(instanceId).singleResult().getId();
    }

    private AllTasksBrowse openAllTasks() {
        AllTasksBrowse browse = screens.create("bpm_AllTasks.browse");
        browse.show();
        return browse;
    }

    // The editor is reached through the grid action so the open path itself is exercised; the
    // filter is applied first to load the rows.
    private ProcessInstanceEdit openInstance(String taskId) {
        AllTasksBrowse browse = openAllTasks();
        applyFilter(browse);
        DataGrid<TaskData> grid = component(browse, "tasksDataGrid");
        grid.setSelected(rows(grid, taskId));
        grid.getAction("openProcessInstance").actionPerform(grid);
        return (ProcessInstanceEdit) last();
    }

    private void applyFilter(Screen screen) {
        click(screen, "applyFilterBtn");
    }

    private List<TaskData> rows(ListComponent<TaskData> grid, String... ids) {
        // Rows keep grid order, and any id missing from the grid is skipped.
        return grid.getItems().getItems().stream().filter(t -> List.of(ids).contains(t.getId())).collect(Collectors.toList());
    }

    private List<String> ids(ListComponent<TaskData> grid) {
        return grid.getItems().getItems().stream().map(TaskData::getId).collect(Collectors.toList());
    }

    private Screen last() {
        // The last entry is taken as the screen just opened by an action.
        List<Screen> open = screens.getOpenScreens();
        return open.get(open.size() - 1);
    }

    private void click(Screen screen, String buttonId) {
        this.<ButtonImpl>component(screen, buttonId).click();
    }

    // Unchecked cast: a wrong type shows up as ClassCastException where the caller uses the
    // result.
    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        return (T) o;
    }

    private <T> T component(Screen screen, String id) {
        return cast(screen.getWindow().getComponent(id));
    }
}
