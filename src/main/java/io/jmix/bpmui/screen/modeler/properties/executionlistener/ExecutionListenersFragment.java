/*
 * Shows the execution listeners of one modeler element in a table and mirrors that list into the
 * BPMN modeler. setParentModelElement binds the container to the element's list, and setModeler
 * must have been called before the first structural change. Each add, remove or set-item event on
 * the container deletes all of the element's "flowable:ExecutionListener" extension elements and
 * recreates one per item in container order. Create and edit open ExecutionListenerEdit with this
 * fragment's data context as parent, and move up/down reorder through a helper that then triggers
 * the same rebuild.
 */
package io.jmix.bpmui.screen.modeler.properties.executionlistener;

import io.jmix.bpmui.model.ExecutionListenerModel;
import io.jmix.bpmui.model.HasBusinessId;
import io.jmix.bpmui.model.HasExecutionListeners;
import io.jmix.bpmui.screen.modeler.properties.ModelerPropsPanelUiHelper;
import io.jmix.bpmui.uicomponent.bpmnmodeler.BpmnModeler;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateListenerCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.RemoveExtensionElementsCmd;
import io.jmix.ui.ScreenBuilders;
import io.jmix.ui.action.Action;
import io.jmix.ui.component.Table;
import io.jmix.ui.model.CollectionChangeType;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.model.DataContext;
import io.jmix.ui.screen.ScreenFragment;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

@UiController("bpm_ExecutionListenersFragment")
@UiDescriptor("execution-listeners-fragment.xml")
public class ExecutionListenersFragment extends ScreenFragment {

    @Autowired
    protected Table<ExecutionListenerModel> executionListenersTable;
    @Autowired
    protected ScreenBuilders screenBuilders;
    @Autowired
    protected CollectionContainer<ExecutionListenerModel> executionListenersDc;
    @Autowired
    protected ModelerPropsPanelUiHelper modelerPropsPanelUiHelper;
    @Autowired
    protected DataContext dataContext;

    /**
     * Used on every rebuild, so it must be set before the container sees an add, remove or
     * set-item change.
     */
    protected BpmnModeler modeler;
    /**
     * Only the business id is read from it, to target the element in modeler commands.
     */
    protected HasBusinessId parentModelElement;

    @Subscribe(id = "executionListenersDc", target = Target.DATA_CONTAINER)
    protected void onExecutionListenersDcCollectionChange(CollectionContainer.CollectionChangeEvent<ExecutionListenerModel> event) {
        CollectionChangeType changeType = event.getChangeType();
        // Only these structural changes rebuild the modeler; other change types, such as REFRESH,
        // leave it untouched.
        if (changeType == CollectionChangeType.ADD_ITEMS ||
                changeType == CollectionChangeType.REMOVE_ITEMS ||
                changeType == CollectionChangeType.SET_ITEM) {
            updateExecutionListenersInModeler();
        }
    }

    @Subscribe("executionListenersTable.create")
    protected void onExecutionListenersTableCreateActionPerformed(Action.ActionPerformedEvent event) {
        // The new entity goes to the table's container once the editor commits. The parent data
        // context keeps the editor's changes within this fragment's data context.
        ExecutionListenerEdit screen = screenBuilders.editor(executionListenersTable)
                .newEntity()
                .withScreenClass(ExecutionListenerEdit.class)
                .withParentDataContext(dataContext)
                .build();
        screen.show();
    }

    @Subscribe("executionListenersTable.edit")
    protected void onExecutionListenersTableEditActionPerformed(Action.ActionPerformedEvent event) {
        // Without newEntity, the builder edits the item currently selected in the table.
        ExecutionListenerEdit screen = screenBuilders.editor(executionListenersTable)
                .withScreenClass(ExecutionListenerEdit.class)
                .withParentDataContext(dataContext)
                .build();
        screen.show();
    }

    protected void updateExecutionListenersInModeler() {
        // Removing everything first and then recreating each item makes the modeler match the
        // container exactly: dropped items disappear and the order follows the list.
        modeler.removeExtensionElements(new RemoveExtensionElementsCmd(parentModelElement.getBusinessId(),
                "flowable:ExecutionListener"));

        executionListenersDc.getItems().forEach(executionListenerModel -> {
            // All four keys are always present, with null for the value kinds this listener does
            // not use.
            Map<String, Object> executionListenerProperties = new HashMap<>();
            executionListenerProperties.put("event", executionListenerModel.getEvent());
            executionListenerProperties.put("class", executionListenerModel.getClassName());
            executionListenerProperties.put("expression", executionListenerModel.getExpression());
            executionListenerProperties.put("delegateExpression", executionListenerModel.getDelegateExpression());

            List<Map<String, Object>> fields = new ArrayList<>();
            // A listener with a null fields list is sent with an empty list rather than null.
            if (executionListenerModel.getFields() != null) {
                fields = executionListenerModel.getFields().stream()
                        .map(fieldModel -> {
                            Map<String, Object> map = new HashMap<>();
                            map.put("name", fieldModel.getName());
                            map.put("string", fieldModel.getString());
                            map.put("stringValue", fieldModel.getStringValue());
                            map.put("expression", fieldModel.getExpression());

                            return map;
                        })
                        .collect(Collectors.toList());
            }

            modeler.createListener(new CreateListenerCmd(parentModelElement.getBusinessId(),
                    "flowable:ExecutionListener", executionListenerProperties, fields));
        });
    }

    @Subscribe("executionListenersTable.moveUp")
    protected void onExecutionListenersTableMoveUpActionPerformed(Action.ActionPerformedEvent event) {
        // The rebuild is passed as a callback so the modeler order follows the table after the
        // move.
        modelerPropsPanelUiHelper.moveTableItemUp(executionListenersDc, executionListenersTable,
                this::updateExecutionListenersInModeler);
    }

    @Subscribe("executionListenersTable.moveDown")
    protected void onExecutionListenersTableMoveDownActionPerformed(Action.ActionPerformedEvent event) {
        modelerPropsPanelUiHelper.moveTableItemDown(executionListenersDc, executionListenersTable,
                this::updateExecutionListenersInModeler);
    }

    @Subscribe("executionListenersTable.remove")
    protected void onExecutionListenersTableRemove(Action.ActionPerformedEvent event) {
        // Removing from the mutable list fires REMOVE_ITEMS, so the collection-change handler
        // above rebuilds the modeler.
        executionListenersDc.getMutableItems().remove(executionListenersTable.getSingleSelected());
    }

    public void setModeler(BpmnModeler modeler) {
        this.modeler = modeler;
    }

    public void setParentModelElement(HasExecutionListeners parentModelElement) {
        this.parentModelElement = parentModelElement;
        // The container now shows the element's listeners. Later structural changes to it are
        // pushed to the modeler, which is why setModeler must have been called already.
        executionListenersDc.setItems(parentModelElement.getExecutionListeners());
    }
}
