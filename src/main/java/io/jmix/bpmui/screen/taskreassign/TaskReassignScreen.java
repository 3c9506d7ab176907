/*
 * Dialog that assigns a set of tasks to one chosen user. The opener passes the tasks with
 * setTaskDataList; the user list is filled on init from the user repository. Reassign writes the
 * assignee for each task through the engine's task service and closes with the commit action,
 * while cancel closes with the plain close action.
 */
package io.jmix.bpmui.screen.taskreassign;

import io.jmix.bpm.entity.TaskData;
import io.jmix.core.security.UserRepository;
import io.jmix.ui.component.Button;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.screen.Screen;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;
import org.flowable.engine.TaskService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * Reassigns the given tasks to the user chosen in the dialog.
 */
@UiController("bpm_TaskReassignScreen")
@UiDescriptor("task-reassign-screen.xml")
public class TaskReassignScreen extends Screen {

    @Autowired
    protected TaskService taskService;
    @Autowired
    protected UserRepository userRepository;
    @Autowired
    protected ComboBox<String> userField;

    /**
     * Must be set by the opener before reassign is clicked; the click handler iterates it as
     * given.
     */
    protected Collection<TaskData> taskDataList;

    public void setTaskDataList(Collection<TaskData> taskDataList) {
        this.taskDataList = taskDataList;
    }

    @Subscribe
    protected void onInit(InitEvent event) {
        userField.setOptionsList(userRepository.getByUsernameLike("").stream()
                .map(UserDetails::getUsername)
                .collect(Collectors.toList()));
    }

    @Subscribe("reassignBtn")
    protected void onReassignBtnClick(Button.ClickEvent event) {
        String username = userField.getValue();
        // With no user chosen the click does nothing and the dialog stays open.
        if (username == null) {
            return;
        }
        // Tasks are updated one by one; if a call throws, the earlier tasks keep their new
        // assignee and the dialog stays open.
        for (TaskData taskData : taskDataList) {
            taskService.setAssignee(taskData.getId(), username);
        }
        // Closing with the commit action lets the opener tell a done reassignment from a cancel.
        close(WINDOW_COMMIT_AND_CLOSE_ACTION);
    }

    @Subscribe("cancelBtn")
    protected void onCancelBtnClick(Button.ClickEvent event) {
        close(WINDOW_CLOSE_ACTION);
    }
}
