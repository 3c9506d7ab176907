/*
 * Tests ProcessFormScreens, which builds start and task form screens for Flowable definitions and
 * tasks: default forms, custom-field forms, the OrderForm screen form and outcome panels. deploy
 * runs once, deploying one process file and making "pf-user" the current user, because claiming
 * assigns tasks to that user. Each test drives a form through its window components or its context
 * object, then checks the result through RuntimeService, TaskService or HistoryService. All tests
 * share one engine, so some checks compare against a count taken first, or look instances up by a
 * distinct variable value.
 */
package io.jmix.bpmui.processform;

import io.jmix.bpm.BpmConfiguration;
import io.jmix.bpm.data.form.FormData;
import io.jmix.bpm.data.form.FormOutcome;
import io.jmix.bpm.data.form.FormOutputVariable;
import io.jmix.bpmui.BpmUiConfiguration;
import io.jmix.bpmui.processform.screencreator.ProcessFormScreenCreator.CreationContext;
import io.jmix.bpmui.processform.screencreator.impl.JmixScreenProcessFormScreenCreator;
import io.jmix.bpmui.screen.defaultstartform.DefaultStartProcessForm;
import io.jmix.bpmui.screen.defaulttaskform.DefaultTaskProcessForm;
import io.jmix.bpmui.uicomponent.outcomespanel.OutcomesPanel;
import io.jmix.core.security.CurrentAuthentication;
import io.jmix.core.security.UserRepository;
import io.jmix.ui.Screens;
import io.jmix.ui.component.Field;
import io.jmix.ui.component.impl.ButtonImpl;
import io.jmix.ui.screen.Screen;
import org.flowable.engine.HistoryService;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.repository.ProcessDefinition;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.task.api.Task;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import processformapp.OrderForm;
import processformapp.ProcessFormTestConfiguration;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

@SpringJUnitConfig({BpmConfiguration.class, BpmUiConfiguration.class, ProcessFormTestConfiguration.class})
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ProcessFormScreensTest {
    @Autowired
    ProcessFormScreens processFormScreens;
    @Autowired
    JmixScreenProcessFormScreenCreator jmixScreenCreator;
    @Autowired
    ProcessFormTestConfiguration testConfiguration;
    @Autowired
    RepositoryService repositoryService;
    @Autowired
    RuntimeService runtimeService;
    @Autowired
    TaskService taskService;
    @Autowired
    HistoryService historyService;
    @Autowired
    Screens screens;
    @Autowired
    UserRepository userRepository;
    @Autowired
    CurrentAuthentication currentAuthentication;

    @BeforeAll
    void deploy() {
        repositoryService.createDeployment().addClasspathResource("io/jmix/bpmui/processform/process-forms.bpmn20.xml").deploy();
        userRepository.addUsers("pf-user");
        currentAuthentication.setUser(userRepository.loadUserByUsername("pf-user"));
    }

    @Test
    void defaultStartFormStartsProcess() {
        // A definition with the default form and one with no form both get
        // DefaultStartProcessForm. The history count includes instances that already ended, so the
        // +1 holds even if the new instance finishes at once.
        for (String key : List.of("pfDefault", "pfNoForm")) {
            long before = instances(key);
            Screen form = processFormScreens.createStartProcessForm(definition(key), null);
            assertInstanceOf(DefaultStartProcessForm.class, form);
            form.show();
            click(form, "startProcessBtn");
            assertEquals(before + 1, instances(key));
            // After a successful start the form is closed.
            assertFalse(screens.getOpenScreens().contains(form));
        }
    }

    @Test
    void customStartFormFieldsBecomeVariables() {
        Screen form = processFormScreens.createStartProcessForm(definition("pfCustom"), null);
        form.show();
        // Clicking before amount has a value must not start an instance. The zero count covers
        // every pfCustom instance, so no other test may start this key.
        click(form, "startProcessBtn");
        assertEquals(0, instances("pfCustom"));

        ((Field<Object>) form.getWindow().getComponent("amount")).setValue(5L);
        click(form, "startProcessBtn");
        ProcessInstance instance = runtimeService.createProcessInstanceQuery().processDefinitionKey("pfCustom").singleResult();
        assertEquals(5L, runtimeService.getVariable(instance.getId(), "amount"));
    }

    @Test
    void defaultStartFormGivesFieldsTheirTypes() {
        Screen form = processFormScreens.createStartProcessForm(definition("pfFields"), null);
        form.show();
        ((Field<Object>) form.getWindow().getComponent("employee")).setValue("ann");
        Field<Object> days = (Field<Object>) form.getWindow().getComponent("days");
        // "three" is not a number for the days field, so the start is refused; the employee query
        // below proves no instance was created.
        days.setValue("three");
        click(form, "startProcessBtn");
        assertEquals(0, runtimeService.createProcessInstanceQuery().variableValueEquals("employee", "ann").count());

        days.setValue("3");
        click(form, "startProcessBtn");
        ProcessInstance instance = runtimeService.createProcessInstanceQuery().variableValueEquals("employee", "ann").singleResult();
        // The accepted "3" is stored as Long 3, which shows the default form converts field text
        // to the field's type.
        assertEquals(3L, runtimeService.getVariable(instance.getId(), "days"));
    }

    @Test
    void defaultTaskFormShowsFieldsAndCompletesWithThem() {
        // The instance starts with days = 4L; the task form must show that value in a read-only
        // field.
        ProcessInstance instance = runtimeService.startProcessInstanceByKey("pfFields", Map.of("days", 4L));
        Task task = task(instance);
        Screen form = processFormScreens.createTaskProcessForm(task, null);
        form.show();
        Field<Object> days = (Field<Object>) form.getWindow().getComponent("days");
        assertEquals(4L, days.getValue());
        assertFalse(days.isEditable());
        ButtonImpl approve = outcomeButton((OutcomesPanel) form.getWindow().getComponent("outcomesPanel"), "approve");
        // The first approve click, with comment still empty, leaves the task open.
        approve.click();
        assertNotNull(taskService.createTaskQuery().taskId(task.getId()).singleResult());

        ((Field<Object>) form.getWindow().getComponent("comment")).setValue("fine");
        approve.click();
        assertNull(taskService.createTaskQuery().taskId(task.getId()).singleResult());
        // The task is gone from the runtime query, so the values are read from history.
        assertEquals("fine", historicVariable(instance, "comment"));
        assertEquals(4L, historicVariable(instance, "days"));
    }

    @Test
    void unknownFormTypeIsRefused() {
        // pfUnknown declares a form type that ProcessFormScreens rejects with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> processFormScreens.createStartProcessForm(definition("pfUnknown"), null));
    }

    @Test
    void screenFormStartsClaimsAndCompletes() {
        // The screen form is created without show(); the test works through its context. Before
        // any instance exists, the first form param evaluates to "A-1".
        OrderForm start = (OrderForm) processFormScreens.createStartProcessForm(definition("pfScreen"), null);
        assertEquals("A-1", start.context.getFormData().getFormParams().get(0).getEvaluatedValue());
        start.amountField.setValue(7L);
        start.comment = "urgent";
        // Only amount and comment become variables, and the business key set on the builder
        // reaches the instance.
        ProcessInstance instance = start.context.processStarting().withBusinessKey("order-7").start();
        assertEquals("order-7", instance.getBusinessKey());
        assertEquals(Map.of("amount", 7L, "comment", "urgent"), runtimeService.getVariables(instance.getId()));

        Task task = task(instance);
        OrderForm form = (OrderForm) processFormScreens.createTaskProcessForm(task, null);
        // On the task form the same param evaluates to 7L, the instance's amount.
        assertEquals(7L, form.context.getFormData().getFormParams().get(0).getEvaluatedValue());
        // Claiming assigns the task to the current user set in deploy.
        form.context.taskClaiming().claim();
        assertEquals("pf-user", taskService.createTaskQuery().taskId(task.getId()).singleResult().getAssignee());
        form.amountField.setValue(8L);
        form.context.taskCompletion().withOutcome("approve").complete();
        // Completing with outcome "approve" stores "check_result" as a map from the outcome id to
        // 1, and the edited amount 8 replaces 7.
        assertEquals(Map.of("approve", 1), historicVariable(instance, "check_result"));
        assertEquals(8L, historicVariable(instance, "amount"));
    }

    @Test
    void screenFormFieldsShowTaskValuesAndKeepThem() {
        ProcessInstance instance = runtimeService.startProcessInstanceByKey("pfScreen", Map.of("amount", 4L, "comment", "rush"));
        OrderForm form = (OrderForm) processFormScreens.createTaskProcessForm(task(instance), null);
        // The form's fields are filled from the task's variables. orderId also comes out as 4L,
        // the same value as amount. Completing with "reject" keeps the unchanged values in
        // history.
        assertEquals(4L, form.amountField.getValue());
        assertEquals("rush", form.comment);
        assertEquals(4L, form.orderId);
        form.context.taskCompletion().withOutcome("reject").complete();
        assertEquals("rush", historicVariable(instance, "comment"));
        assertEquals(4L, historicVariable(instance, "amount"));
    }

    @Test
    void outcomeButtonCompletesTask() {
        ProcessInstance instance = runtimeService.startProcessInstanceByKey("pfDefault");
        Task task = task(instance);
        DefaultTaskProcessForm form = (DefaultTaskProcessForm) processFormScreens.createTaskProcessForm(task, null);
        form.show();
        OutcomesPanel panel = (OutcomesPanel) form.getWindow().getComponent("outcomesPanel");
        // Outcome captions appear in declaration order.
        assertEquals(List.of("Approve", "Reject"), panel.getActions().stream().map(a -> a.getCaption()).collect(Collectors.toList()));

        // A predicate that returns false vetoes completion, and the task stays open; true lets the
        // same click complete it.
        panel.setBeforeTaskCompletedPredicate(outcome -> false);
        outcomeButton(panel, "approve").click();
        assertNotNull(taskService.createTaskQuery().taskId(task.getId()).singleResult());

        panel.setBeforeTaskCompletedPredicate(outcome -> true);
        outcomeButton(panel, "approve").click();
        assertNull(taskService.createTaskQuery().taskId(task.getId()).singleResult());
        // The outcome result variable here is "review_result", so its name depends on the process,
        // not the form.
        assertEquals(Map.of("approve", 1), historicVariable(instance, "review_result"));
        // completedEvents grows across tests, so only its last element belongs to this test.
        assertEquals(task.getId(), testConfiguration.completedEvents.get(testConfiguration.completedEvents.size() - 1).getTask().getId());
        assertFalse(screens.getOpenScreens().contains(form));
    }

    @Test
    void exampleOrderTakesOutcomePath() {
        repositoryService.createDeployment().addClasspathResource("bpmexample/order-approval.bpmn20.xml").deploy();
        for (String outcome : List.of("approve", "reject")) {
            ProcessInstance instance = runtimeService.startProcessInstanceByKey("order-approval");
            Screen form = processFormScreens.createTaskProcessForm(task(instance), null);
            form.show();
            outcomeButton((OutcomesPanel) form.getWindow().getComponent("outcomesPanel"), outcome).click();
            Task next = task(instance);
            // An approved order moves on to the shipOrder task; a rejected one leaves no open
            // task, so task() returns null.
            assertEquals(outcome.equals("approve") ? "shipOrder" : null, next == null ? null : next.getTaskDefinitionKey());
        }
    }

    @Test
    void taskWithoutOutcomesCompletesPlainly() {
        ProcessInstance instance = runtimeService.startProcessInstanceByKey("pfNoForm");
        Task task = task(instance);
        Screen form = processFormScreens.createTaskProcessForm(task, null);
        form.show();
        OutcomesPanel panel = (OutcomesPanel) form.getWindow().getComponent("outcomesPanel");
        // A task without declared outcomes still gets a panel, holding a single "completeTask"
        // action.
        outcomeButton(panel, "completeTask").click();
        assertNull(taskService.createTaskQuery().taskId(task.getId()).singleResult());
    }

    @Test
    void processFormDefinitionsListScreens() {
        // Form definitions come from the registered screens. test_OrderForm must expose outcomes
        // approve and reject, approve's first output variable comment, a Long output variable
        // amount and a param orderId.
        FormData formData = processFormScreens.getProcessFormDefinitions().stream()
                .filter(d -> "test_OrderForm".equals(d.getScreenId())).findFirst().orElseThrow();
        assertEquals(List.of("approve", "reject"), formData.getOutcomes().stream().map(FormOutcome::getId).collect(Collectors.toList()));
        assertEquals("comment", formData.getOutcomes().get(0).getOutputVariables().get(0).getName());
        FormOutputVariable amount = formData.getOutputVariables().get(0);
        assertEquals("amount", amount.getName());
        assertEquals(Long.class, amount.getType());
        assertEquals("orderId", formData.getFormParams().get(0).getName());
    }

    @Test
    void screenCreatorErrors() {
        // Calling the screen creator directly with no form data fails with IllegalStateException
        // for both start and task screens. Form data with open mode "POPUP" fails with
        // IllegalArgumentException.
        assertThrows(IllegalStateException.class,
                () -> jmixScreenCreator.createStartProcessScreen(new CreationContext(definition("pfScreen"), null, null)));
        Task task = task(runtimeService.startProcessInstanceByKey("pfScreen"));
        assertThrows(IllegalStateException.class,
                () -> jmixScreenCreator.createUserTaskScreen(new CreationContext(task, null, null)));
        FormData badOpenMode = new FormData();
        badOpenMode.setScreenId("test_OrderForm");
        badOpenMode.setOpenMode("POPUP");
        assertThrows(IllegalArgumentException.class,
                () -> jmixScreenCreator.createUserTaskScreen(new CreationContext(task, badOpenMode, null)));
    }

    private ProcessDefinition definition(String key) {
        // latestVersion keeps the query to one row per key, even if a key is deployed more than
        // once.
        return repositoryService.createProcessDefinitionQuery().processDefinitionKey(key).latestVersion().singleResult();
    }

    private long instances(String key) {
        // The history query counts both running and finished instances.
        return historyService.createHistoricProcessInstanceQuery().processDefinitionKey(key).count();
    }

    private Task task(ProcessInstance instance) {
        // Returns null when the instance has no open task; singleResult fails if there is more
        // than one.
        return taskService.createTaskQuery().processInstanceId(instance.getId()).singleResult();
    }

    private Object historicVariable(ProcessInstance instance, String name) {
        // Read from history because the instance may have ended; fails if the name was never set.
        return historyService.createHistoricVariableInstanceQuery().processInstanceId(instance.getId())
                .variableName(name).singleResult().getValue();
    }

    private static void click(Screen screen, String buttonId) {
        ((ButtonImpl) screen.getWindow().getComponent(buttonId)).click();
    }

    // Every component in the panel layout is cast to ButtonImpl; the first one whose action id
    // matches is returned, and orElseThrow fails the test if none matches.
    private static ButtonImpl outcomeButton(OutcomesPanel panel, String actionId) {
        return panel.getLayout().getComponents().stream().map(ButtonImpl.class::cast)
                .filter(b -> b.getAction().getId().equals(actionId)).findFirst().orElseThrow();
    }
}
