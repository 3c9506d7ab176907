/*
 * A property-panel fragment that edits who a BPMN lane or user task is assigned to: the assignee,
 * candidate users and candidate groups. Edits go into the AssignmentDetailsModel held by
 * assignmentDetailsDc. The container's property-change subscription turns each change into modeler
 * commands: separate element properties for a user task, or one rewritten jmix:AssignmentDetails
 * extension element for a lane. The assignee source decides which input is visible, and with a
 * user provider the assignee becomes a Spring bean method-call expression whose bean is also
 * registered with the modeler. setModeler must be called before setParentModelElement, because the
 * init steps read from the modeler.
 */
package io.jmix.bpmui.screen.modeler.properties.assignmentdetails;

import com.google.common.base.Strings;

import io.jmix.bpm.entity.BeanMethodParamModel;
import io.jmix.bpm.reflection.MethodInfo;
import io.jmix.bpm.scanner.ClassPathScanner;
import io.jmix.bpmui.event.MultiInstanceCollectionChangedEvent;
import io.jmix.bpmui.model.AssigneeSource;
import io.jmix.bpmui.model.AssignmentDetailsModel;
import io.jmix.bpmui.model.CandidateGroupsSource;
import io.jmix.bpmui.model.CandidateUsersSource;
import io.jmix.bpmui.model.HasAssignmentDetails;
import io.jmix.bpmui.model.HasBusinessId;
import io.jmix.bpmui.model.HasMultiInstanceLoopCharacteristics;
import io.jmix.bpmui.model.LaneModel;
import io.jmix.bpmui.model.UserTaskModel;
import io.jmix.bpmui.processform.ProcessFormScreens;
import io.jmix.bpmui.screen.modeler.properties.ModelerPropsPanelUiHelper;
import io.jmix.bpmui.screen.modeler.properties.UserDetailsHelper;
import io.jmix.bpmui.screen.modeler.properties.candidategroup.CandidateGroupsEdit;
import io.jmix.bpmui.screen.modeler.properties.candidateusers.CandidateUsersEdit;
import io.jmix.bpmui.uicomponent.bpmnmodeler.BpmnModeler;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateExtensionElementCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateSpringBeanCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.RemoveSpringBeanCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.UpdateElementPropertiesCmd;
import io.jmix.bpmui.util.BeanMethodModelHelper;
import io.jmix.core.Metadata;
import io.jmix.ui.ScreenBuilders;
import io.jmix.ui.component.Button;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.GroupBoxLayout;
import io.jmix.ui.component.HasEnterPressHandler;
import io.jmix.ui.component.HasValue;
import io.jmix.ui.component.TextField;
import io.jmix.ui.model.DataContext;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.Install;
import io.jmix.ui.screen.MessageBundle;
import io.jmix.ui.screen.ScreenFragment;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;

import static io.jmix.ui.screen.StandardEditor.WINDOW_COMMIT_AND_CLOSE_ACTION;

@UiController("bpm_AssignmentDetailsPropertiesFragment")
@UiDescriptor("assignment-details-properties-fragment.xml")
public class AssignmentDetailsPropertiesFragment extends ScreenFragment {

    private static final Logger log = LoggerFactory.getLogger(AssignmentDetailsPropertiesFragment.class);

    @Autowired
    protected ClassPathScanner classPathScanner;
    @Autowired
    protected ModelerPropsPanelUiHelper modelerPropsPanelUiHelper;
    @Autowired
    protected Metadata metadata;
    @Autowired
    protected DataContext dataContext;
    @Autowired
    protected MessageBundle messageBundle;
    @Autowired
    protected BeanMethodModelHelper beanMethodModelHelper;
    @Autowired
    protected ScreenBuilders screenBuilders;
    @Autowired
    protected ProcessFormScreens processFormScreens;
    @Autowired
    protected UserDetailsHelper userDetailsHelper;

    /**
     * Holds the parent element's own AssignmentDetailsModel, so every setter call on its item both
     * changes the element's model and fires onAssignableDcItemPropertyChange.
     */
    @Autowired
    protected InstanceContainer<AssignmentDetailsModel> assignmentDetailsDc;

    @Autowired
    protected TextField<String> assigneeExpressionField;
    @Autowired
    protected ComboBox<String> assigneeProcessVariableLookup;
    @Autowired
    protected ComboBox<String> candidateGroupsField;
    @Autowired
    protected ComboBox<String> candidateUsersField;
    @Autowired
    protected ComboBox<String> assigneeUserProviderLookup;
    @Autowired
    protected ComboBox<MethodInfo> userProviderMethodNameLookup;
    @Autowired
    protected GroupBoxLayout userProviderMethodParamsBox;

    /**
     * Target of every command this fragment sends; it must be set before setParentModelElement
     * runs.
     */
    protected BpmnModeler modeler;
    /**
     * The edited lane or user task; besides HasAssignmentDetails, the code casts it to
     * HasBusinessId to address modeler commands, so the element must implement both.
     */
    protected HasAssignmentDetails parentModelElement;

    public void setModeler(BpmnModeler modeler) {
        this.modeler = modeler;
    }

    /**
     * Binds the element's model to the container first, so that every init step below reads the
     * element's current assignee source and values.
     */
    public void setParentModelElement(HasAssignmentDetails parentModelElement) {
        this.parentModelElement = parentModelElement;
        AssignmentDetailsModel assignmentDetails = parentModelElement.getAssignmentDetails();
        assignmentDetailsDc.setItem(assignmentDetails);

        // The variable options are collected from the modeler's current BPMN XML, which is why the
        // modeler has to be set before this call.
        initAssigneeProcessVariableLookupField();
        initAssigneeExpressionField();
        initUserProviderLookup();
        initFieldsVisibility();

        // The candidate-groups field shows a caption built from both value and source, while the
        // candidate-users field below shows the raw value.
        candidateGroupsField.setValue(
                modelerPropsPanelUiHelper.generateCandidateGroupFieldCaption(
                        assignmentDetails.getCandidateGroupsValue(),
                        assignmentDetails.getCandidateGroupsSource()));
        candidateUsersField.setValue(assignmentDetails.getCandidateUsersValue());
    }

    protected void initAssigneeProcessVariableLookupField() {
        // Offers only process variables that userDetailsHelper reports as holding user details.
        assigneeProcessVariableLookup.setOptionsList(userDetailsHelper.collectProcessVariablesWithUserDetailsType(modeler.getBpmnXmlFromState()));
        // The stored value is restored before the listener is attached, so loading an element does
        // not rewrite its assignee.
        if (AssigneeSource.PROCESS_VARIABLE.equals(assignmentDetailsDc.getItem().getAssigneeSource())) {
            assigneeProcessVariableLookup.setValue(assignmentDetailsDc.getItem().getAssigneeValue());
        }
        assigneeProcessVariableLookup.addValueChangeListener(this::listenForAssigneeValueChange);
    }

    protected void initAssigneeExpressionField() {
        if (AssigneeSource.EXPRESSION.equals(assignmentDetailsDc.getItem().getAssigneeSource())) {
            assigneeExpressionField.setValue(assignmentDetailsDc.getItem().getAssigneeValue());
        }
        assigneeExpressionField.addValueChangeListener(this::listenForAssigneeValueChange);
    }

    protected void initUserProviderLookup() {
        // Maps a display caption to a bean name: a bean with a non-empty description gets "name
        // (description)", otherwise just its name. For example, bean "managerProvider" described
        // as "Finds managers" shows as "managerProvider (Finds managers)". The TreeMap sorts the
        // options by caption.
        Map<String, String> userProviderOptionsMap = classPathScanner.getUserProviderBeanNamesWithDescription()
                .entrySet().stream()
                .collect(Collectors.toMap(entry -> Strings.isNullOrEmpty(entry.getValue()) ?
                                entry.getKey() :
                                entry.getKey() + " (" + entry.getValue() + ")",
                        Map.Entry::getKey, (u, v) -> {
                            // Two beans yielding the same caption stop the whole fragment from
                            // loading instead of silently dropping one option.
                            throw new IllegalStateException(String.format("Duplicate key %s", u));
                        },
                        TreeMap::new));

        assigneeUserProviderLookup.setOptionsMap(new TreeMap<>(userProviderOptionsMap));

        // Setting the value fires onUserProviderFieldValueChange, which fills the method and
        // parameter fields for the restored bean.
        if (AssigneeSource.USER_PROVIDER == assignmentDetailsDc.getItem().getAssigneeSource()) {
            assigneeUserProviderLookup.setValue(assignmentDetailsDc.getItem().getAssigneeValue());
        }
    }

    /**
     * Exactly one assignee input is shown per source; the method lookup and parameter box only
     * make sense for USER_PROVIDER.
     */
    protected void initFieldsVisibility() {
        AssigneeSource assigneeSource = assignmentDetailsDc.getItem().getAssigneeSource();

        assigneeExpressionField.setVisible(assigneeSource == AssigneeSource.EXPRESSION);
        assigneeProcessVariableLookup.setVisible(assigneeSource == AssigneeSource.PROCESS_VARIABLE);
        assigneeUserProviderLookup.setVisible(assigneeSource == AssigneeSource.USER_PROVIDER);
        userProviderMethodNameLookup.setVisible(assigneeSource == AssigneeSource.USER_PROVIDER);
        userProviderMethodParamsBox.setVisible(assigneeSource == AssigneeSource.USER_PROVIDER);

        // When the source leaves USER_PROVIDER, the bean registered for the previously chosen
        // provider is removed from the modeler and the lookup is cleared, so no stale bean stays
        // in the diagram.
        if (assigneeSource != AssigneeSource.USER_PROVIDER) {
            if (!Strings.isNullOrEmpty(assigneeUserProviderLookup.getValue())) {
                modeler.removeSpringBean(new RemoveSpringBeanCmd(((HasBusinessId) parentModelElement).getBusinessId(),
                        assigneeUserProviderLookup.getValue()));
            }
            assigneeUserProviderLookup.setValue(null);
        }
    }

    /**
     * Dispatches on the parent's type; for any other HasAssignmentDetails type, changes are kept
     * in the model but never reach the modeler.
     */
    @Subscribe(id = "assignmentDetailsDc", target = Target.DATA_CONTAINER)
    protected void onAssignableDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<AssignmentDetailsModel> event) {
        if (parentModelElement instanceof LaneModel) {
            handleAssignmentModelDcChangeForLane(event);
        } else if (parentModelElement instanceof UserTaskModel) {
            handleAssignmentModelDcChangeForUserTask(event);
        }
    }

    /**
     * For a lane, every assignment change rewrites the whole extension element, so the modeler
     * always holds a complete snapshot rather than single attributes.
     */
    protected void handleAssignmentModelDcChangeForLane(InstanceContainer
                                                                .ItemPropertyChangeEvent<AssignmentDetailsModel> event) {
        AssignmentDetailsModel assignmentDetailsModel = event.getItem();
        Object value = event.getValue();

        switch (event.getProperty()) {
            case "assignee":
            case "assigneeValue":
            case "candidateUsers":
            case "candidateUsersSource":
            case "candidateUsersValue":
            case "candidateGroups":
            case "candidateGroupsValue":
            case "candidateGroupsSource":
                updateLaneAssignmentDetailsInModeler();
                break;
            // Clearing assignee and assigneeValue fires nested property events that also rewrite
            // the extension element. The explicit update afterwards records the new source even
            // when both were already null and no nested event fired.
            case "assigneeSource":
                assignmentDetailsModel.setAssignee(null);
                assignmentDetailsModel.setAssigneeValue(null);
                updateLaneAssignmentDetailsInModeler();
                initFieldsVisibility();
                break;
            // The value becomes a "${...}" expression; the resulting "assignee" event is what
            // writes it to the modeler.
            case "formField":
            case "processVariable":
                assignmentDetailsModel.setAssignee(formFieldToAssigneeExpression((String) value));
                break;
            // Clearing the assignee fires an "assignee" event; the assignee expression is built
            // later by updateAssignmentDetailsModel once a method is chosen.
            case "userProvider":
                assignmentDetailsModel.setAssignee(null);
                break;
            default:
                log.debug("Changing property {} cannot be handled", event.getProperty());
        }
    }

    /**
     * For a user task, each changed property is sent on its own as an element property keyed by
     * the property name, so only that attribute changes in the diagram.
     */
    protected void handleAssignmentModelDcChangeForUserTask(InstanceContainer
                                                                    .ItemPropertyChangeEvent<AssignmentDetailsModel> event) {
        AssignmentDetailsModel assignmentDetailsModel = event.getItem();
        String property = event.getProperty();
        Object value = event.getValue();
        HasBusinessId element = (HasBusinessId) parentModelElement;
        String businessId = element.getBusinessId();
        Map<String, Object> elementProperties = new HashMap<>();

        switch (property) {
            case "assignee":
            case "assigneeValue":
            case "candidateUsers":
            case "candidateGroups":
                elementProperties.put(property, value);
                modeler.updateElementProperties(new UpdateElementPropertiesCmd(businessId, elementProperties));
                break;
            case "candidateGroupsValue":
            // If the previous value named a known bean, that bean's registration is removed before
            // the new value is stored, because a candidate list can come from a bean method.
            case "candidateUsersValue": {
                String previousValue = (String) event.getPrevValue();
                if (!Strings.isNullOrEmpty(previousValue)
                        && beanMethodModelHelper.getAvailableBeans().containsKey(previousValue)) {
                    modeler.removeSpringBean(new RemoveSpringBeanCmd(businessId, (String) event.getPrevValue()));
                }
                elementProperties.put(property, value);
                modeler.updateElementProperties(new UpdateElementPropertiesCmd(businessId, elementProperties));
                break;
            }
            // Sources are enums; the modeler receives their ids, not the enum constants.
            case "candidateUsersSource": {
                elementProperties.put(property, ((CandidateUsersSource) value).getId());
                modeler.updateElementProperties(new UpdateElementPropertiesCmd(businessId, elementProperties));
                break;
            }
            case "candidateGroupsSource":
                elementProperties.put(property, ((CandidateGroupsSource) value).getId());
                modeler.updateElementProperties(new UpdateElementPropertiesCmd(businessId, elementProperties));
                break;
            // The assignee and its value are cleared because they belonged to the old source;
            // their own events push the nulls to the modeler. The fields are switched before the
            // source id is sent.
            case "assigneeSource":
                elementProperties.put("assigneeSource", ((AssigneeSource) value).getId());
                assignmentDetailsModel.setAssignee(null);
                assignmentDetailsModel.setAssigneeValue(null);
                initFieldsVisibility();
                modeler.updateElementProperties(new UpdateElementPropertiesCmd(businessId, elementProperties));
                break;
            case "formField":
            case "processVariable":
                assignmentDetailsModel.setAssignee(formFieldToAssigneeExpression((String) value));
                break;
            default:
                log.debug("Changing property {} cannot be handled", property);
        }
    }

    /**
     * Lets the user type a variable name that is not in the options list. For example, "initiator"
     * with source PROCESS_VARIABLE yields the assignee "${initiator.username}".
     */
    @Install(to = "assigneeProcessVariableLookup", subject = "enterPressHandler")
    public void assigneeProcessVariableLookupEnterPressHandler(HasEnterPressHandler.EnterPressEvent event) {
        AssignmentDetailsModel assignmentDetailsModel = assignmentDetailsDc.getItem();
        assignmentDetailsModel.setAssigneeValue(event.getText());
        assignmentDetailsModel.setAssignee(
                buildAssigneeExpression(assignmentDetailsModel.getAssigneeSource(),
                        event.getText()));
    }

    /**
     * Reacts only when the multi-instance collection of this fragment's own element changed. The
     * source is switched to EXPRESSION first, which clears the old assignee; then setting the
     * field fires listenForAssigneeValueChange, which stores the expression as both value and
     * assignee.
     */
    @EventListener
    public void handleMultiInstanceCollectionChangedEvent(MultiInstanceCollectionChangedEvent event) {
        HasMultiInstanceLoopCharacteristics modelElement = event.getModelElement();
        if (modelElement.equals(parentModelElement)) {
            assignmentDetailsDc.getItem().setAssigneeSource(AssigneeSource.EXPRESSION);
            assigneeExpressionField.setValue(event.getUserTaskAssigneeExpression());
        }
    }

    /**
     * The editor works on the same model instance within this fragment's DataContext. Only a
     * commit-and-close copies the bean methods and candidate-group fields back, and each copy
     * fires the matching property event toward the modeler.
     */
    @Subscribe("editCandidateGroupsBtn")
    protected void onEditCandidateGroupsBtnClick(Button.ClickEvent event) {
        CandidateGroupsEdit candidateGroupsEdit = screenBuilders.editor(AssignmentDetailsModel.class, this)
                .withScreenClass(CandidateGroupsEdit.class)
                .editEntity(assignmentDetailsDc.getItem())
                .withParentDataContext(dataContext)
                .build();
        candidateGroupsEdit.setParentModelElementBusinessId(((HasBusinessId) parentModelElement).getBusinessId());
        candidateGroupsEdit.setModeler(modeler);
        candidateGroupsEdit.addAfterCloseListener(afterCloseEvent -> {
            if (afterCloseEvent.getCloseAction() == WINDOW_COMMIT_AND_CLOSE_ACTION) {
                AssignmentDetailsModel editedEntity = candidateGroupsEdit.getEditedEntity();
                assignmentDetailsDc.getItem().setBeanMethods(editedEntity.getBeanMethods());
                assignmentDetailsDc.getItem().setCandidateGroupsSource(editedEntity.getCandidateGroupsSource());
                assignmentDetailsDc.getItem().setCandidateGroups(editedEntity.getCandidateGroups());
                assignmentDetailsDc.getItem().setCandidateGroupsValue(editedEntity.getCandidateGroupsValue());
                candidateGroupsField.setValue(
                        modelerPropsPanelUiHelper.generateCandidateGroupFieldCaption(
                                editedEntity.getCandidateGroupsValue(),
                                editedEntity.getCandidateGroupsSource()));
            }
        });
        candidateGroupsEdit.show();
    }

    /**
     * Mirrors the candidate-groups flow, but copies the candidate-users fields and shows the raw
     * value in the field.
     */
    @Subscribe("editCandidateUsersBtn")
    protected void onEditCandidateUsersBtnClick(Button.ClickEvent event) {
        CandidateUsersEdit candidateUsersEdit = screenBuilders.editor(AssignmentDetailsModel.class, this)
                .withScreenClass(CandidateUsersEdit.class)
                .editEntity(assignmentDetailsDc.getItem())
                .withParentDataContext(dataContext)
                .build();
        candidateUsersEdit.setParentModelElementBusinessId(((HasBusinessId) parentModelElement).getBusinessId());
        candidateUsersEdit.setModeler(modeler);
        candidateUsersEdit.addAfterCloseListener(afterCloseEvent -> {
            if (afterCloseEvent.getCloseAction() == WINDOW_COMMIT_AND_CLOSE_ACTION) {
                AssignmentDetailsModel editedEntity = candidateUsersEdit.getEditedEntity();
                assignmentDetailsDc.getItem().setBeanMethods(editedEntity.getBeanMethods());
                assignmentDetailsDc.getItem().setCandidateUsersSource(editedEntity.getCandidateUsersSource());
                assignmentDetailsDc.getItem().setCandidateUsers(editedEntity.getCandidateUsers());
                assignmentDetailsDc.getItem().setCandidateUsersValue(editedEntity.getCandidateUsersValue());
                candidateUsersField.setValue(editedEntity.getCandidateUsersValue());
            }
        });
        candidateUsersEdit.show();
    }

    /**
     * The bean registered for the previous provider is removed first, then the method and
     * parameter fields are rebuilt for the new bean from the saved bean methods. Clearing the
     * provider also clears the assignee. The bean name is stored as assigneeValue, so the source
     * lookup can restore it later.
     */
    @Subscribe("assigneeUserProviderLookup")
    public void onUserProviderFieldValueChange(HasValue.ValueChangeEvent<String> event) {
        if (!Strings.isNullOrEmpty(event.getPrevValue())) {
            modeler.removeSpringBean(new RemoveSpringBeanCmd(((HasBusinessId) parentModelElement).getBusinessId(),
                    event.getPrevValue()));
        }
        beanMethodModelHelper.initSpringBeanFields(userProviderMethodNameLookup, userProviderMethodParamsBox,
                event.getValue(), assignmentDetailsDc.getItem().getBeanMethods());
        if (Strings.isNullOrEmpty(event.getValue())) {
            assignmentDetailsDc.getItem().setAssignee(null);
        }
        assignmentDetailsDc.getItem().setAssigneeValue(event.getValue());
    }

    /**
     * The parameters can only be described when a method and a provider are both chosen; otherwise
     * the old parameter inputs are dropped.
     */
    @Subscribe("userProviderMethodNameLookup")
    public void onUserProviderMethodNameFieldValueChange(HasValue.ValueChangeEvent<MethodInfo> event) {
        MethodInfo methodInfo = event.getValue();
        String providerBeanName = assigneeUserProviderLookup.getValue();

        if (methodInfo != null && !Strings.isNullOrEmpty(providerBeanName)) {
            String methodName = methodInfo.getName();
            List<BeanMethodParamModel> beanMethodParamModels = beanMethodModelHelper.getBeanMethodParamModels(
                    providerBeanName, methodInfo, assignmentDetailsDc.getItem().getBeanMethods());

            // Every edit of a parameter input runs the same consumer, so the expression and the
            // registered bean always follow the latest parameter values.
            beanMethodModelHelper.initBeanMethodParamsGroupBox(userProviderMethodParamsBox, beanMethodParamModels,
                    getValueChangeEventConsumer(providerBeanName, methodName, beanMethodParamModels)::accept,
                    getValueChangeEventConsumer(providerBeanName, methodName, beanMethodParamModels)::accept);

            // Applied at once, so a method with no parameters still gets an assignee expression
            // and a registered bean.
            updateAssignmentDetailsModel(providerBeanName, methodName, beanMethodParamModels);
        } else {
            userProviderMethodParamsBox.removeAll();
        }
    }

    /**
     * Captures the bean, the method and the shared parameter-model list, so later parameter edits
     * rebuild from the same list.
     */
    protected Consumer<HasValue.ValueChangeEvent> getValueChangeEventConsumer(String providerBeanName, String methodName,
                                                                              List<BeanMethodParamModel> beanMethodParamModels) {
        return valueChangeEvent -> updateAssignmentDetailsModel(providerBeanName, methodName, beanMethodParamModels);
    }

    /**
     * Keeps two things in step: the assignee expression on the model, which fires an "assignee"
     * property event, and the bean definition the modeler stores for this element.
     */
    protected void updateAssignmentDetailsModel(String providerBeanName, String methodName,
                                                List<BeanMethodParamModel> beanMethodParamModels) {
        String assigneeExpression = beanMethodModelHelper.buildCallSpringBeanMethodExpression(providerBeanName,
                methodName,
                beanMethodParamModels);

        assignmentDetailsDc.getItem().setAssignee(assigneeExpression);

        modeler.createOrUpdateSpringBean(
                new CreateOrUpdateSpringBeanCmd(((HasBusinessId) parentModelElement).getBusinessId(),
                        providerBeanName,
                        methodName, beanMethodParamModels));
    }

    /**
     * Wraps a field or variable name as an expression: "amount" becomes "${amount}". A null or
     * empty name gives null, so no "${}" is ever produced.
     */
    protected String formFieldToAssigneeExpression(String formField) {
        if (Strings.isNullOrEmpty(formField)) {
            return null;
        }

        return "${" + formField + "}";
    }

    /**
     * EXPRESSION uses the typed text unchanged. PROCESS_VARIABLE reads the variable's username, as
     * in "boss" giving "${boss.username}". USER_PROVIDER gives null because that assignee comes
     * from the bean method call. A null source makes the switch throw NullPointerException.
     */
    protected String buildAssigneeExpression(AssigneeSource assigneeSource, String assigneeValue) {
        switch (assigneeSource) {
            case EXPRESSION:
                return assigneeValue;
            case PROCESS_VARIABLE:
                return "${" + assigneeValue + ".username}";
            case USER_PROVIDER:
                return null;
            default:
                throw new IllegalArgumentException("AssigneeSource " + assigneeSource + " is not supported");
        }
    }

    /**
     * Shared by the expression field and the process-variable lookup. Both the raw value and the
     * assignee built from it are stored, so the panel can restore its inputs while the diagram
     * gets the finished expression.
     */
    protected void listenForAssigneeValueChange(HasValue.ValueChangeEvent<String> event) {
        AssignmentDetailsModel assignmentDetailsModel = assignmentDetailsDc.getItem();
        String eventValue = event.getValue();

        assignmentDetailsModel.setAssigneeValue(eventValue);
        assignmentDetailsModel.setAssignee(
                buildAssigneeExpression(assignmentDetailsModel.getAssigneeSource(), eventValue));
    }

    /**
     * Builds the full property set written as the lane's jmix:AssignmentDetails element. All three
     * sources must be non-null here, since their ids are read without checks.
     */
    protected void updateLaneAssignmentDetailsInModeler() {
        Map<String, Object> properties = new HashMap<>();
        AssignmentDetailsModel assignmentDetailsModel = assignmentDetailsDc.getItem();

        properties.put("assignee", assignmentDetailsModel.getAssignee());
        properties.put("assigneeValue", assignmentDetailsModel.getAssigneeValue());
        properties.put("assigneeSource", assignmentDetailsModel.getAssigneeSource().getId());

        properties.put("candidateUsers", assignmentDetailsModel.getCandidateUsers());
        properties.put("candidateUsersValue", assignmentDetailsModel.getCandidateUsersValue());
        properties.put("candidateUsersSource", assignmentDetailsModel.getCandidateUsersSource().getId());

        properties.put("candidateGroups", assignmentDetailsModel.getCandidateGroups());
        properties.put("candidateGroupsValue", assignmentDetailsModel.getCandidateGroupsValue());
        properties.put("candidateGroupsSource", assignmentDetailsModel.getCandidateGroupsSource().getId());

        modeler.createOrUpdateExtensionElement(new CreateOrUpdateExtensionElementCmd(
                ((HasBusinessId) parentModelElement).getBusinessId(),
                "jmix:AssignmentDetails",
                properties));
    }
}
