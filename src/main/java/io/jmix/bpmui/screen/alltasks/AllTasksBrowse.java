/*
 * Lists Flowable user tasks in a grid and lets the user filter them, open a task's process
 * instance, or reassign selected tasks. On init it adds generated grid columns, fills the
 * process-definition, group and user pickers, and wires user search to the user repository. The
 * grid stays empty until the apply-filter action runs applyFilter, which builds a Flowable task
 * query from whichever pickers hold a value and loads the converted results into the tasks
 * container. The process-definition columns resolve ids through a per-screen cache that is filled
 * lazily. Closing the reassign dialog reruns applyFilter so the grid shows current assignments.
 */
package io.jmix.bpmui.screen.alltasks;

import io.jmix.bpm.entity.ProcessDefinitionData;
import io.jmix.bpm.entity.ProcessInstanceData;
import io.jmix.bpm.entity.TaskData;
import io.jmix.bpm.entity.UserGroup;
import io.jmix.bpm.service.UserGroupService;
import io.jmix.bpm.util.FlowableEntitiesConverter;
import io.jmix.bpmui.screen.processinstance.ProcessInstanceEdit;
import io.jmix.bpmui.screen.taskreassign.TaskReassignScreen;
import io.jmix.core.security.UserRepository;
import io.jmix.ui.ScreenBuilders;
import io.jmix.ui.action.Action;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.DataGrid;
import io.jmix.ui.component.SuggestionField;
import io.jmix.ui.component.SuggestionFieldComponent;
import io.jmix.ui.component.data.options.ListOptions;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.screen.LookupComponent;
import io.jmix.ui.screen.OpenMode;
import io.jmix.ui.screen.StandardLookup;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.task.api.TaskQuery;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;

@UiController("bpm_AllTasks.browse")
@UiDescriptor("all-tasks-browse.xml")
@LookupComponent("tasksDataGrid")
public class AllTasksBrowse extends StandardLookup<TaskData> {
    @Autowired
    protected CollectionContainer<TaskData> tasksDc;
    @Autowired
    protected DataGrid<TaskData> tasksDataGrid;
    @Autowired
    protected RepositoryService repositoryService;
    @Autowired
    protected TaskService taskService;
    @Autowired
    protected RuntimeService runtimeService;
    @Autowired
    protected FlowableEntitiesConverter entitiesConverter;
    @Autowired
    protected ComboBox<ProcessDefinitionData> processDefinitionLookup;
    @Autowired
    protected SuggestionField<String> assigneeSuggestionField;
    @Autowired
    protected ComboBox<UserGroup> candidateGroupLookup;
    @Autowired
    protected SuggestionField<String> candidateUserSuggestionField;
    @Autowired
    protected ScreenBuilders screenBuilders;
    @Autowired
    protected UserGroupService userGroupService;
    @Autowired
    protected UserRepository userRepository;

    // cache of process definitions by process definition id
    protected Map<String, ProcessDefinitionData> processDefinitionsMap = new HashMap<>();


    @Subscribe
    protected void onInit(InitEvent event) {
        // Each generated column guards against a null event or item, so the cell is empty instead
        // of throwing.
        tasksDataGrid.addGeneratedColumn("assignee", e -> Optional.ofNullable(e)
                .map(DataGrid.ColumnGeneratorEvent::getItem)
                .map(TaskData::getAssignee)
                .orElse(null));

        tasksDataGrid.addGeneratedColumn("processDefinitionName", e -> {
            String processDefinitionId = Optional.ofNullable(e)
                    .map(DataGrid.ColumnGeneratorEvent::getItem)
                    .map(TaskData::getProcessDefinitionId)
                    .orElse(null);
            ProcessDefinitionData pd = findProcessDefinitionData(processDefinitionId);
            // Falls back to the raw id when the definition cannot be resolved, so the cell still
            // shows something useful.
            return pd != null ? pd.getName() : processDefinitionId;
        });

        tasksDataGrid.addGeneratedColumn("processDefinitionVersion", e -> {
            String processDefinitionId = Optional.ofNullable(e)
                    .map(DataGrid.ColumnGeneratorEvent::getItem)
                    .map(TaskData::getProcessDefinitionId)
                    .orElse(null);
            ProcessDefinitionData pd = findProcessDefinitionData(processDefinitionId);
            // Shows the version number of the exact definition the task belongs to, which can be
            // an older version than the one offered in the filter.
            return pd != null ? pd.getVersion().toString() : processDefinitionId;

        });
        initFilter();
        initUserLookups();
        initUserGroupsLookup();
    }

    protected void initFilter() {
        // The TreeMap orders the picker by its label text, so the final order is alphabetical by
        // "name (key)" whatever order the query returns. A later definition whose label equals an
        // earlier one replaces it.
        Map<String, ProcessDefinitionData> optionsMap = new TreeMap<>();
        List<ProcessDefinitionData> processDefinitions = repositoryService.createProcessDefinitionQuery()
                .latestVersion()
                .orderByProcessDefinitionName()
                .asc()
                .list()
                .stream()
                .map(entitiesConverter::createProcessDefinitionData)
                .collect(Collectors.toList());
        for (ProcessDefinitionData processDefinition : processDefinitions) {
            optionsMap.put(processDefinition.getName() + " (" + processDefinition.getKey() + ")", processDefinition);
        }
        processDefinitionLookup.setOptionsMap(optionsMap);
    }

    protected void initUserLookups() {
        assigneeSuggestionField.setSearchExecutor(getUserSearchExecutor());
        candidateUserSuggestionField.setSearchExecutor(getUserSearchExecutor());
    }

    private SuggestionFieldComponent.SearchExecutor<String> getUserSearchExecutor() {
        // The suggestion list holds usernames matching the typed text, and both user fields share
        // this behavior through separate executor instances.
        return (searchString, searchParams) -> userRepository.getByUsernameLike(searchString)
                .stream()
                .map(UserDetails::getUsername)
                .collect(Collectors.toList());
    }

    protected void initUserGroupsLookup() {
        // Groups are fetched once at init, so groups created while the screen is open do not
        // appear until it is reopened.
        List<UserGroup> userGroups = userGroupService.getAllUserGroups();
        candidateGroupLookup.setOptions(new ListOptions<>(userGroups));
    }

    protected void applyFilter() {
        // Each picker that has a value adds one condition, and Flowable combines them with AND.
        // With every picker empty the query returns all tasks.
        TaskQuery taskQuery = taskService.createTaskQuery();

        if (assigneeSuggestionField.getValue() != null) {
            taskQuery.taskAssignee(assigneeSuggestionField.getValue());
        }

        if (candidateGroupLookup.getValue() != null) {
            // Candidate groups are matched by the group code, which the modeler writes into the process.
            taskQuery.taskCandidateGroup(candidateGroupLookup.getValue().getCode());
        }

        if (candidateUserSuggestionField.getValue() != null) {
            taskQuery.taskCandidateUser(candidateUserSuggestionField.getValue());
        }

        if (processDefinitionLookup.getValue() != null) {
            // Filters by key rather than id, so tasks from every version of the chosen definition
            // match, not only the latest version listed in the picker.
            taskQuery.processDefinitionKey(processDefinitionLookup.getValue().getKey());
        }

        // Newest tasks come first.
        taskQuery.orderByTaskCreateTime().desc();
        List<TaskData> list = taskQuery
                .list()
                .stream()
                .map(entitiesConverter::createTaskData)
                .collect(Collectors.toList());
        // Replaces the grid contents entirely; nothing from a previous filter run is kept.
        tasksDc.setItems(list);
    }

    /**
     * Checks the cache first, and on a miss loads the definition from the repository and converts
     * it. Used by both process-definition columns, so each distinct id costs at most one
     * successful repository lookup per screen.
     */
    protected ProcessDefinitionData findProcessDefinitionData(String processDefinitionId) {
        ProcessDefinitionData processDefinition = processDefinitionsMap.get(processDefinitionId);

        if (processDefinition == null) {
            processDefinition = entitiesConverter.createProcessDefinitionData(
                    repositoryService.getProcessDefinition(processDefinitionId));
            if (processDefinition != null) {
                processDefinitionsMap.put(processDefinitionId, processDefinition);
            }
        }
        return processDefinition;
    }

    @Subscribe("tasksDataGrid.openProcessInstance")
    protected void onTasksDataGridOpenProcessInstanceActionPerformed(Action.ActionPerformedEvent event) {
        TaskData taskData = tasksDataGrid.getSingleSelected();
        String processInstanceId = taskData.getProcessInstanceId();
        // Looks up the running instance by id. When the converter yields null, no editor opens and
        // the action does nothing visible.
        ProcessInstanceData processInstanceData = entitiesConverter.createProcessInstanceData(
                runtimeService.createProcessInstanceQuery().processInstanceId(processInstanceId).singleResult());
        if (processInstanceData != null) {
            ProcessInstanceEdit processInstanceEdit = screenBuilders.editor(ProcessInstanceData.class, this)
                    .withScreenClass(ProcessInstanceEdit.class)
                    .editEntity(processInstanceData)
                    .build();
            processInstanceEdit.show();
        }
    }

    @Subscribe("tasksDataGrid.reassignTask")
    protected void onTasksDataGridReassignTaskActionPerformed(Action.ActionPerformedEvent event) {
        // Opens as a dialog, and the close listener reloads the grid with the current filter so
        // reassigned tasks show their new assignee or drop out of an assignee filter.
        TaskReassignScreen taskReassignScreen = screenBuilders.screen(this)
                .withScreenClass(TaskReassignScreen.class)
                .withOpenMode(OpenMode.DIALOG)
                .withAfterCloseListener(taskReassignScreenAfterScreenCloseEvent -> applyFilter())
                .build();
        // Passes every selected task, so several tasks can be reassigned in one dialog.
        taskReassignScreen.setTaskDataList(tasksDataGrid.getSelected());
        taskReassignScreen.show();
    }

    @Subscribe("applyFilter")
    protected void onApplyFilterActionPerformed(Action.ActionPerformedEvent event) {
        applyFilter();
    }

}
