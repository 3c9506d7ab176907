/*
 * Edits the condition of a BPMN sequence flow in the modeler's properties panel. Setting a flow
 * element parses the current diagram XML for user tasks and business rule tasks, and those lists
 * feed the lookups. The chosen condition source decides which fields are visible and how the
 * condition expression is built. Each change to the condition details rebuilds conditionExpression
 * on the sequence flow item, and that item's change listener writes it into the diagram as a
 * bpmn:FormalExpression. Every details change is also saved as a jmix:ConditionDetails extension
 * element. Decision table outputs and their values come from the latest deployed DMN decision that
 * matches the task's reference key.
 */
package io.jmix.bpmui.screen.modeler.properties.sequenceflow;

import com.google.common.base.Strings;

import io.jmix.bpm.data.form.FormData;
import io.jmix.bpm.data.form.FormOutcome;
import io.jmix.bpm.entity.DmnDecisionData;
import io.jmix.bpm.util.FlowableEntitiesConverter;
import io.jmix.bpmui.model.BusinessRuleTaskModel;
import io.jmix.bpmui.model.ConditionDetailsModel;
import io.jmix.bpmui.model.ConditionSource;
import io.jmix.bpmui.model.FieldModel;
import io.jmix.bpmui.model.FormOutcomeModel;
import io.jmix.bpmui.model.FormType;
import io.jmix.bpmui.model.MultiInstanceType;
import io.jmix.bpmui.model.SequenceFlowModel;
import io.jmix.bpmui.model.UserTaskModel;
import io.jmix.bpmui.model.dmn.ColumnDefinition;
import io.jmix.bpmui.model.dmn.DecisionTableModel;
import io.jmix.bpmui.model.dmn.OutputDefinition;
import io.jmix.bpmui.model.dmn.OutputEntry;
import io.jmix.bpmui.model.dmn.Rule;
import io.jmix.bpmui.parser.BpmnXmlParser;
import io.jmix.bpmui.parser.DmnXmlParser;
import io.jmix.bpmui.processform.ProcessFormScreens;
import io.jmix.bpmui.screen.modeler.properties.AbstractElementPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.ModelerPropsPanelUiHelper;
import io.jmix.bpmui.screen.modeler.properties.executionlistener.ExecutionListenersFragment;
import io.jmix.bpmui.screen.modeler.properties.sequenceflow.conditiontypes.TaskOutcomeConditionType;
import io.jmix.bpmui.screen.modeler.properties.sequenceflow.conditiontypes.TaskOutcomeConditionTypeManager;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateExtensionElementCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateNestedObjectCmd;
import io.jmix.core.MetadataTools;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.HasEnterPressHandler;
import io.jmix.ui.component.HasValue;
import io.jmix.ui.component.TextArea;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.Install;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.io.IOUtils;
import org.flowable.dmn.api.DmnRepositoryService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@UiController("bpm_SequenceFlowPropertiesFragment")
@UiDescriptor("sequence-flow-properties-fragment.xml")
public class SequenceFlowPropertiesFragment extends AbstractElementPropertiesFragment<SequenceFlowModel> {

    private static final Logger log = LoggerFactory.getLogger(SequenceFlowPropertiesFragment.class);

    @Autowired
    protected InstanceContainer<ConditionDetailsModel> conditionDetailsDc;
    @Autowired
    protected InstanceContainer<SequenceFlowModel> sequenceFlowDc;
    @Autowired
    protected TextArea<String> conditionExpressionField;
    @Autowired
    protected ComboBox<String> userTaskOutcomeLookup;
    @Autowired
    protected ComboBox<String> userTaskIdLookup;
    @Autowired
    protected BpmnXmlParser bpmnXmlParser;
    @Autowired
    protected ProcessFormScreens processFormScreens;
    @Autowired
    protected TaskOutcomeConditionTypeManager taskOutcomeConditionTypeManager;
    @Autowired
    protected ComboBox<String> conditionTypeLookup;
    @Autowired
    protected ModelerPropsPanelUiHelper modelerPropsPanelUiHelper;
    @Autowired
    protected ExecutionListenersFragment executionListenersFragment;
    @Autowired
    protected ComboBox<String> decisionTableOutputValueLookup;
    @Autowired
    protected ComboBox<String> decisionTableOutputVariableNameLookup;
    @Autowired
    protected ComboBox<String> businessRuleTaskIdLookup;
    @Autowired
    protected MetadataTools metadataTools;
    @Autowired
    protected DmnRepositoryService dmnRepositoryService;
    @Autowired
    protected FlowableEntitiesConverter entitiesConverter;
    @Autowired
    protected DmnXmlParser dmnXmlParser;

    /**
     * User tasks parsed from the diagram XML, refreshed on each onModelElementSet; the task
     * lookup, outcome lookup, visibility logic and findUserTaskModelByTaskId all read this list.
     */
    protected List<UserTaskModel> userTaskModels;
    /**
     * Business rule tasks parsed from the same XML; evaluateDecisionTableModel searches this list
     * on every call.
     */
    protected List<BusinessRuleTaskModel> businessRuleTaskModels;

    @Override
    public Class<SequenceFlowModel> getInstanceClass() {
        return SequenceFlowModel.class;
    }

    @Override
    protected void onModelElementSet(SequenceFlowModel modelElement) {
        // Both lists must be filled before the init calls below, because those methods stream over
        // them.
        businessRuleTaskModels = bpmnXmlParser.getBusinessRuleTaskModels(modeler.getBpmnXmlFromState());
        userTaskModels = bpmnXmlParser.getUserTaskModels(modeler.getBpmnXmlFromState());

        sequenceFlowDc.setItem(modelElement);

        // Defaults a missing source to EXPRESSION before visibility is computed, so the plain
        // expression field shows and updateConditionDetailsInModeler can later call getId() on a
        // non-null source.
        if (conditionDetailsDc.getItem().getConditionSource() == null) {
            conditionDetailsDc.getItem().setConditionSource(ConditionSource.EXPRESSION);
        }

        initConditionTypeLookup();
        initUserTaskLookup();
        initBusinessRuleTaskLookup();
        initConditionDetailsFieldsVisibility();
        executionListenersFragment.setModeler(modeler);
        executionListenersFragment.setParentModelElement(modelElement);
    }

    @Subscribe(id = "sequenceFlowDc", target = Target.DATA_CONTAINER)
    protected void onSequenceFlowDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<SequenceFlowModel> event) {
        // Shared properties such as id and name are handled by the helper first; this method
        // handles only the condition expression.
        modelerPropsPanelUiHelper.handleCommonPropertiesChanged(event, getModeler());

        String property = event.getProperty();
        Object value = event.getValue();
        String businessId = sequenceFlowDc.getItem().getBusinessId();
        Map<String, Object> elementProperties = new HashMap<>();

        // Only conditionExpression is written here, as the body of a nested bpmn:FormalExpression
        // under the flow's business id; setting it to null passes a null body.
        if ("conditionExpression".equals(property)) {
            elementProperties.put("body", value);

            modeler.createOrUpdateNestedObject(
                    new CreateOrUpdateNestedObjectCmd(businessId, "conditionExpression", "bpmn:FormalExpression", elementProperties));
        }
    }

    @Subscribe(id = "conditionDetailsDc", target = Target.DATA_CONTAINER)
    protected void onConditionDetailsDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<ConditionDetailsModel> event) {
        String property = event.getProperty();
        ConditionDetailsModel conditionDetailsModel = conditionDetailsDc.getItem();

        // Each branch clears the values that depend on the changed one, so stale task, outcome or
        // decision values cannot mix into the new expression.
        switch (property) {
            // Switching the source wipes every source-specific value and the expression, then
            // re-evaluates which inputs are visible.
            case "conditionSource":
                conditionDetailsModel.setUserTaskOutcome(null);
                conditionDetailsModel.setUserTaskId(null);
                conditionDetailsModel.setBusinessRuleTaskId(null);
                conditionDetailsModel.setDecisionTableOutputVariableName(null);
                conditionDetailsModel.setDecisionTableOutputValue(null);
                sequenceFlowDc.getItem().setConditionExpression(null);
                initConditionDetailsFieldsVisibility();
                break;
            case "conditionType":
            case "userTaskOutcome":
                sequenceFlowDc.getItem().setConditionExpression(buildConditionExpressionForTaskOutcome());
                break;
            // A new user task changes the valid outcomes, so the outcome options are reloaded and
            // the old outcome and expression are dropped.
            case "userTaskId":
                initUserTaskOutcomeLookup((String) event.getValue());
                event.getItem().setUserTaskOutcome(null);
                sequenceFlowDc.getItem().setConditionExpression(null);
                initConditionDetailsFieldsVisibility();
                break;
            case "businessRuleTaskId":
                conditionDetailsModel.setDecisionTableOutputVariableName(null);
                conditionDetailsModel.setDecisionTableOutputValue(null);
                sequenceFlowDc.getItem().setConditionExpression(null);
                // Output variable options are reloaded for the new task; the value options are
                // refilled later, when a variable name is selected.
                initDecisionTableOutputLookups((String) event.getValue());
                break;
            case "decisionTableOutputVariableName":
            case "decisionTableOutputValue":
                // Builds an equality check from the two parts, for example variable approved and
                // value true give ${approved==true}; while one part is still null, Java string
                // concatenation puts the word null in its place.
                String expression = "${" + conditionDetailsModel.getDecisionTableOutputVariableName()
                        + "==" + conditionDetailsModel.getDecisionTableOutputValue() + "}";
                sequenceFlowDc.getItem().setConditionExpression(expression);
                break;
            default:
                log.debug("Changing property {} cannot be handled", property);
                break;
        }
        // Runs after every branch, including the default, so the extension element always mirrors
        // the whole current details model.
        updateConditionDetailsInModeler();
    }

    @Nullable
    protected String buildConditionExpressionForTaskOutcome() {
        ConditionDetailsModel conditionDetailsModel = conditionDetailsDc.getItem();
        String conditionTypeName = conditionDetailsModel.getConditionType();
        String taskId = conditionDetailsModel.getUserTaskId();
        String outcome = conditionDetailsModel.getUserTaskOutcome();

        if (Strings.isNullOrEmpty(conditionTypeName)
                || Strings.isNullOrEmpty(taskId)
                || Strings.isNullOrEmpty(outcome)) {
            return null;
        }

        TaskOutcomeConditionType conditionType = taskOutcomeConditionTypeManager.getConditionTypeByName(conditionTypeName);
        if (conditionType == null) {
            return null;
        }

        return conditionType.buildConditionExpression(taskId, outcome);
    }

    /**
     * Shows only the inputs for the current source: user task fields for USER_TASK_OUTCOME, the
     * text area for EXPRESSION, and the decision table fields for BUSINESS_RULE_TASK_RESULT.
     */
    protected void initConditionDetailsFieldsVisibility() {
        ConditionDetailsModel conditionDetailsModel = conditionDetailsDc.getItem();
        ConditionSource conditionSource = conditionDetailsModel.getConditionSource();
        userTaskIdLookup.setVisible(conditionSource == ConditionSource.USER_TASK_OUTCOME);
        userTaskOutcomeLookup.setVisible(conditionSource == ConditionSource.USER_TASK_OUTCOME);
        conditionTypeLookup.setVisible(conditionSource == ConditionSource.USER_TASK_OUTCOME);
        conditionExpressionField.setVisible(conditionSource == ConditionSource.EXPRESSION);
        businessRuleTaskIdLookup.setVisible(conditionSource == ConditionSource.BUSINESS_RULE_TASK_RESULT);
        decisionTableOutputVariableNameLookup.setVisible(conditionSource == ConditionSource.BUSINESS_RULE_TASK_RESULT);
        decisionTableOutputValueLookup.setVisible(conditionSource == ConditionSource.BUSINESS_RULE_TASK_RESULT);

        // The condition type only matters for multi-instance tasks. For a single-instance or
        // unknown task it is fixed to anyoneCompleted and its combo box stays hidden, which
        // overrides the visibility set just above.
        if (conditionSource == ConditionSource.USER_TASK_OUTCOME) {
            boolean isMultiInstanceTaskSelected = false;
            if (conditionDetailsModel.getUserTaskId() != null) {
                UserTaskModel taskModel = findUserTaskModelByTaskId(conditionDetailsModel.getUserTaskId());
                // A task counts as multi-instance when its loop characteristics report any type
                // other than NONE.
                if (taskModel != null &&
                        taskModel.getMultiInstanceLoopCharacteristics().getMultiInstanceType() != MultiInstanceType.NONE) {
                    isMultiInstanceTaskSelected = true;
                }
            }
            if (!isMultiInstanceTaskSelected) {
                conditionDetailsModel.setConditionType("anyoneCompleted");
            }
            conditionTypeLookup.setVisible(isMultiInstanceTaskSelected);
        }
    }

    protected void initConditionTypeLookup() {
        // Maps each caption to its type name; LinkedHashMap keeps the manager's order, and a
        // repeated caption overwrites the earlier entry.
        Map<String, String> options = new LinkedHashMap<>();
        List<TaskOutcomeConditionType> conditionTypes = taskOutcomeConditionTypeManager.getConditionTypes();
        for (TaskOutcomeConditionType conditionType : conditionTypes) {
            options.put(conditionType.getCaption(), conditionType.getName());
        }
        conditionTypeLookup.setOptionsMap(options);
    }

    protected void initUserTaskLookup() {
        // Each option's caption is the task's instance name and its value is the business id;
        // Collectors.toMap throws IllegalStateException if two tasks share an instance name.
        Map<String, String> taskOptionsMap = userTaskModels.stream()
                .collect(Collectors.toMap(UserTaskModel::getInstanceName, UserTaskModel::getBusinessId));
        userTaskIdLookup.setOptionsMap(taskOptionsMap);

        // Loads outcomes for a task already stored in the condition details, so a reopened flow
        // shows its valid outcomes.
        initUserTaskOutcomeLookup(conditionDetailsDc.getItem().getUserTaskId());
    }

    /**
     * A null or empty task id clears the options. Otherwise the outcomes depend on the task's form
     * type: INPUT_DIALOG uses the business ids of outcomes defined in the diagram, JMIX_SCREEN
     * uses the ids declared by the registered process form with the same screen id, and any other
     * type or an unknown task gives an empty list.
     */
    protected void initUserTaskOutcomeLookup(String taskId) {
        if (Strings.isNullOrEmpty(taskId)) {
            userTaskOutcomeLookup.setOptionsList(new ArrayList<>());
        } else {
            List<String> outcomes = new ArrayList<>();
            UserTaskModel taskModel = findUserTaskModelByTaskId(taskId);
            if (taskModel != null) {
                if (FormType.INPUT_DIALOG == taskModel.getFormData().getType()) {
                    outcomes = taskModel.getFormData().getOutcomes().stream()
                            .map(FormOutcomeModel::getBusinessId)
                            .collect(Collectors.toList());
                } else if (FormType.JMIX_SCREEN == taskModel.getFormData().getType()) {
                    List<FormData> formDefinitions = processFormScreens.getProcessFormDefinitions();
                    FormData formDefinition = formDefinitions.stream()
                            .filter(formInfo -> taskModel.getFormData().getScreenId().equals(formInfo.getScreenId()))
                            .findAny().orElse(null);
                    if (formDefinition != null) {
                        List<FormOutcome> outcomesDefinitions = formDefinition.getOutcomes();
                        if (outcomesDefinitions != null) {
                            outcomes = outcomesDefinitions.stream()
                                    .map(FormOutcome::getId)
                                    .collect(Collectors.toList());
                        }
                    }
                }
            }

            userTaskOutcomeLookup.setOptionsList(outcomes);
        }
    }

    protected void initBusinessRuleTaskLookup() {
        Map<String, String> taskOptionsMap = businessRuleTaskModels.stream()
                .collect(Collectors.toMap(metadataTools::getInstanceName, BusinessRuleTaskModel::getBusinessId));
        businessRuleTaskIdLookup.setOptionsMap(taskOptionsMap);

        initDecisionTableOutputLookups(conditionDetailsDc.getItem().getBusinessRuleTaskId());
    }

    /**
     * With no resolvable decision table, the variable name options are left as they were.
     */
    protected void initDecisionTableOutputLookups(String businessRuleTaskId) {
        DecisionTableModel decisionTableModel = evaluateDecisionTableModel(businessRuleTaskId);

        if (decisionTableModel != null) {
            List<String> outputVariableNames = decisionTableModel.getOutputDefinitions().stream()
                    .map(ColumnDefinition::getExpression)
                    .collect(Collectors.toList());

            decisionTableOutputVariableNameLookup.setOptionsList(outputVariableNames);

            // With exactly one output column its expression is preselected; setValue raises a
            // value change, which fills the value options.
            if (outputVariableNames.size() == 1) {
                decisionTableOutputVariableNameLookup.setValue(outputVariableNames.get(0));
            }
        }
    }

    @Nullable
    protected DecisionTableModel evaluateDecisionTableModel(String businessRuleTaskId) {
        BusinessRuleTaskModel businessRuleTaskModel = businessRuleTaskModels.stream()
                .filter(brtModel -> brtModel.getBusinessId().equals(businessRuleTaskId))
                .findAny()
                .orElse(null);

        if (businessRuleTaskModel != null) {
            Optional<FieldModel> decisionTableKeyField = businessRuleTaskModel.getFields().stream()
                    .filter(field -> "decisionTableReferenceKey".equals(field.getName()))
                    .findAny();
            if (decisionTableKeyField.isPresent()) {
                String decisionTableKey = decisionTableKeyField.get().getString();

                if (!Strings.isNullOrEmpty(decisionTableKey)) {
                    DmnDecisionData dmnDecisionData = entitiesConverter.createDmnDecisionTableData(dmnRepositoryService
                            .createDecisionQuery().decisionKey(decisionTableKey).latestVersion().singleResult());
                    if (dmnDecisionData != null) {
                        String dmnXml;
                        try {
                            dmnXml = IOUtils.toString(dmnRepositoryService.getDmnResource(dmnDecisionData.getId()), StandardCharsets.UTF_8);
                        } catch (Exception e) {
                            // Any failure while reading the resource stream is rethrown unchecked,
                            // wrapping the cause.
                            throw new RuntimeException("Error on reading definition model", e);
                        }
                        return dmnXmlParser.generateDecisionTableModel(dmnXml);
                    }
                }
            }
        }

        return null;
    }

    @Subscribe("decisionTableOutputVariableNameLookup")
    protected void onDecisionTableOutputVariableNameLookupValueChange(HasValue.ValueChangeEvent<String> event) {
        // Offers as values every output the rules produce in the column whose expression matches
        // the selected variable name.
        String variableName = event.getValue();
        DecisionTableModel decisionTableModel = evaluateDecisionTableModel(conditionDetailsDc.getItem().getBusinessRuleTaskId());

        // TreeSet removes repeats and sorts the values; for example, rule outputs "B", "A", "B"
        // give the options A, B.
        Set<String> variableValues = new TreeSet<>();
        if (decisionTableModel != null) {
            int idx = -1;
            // The column index in the output definitions is also the index of that output in each
            // rule's list of output entries.
            for (int i = 0; i < decisionTableModel.getOutputDefinitions().size(); i++) {
                OutputDefinition outputDefinition = decisionTableModel.getOutputDefinitions().get(i);
                if (outputDefinition.getExpression().equals(variableName)) {
                    idx = i;
                    break;
                }
            }
            if (idx > -1) {
                for (Rule rule : decisionTableModel.getRules()) {
                    OutputEntry outputEntry = rule.getOutputEntries().get(idx);
                    variableValues.add(outputEntry.getText());
                }
            }
        }

        // If no column matches, or the table cannot be resolved, this sets an empty list and
        // clears any previous value options.
        decisionTableOutputValueLookup.setOptionsList(new ArrayList<>(variableValues));
    }

    @Install(to = "userTaskOutcomeLookup", subject = "enterPressHandler")
    private void userTaskOutcomeLookupEnterPressHandler(HasEnterPressHandler.EnterPressEvent event) {
        conditionDetailsDc.getItem().setUserTaskOutcome(event.getText());
    }

    @Install(to = "decisionTableOutputValueLookup", subject = "enterPressHandler")
    private void decisionTableOutputValueLookupEnterPressHandler(HasEnterPressHandler.EnterPressEvent event) {
        conditionDetailsDc.getItemOrNull().setDecisionTableOutputValue(event.getText());
    }

    /**
     * The task id must be non-null because equals is called on it; callers check it first. Returns
     * null when no parsed user task has that business id.
     */
    protected UserTaskModel findUserTaskModelByTaskId(String taskId) {
        return userTaskModels.stream()
                .filter(task -> taskId.equals(task.getBusinessId()))
                .findAny().orElse(null);
    }

    protected void updateConditionDetailsInModeler() {
        // Every details property is written each time, nulls included, so the extension element
        // holds a full snapshot.
        Map<String, Object> propertiesMap = new HashMap<>();
        ConditionDetailsModel conditionDetails = conditionDetailsDc.getItem();

        // The condition source is stored by its enum id instead of the enum constant.
        propertiesMap.put("conditionSource", conditionDetails.getConditionSource().getId());
        propertiesMap.put("conditionType", conditionDetails.getConditionType());
        propertiesMap.put("userTaskId", conditionDetails.getUserTaskId());
        propertiesMap.put("userTaskOutcome", conditionDetails.getUserTaskOutcome());
        propertiesMap.put("businessRuleTaskId", conditionDetails.getBusinessRuleTaskId());
        propertiesMap.put("decisionTableOutputVariableName", conditionDetails.getDecisionTableOutputVariableName());
        propertiesMap.put("decisionTableOutputValue", conditionDetails.getDecisionTableOutputValue());

        SequenceFlowModel sequenceFlowModel = sequenceFlowDc.getItem();
        modeler.createOrUpdateExtensionElement(new CreateOrUpdateExtensionElementCmd(
                sequenceFlowModel.getBusinessId(), "jmix:ConditionDetails", propertiesMap));
    }

}
