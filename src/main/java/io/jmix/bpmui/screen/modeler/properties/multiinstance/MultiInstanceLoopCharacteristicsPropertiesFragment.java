/*
 * Edits the multi-instance loop settings of a BPMN element in the modeler's properties panel and
 * writes every change back into the diagram. setParentModelElement binds the element's loop model
 * to loopCharacteristicsDc and fills the lookups. Each property change on that container is then
 * pushed to the modeler as a nested loopCharacteristics object plus two formal expressions, and a
 * change of type or collection source also recomputes field visibility. The collection comes from
 * a process variable, a user list provider bean or an expression. For a provider, the chosen bean
 * method and its parameters become a call expression and a Spring bean entry in the modeler.
 */
package io.jmix.bpmui.screen.modeler.properties.multiinstance;

import com.google.common.base.Strings;

import io.jmix.bpm.entity.BeanMethodModel;
import io.jmix.bpm.entity.BeanMethodParamModel;
import io.jmix.bpm.reflection.MethodInfo;
import io.jmix.bpm.scanner.ClassPathScanner;
import io.jmix.bpmui.event.MultiInstanceCollectionChangedEvent;
import io.jmix.bpmui.model.FormFieldModel;
import io.jmix.bpmui.model.FormFieldPropertyModel;
import io.jmix.bpmui.model.HasBeanMethods;
import io.jmix.bpmui.model.HasBusinessId;
import io.jmix.bpmui.model.HasMultiInstanceLoopCharacteristics;
import io.jmix.bpmui.model.MultiAssigneeSource;
import io.jmix.bpmui.model.MultiInstanceLoopCharacteristicsModel;
import io.jmix.bpmui.model.MultiInstanceType;
import io.jmix.bpmui.model.ProcessVariableModel;
import io.jmix.bpmui.model.ProcessVariablePropertyModel;
import io.jmix.bpmui.model.UserTaskModel;
import io.jmix.bpmui.parser.BpmnXmlParser;
import io.jmix.bpmui.uicomponent.bpmnmodeler.BpmnModeler;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateNestedObjectCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateSpringBeanCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.RemoveSpringBeanCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.SetMultiInstanceFormalExpressionCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.UpdateElementPropertiesCmd;
import io.jmix.bpmui.util.BeanMethodModelHelper;
import io.jmix.core.Metadata;
import io.jmix.core.metamodel.model.MetaClass;
import io.jmix.ui.Dialogs;
import io.jmix.ui.UiEventPublisher;
import io.jmix.ui.action.DialogAction;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.ContentMode;
import io.jmix.ui.component.GroupBoxLayout;
import io.jmix.ui.component.HasEnterPressHandler;
import io.jmix.ui.component.HasValue;
import io.jmix.ui.component.TextField;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.Install;
import io.jmix.ui.screen.MessageBundle;
import io.jmix.ui.screen.ScreenFragment;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;

@UiController("bpm_MultiInstanceLoopCharacteristicsPropertiesFragment")
@UiDescriptor("multi-instance-loop-characteristics-properties-fragment.xml")
public class MultiInstanceLoopCharacteristicsPropertiesFragment extends ScreenFragment {

    /**
     * Holds the loop model of the current element; all three collection sources share its
     * collection and collectionValue properties.
     */
    @Autowired
    protected InstanceContainer<MultiInstanceLoopCharacteristicsModel> loopCharacteristicsDc;
    @Autowired
    protected ComboBox<String> collectionProcessVariableLookup;
    @Autowired
    protected ComboBox<String> collectionUserListProviderLookup;
    @Autowired
    protected TextField<String> loopCardinalityField;
    @Autowired
    protected TextField<String> elementVariableField;
    @Autowired
    protected TextField<String> completionConditionField;
    @Autowired
    protected ComboBox<MultiAssigneeSource> collectionSourceLookup;
    @Autowired
    protected BpmnXmlParser bpmnXmlParser;
    @Autowired
    protected Dialogs dialogs;
    @Autowired
    protected MessageBundle messageBundle;
    @Autowired
    protected Metadata metadata;
    @Autowired
    protected ClassPathScanner classPathScanner;
    @Autowired
    protected UiEventPublisher eventPublisher;
    @Autowired
    protected TextField<String> collectionExpressionField;
    @Autowired
    protected GroupBoxLayout collectionUserListProviderMethodParamsBox;
    /**
     * Filled by the bean method helper with the methods of the provider bean currently selected in
     * collectionUserListProviderLookup.
     */
    @Autowired
    protected ComboBox<MethodInfo> collectionUserListProviderMethodNameField;
    @Autowired
    protected BeanMethodModelHelper beanMethodModelHelper;

    /**
     * Must be set before setParentModelElement, because loading the process variable options reads
     * the BPMN XML from the modeler.
     */
    protected BpmnModeler modeler;
    /**
     * Cast to HasBusinessId wherever modeler commands are built, so the element given here must
     * implement that interface as well.
     */
    protected HasMultiInstanceLoopCharacteristics parentModelElement;
    /**
     * True only while setParentModelElement fills the fields, so that loading a saved provider
     * value does not rewrite the collection or open the collection dialog.
     */
    private boolean initializing;

    public void setModeler(BpmnModeler modeler) {
        this.modeler = modeler;
    }

    public void setParentModelElement(HasMultiInstanceLoopCharacteristics parentModelElement) {
        this.initializing = true;
        this.parentModelElement = parentModelElement;
        loopCharacteristicsDc.setItem(parentModelElement.getMultiInstanceLoopCharacteristics());
        // Visibility is set first; it may clear the provider lookup, which the provider
        // initialisation then fills again when the source matches.
        initFieldsVisibility();
        initCollectionProcessVariableLookup();
        initUserListProviderLookup();
        initCollectionExpressionField();

        this.initializing = false;
    }

    protected void initFieldsVisibility() {
        MultiInstanceLoopCharacteristicsModel multiInstanceLoopCharacteristicsModel = loopCharacteristicsDc.getItem();
        MultiInstanceType multiInstanceType = multiInstanceLoopCharacteristicsModel.getMultiInstanceType();
        MultiAssigneeSource collectionSource = multiInstanceLoopCharacteristicsModel.getCollectionSource();

        // For example, type PARALLEL with source PROCESS_VARIABLE shows the element variable,
        // cardinality, completion condition, source and process variable fields, but hides the
        // expression field and provider lookup; type NONE hides them all.
        collectionExpressionField.setVisible(multiInstanceType != MultiInstanceType.NONE
                && collectionSource == MultiAssigneeSource.EXPRESSION);
        elementVariableField.setVisible(multiInstanceType != MultiInstanceType.NONE);
        loopCardinalityField.setVisible(multiInstanceType != MultiInstanceType.NONE);
        completionConditionField.setVisible(multiInstanceType != MultiInstanceType.NONE);
        collectionSourceLookup.setVisible(multiInstanceType != MultiInstanceType.NONE);
        collectionProcessVariableLookup.setVisible(multiInstanceType != MultiInstanceType.NONE
                && collectionSource == MultiAssigneeSource.PROCESS_VARIABLE);
        collectionUserListProviderLookup.setVisible(multiInstanceType != MultiInstanceType.NONE
                && collectionSource == MultiAssigneeSource.USER_LIST_PROVIDER);
        // Clearing the value fires onCollectionUserListProviderLookupValueChange, which drops the
        // previously selected provider bean from the modeler and, outside initialisation, clears
        // collection and collectionValue without a dialog.
        if (multiInstanceType == MultiInstanceType.NONE || collectionSource != MultiAssigneeSource.USER_LIST_PROVIDER) {
            collectionUserListProviderLookup.setValue(null);
        }
    }

    protected void initCollectionProcessVariableLookup() {
        collectionProcessVariableLookup.setOptionsList(getProcessVariablesOptionsList());
        // collectionValue is shared by all sources, so it is shown here only when it was stored
        // for a process variable.
        if (loopCharacteristicsDc.getItem().getCollectionSource() == MultiAssigneeSource.PROCESS_VARIABLE) {
            collectionProcessVariableLookup.setValue(loopCharacteristicsDc.getItem().getCollectionValue());
        }
        // The listener is added after the initial value is set, so loading the saved value does
        // not trigger a collection update or the dialog.
        collectionProcessVariableLookup.addValueChangeListener(this::onValueLookupChange);
    }

    protected void initUserListProviderLookup() {
        // Keys are display captions and values are bean names. With a description the caption is
        // "name (description)", otherwise just the name. The TreeMap sorts options by caption, and
        // two beans with the same caption throw IllegalStateException.
        Map<String, String> userProviderOptionsMap = classPathScanner.getUserListProviderBeanNamesWithDescription().entrySet().stream()
                .collect(Collectors.toMap(
                        entry -> Strings.isNullOrEmpty(entry.getValue()) ? entry.getKey() : entry.getKey() + " (" + entry.getValue() + ")",
                        Map.Entry::getKey,
                        (u, v) -> {
                            throw new IllegalStateException(String.format("Duplicate key %s", u));
                        },
                        TreeMap::new
                ));
        collectionUserListProviderLookup.setOptionsMap(userProviderOptionsMap);
        if (loopCharacteristicsDc.getItem().getCollectionSource() == MultiAssigneeSource.USER_LIST_PROVIDER) {
            collectionUserListProviderLookup.setValue(loopCharacteristicsDc.getItem().getCollectionValue());
        }
    }

    protected void initCollectionExpressionField() {
        if (loopCharacteristicsDc.getItem().getCollectionSource() == MultiAssigneeSource.EXPRESSION) {
            collectionExpressionField.setValue(loopCharacteristicsDc.getItem().getCollectionValue());
        }
        // Added after the initial value is set, like the process variable lookup listener, so
        // loading does not fire it.
        collectionExpressionField.addValueChangeListener(this::onValueLookupChange);
    }

    /**
     * Gathers candidate collection variables from the start-event process variables and from the
     * dynamic form fields parsed out of the modeler's current XML.
     */
    protected List<String> getProcessVariablesOptionsList() {
        boolean isUserTask = parentModelElement instanceof UserTaskModel;

        String bpmnXml = modeler.getBpmnXmlFromState();
        List<ProcessVariableModel> processVariables = bpmnXmlParser.getProcessVariablesFromStartEvents(bpmnXml);
        List<String> processVariableNames = processVariables.stream()
                .filter(processVariableModel -> {
                    // For a user task only lists of users qualify: the variable must be an
                    // entity-list, metadata must find a class for its entityName property, and
                    // that class must be assignable to UserDetails; otherwise the variable is
                    // excluded.
                    if (isUserTask) {
                        return "entity-list".equals(processVariableModel.getType())
                                && Optional.ofNullable(metadata.findClass(processVariableModel.getProperties()
                                .stream()
                                .filter(propertyModel -> "entityName".equals(propertyModel.getName()))
                                .findFirst()
                                .map(ProcessVariablePropertyModel::getValue)
                                .orElse("")))
                                .map(MetaClass::getJavaClass)
                                .map(UserDetails.class::isAssignableFrom)
                                .orElse(false);
                    }
                    // Other elements accept any entity-list or object variable regardless of
                    // entity.
                    return "entity-list".equals(processVariableModel.getType())
                            || "object".equals(processVariableModel.getType());
                })
                .map(ProcessVariableModel::getName)
                .collect(Collectors.toList());

        // Form fields contribute their business ids, not their names.
        List<FormFieldModel> formFields = bpmnXmlParser.getFormFieldsWithUniqueId(bpmnXml);
        List<String> processVariablesFromDynamicForms = formFields.stream()
                .filter(formFieldModel -> {
                    if (isUserTask) {
                        return "entity-list".equals(formFieldModel.getType())
                                && Optional.ofNullable(metadata.findClass(formFieldModel.getProperties()
                                .stream()
                                .filter(propertyModel -> "entityName".equals(propertyModel.getName()))
                                .findFirst()
                                .map(FormFieldPropertyModel::getValue)
                                .orElse("")))
                                .map(MetaClass::getJavaClass)
                                .map(UserDetails.class::isAssignableFrom)
                                .orElse(false);
                    }
                    return "entity-list".equals(formFieldModel.getType())
                            || "object".equals(formFieldModel.getType());
                })
                .map(FormFieldModel::getBusinessId)
                .collect(Collectors.toList());

        // Form field ids are appended after the start event names in parse order, and then the
        // names are deduplicated.
        processVariableNames.addAll(processVariablesFromDynamicForms);
        // distinct keeps the first occurrence, so a name such as "managers" defined both in a
        // start event and in a form appears once, at its start-event position.
        processVariableNames = processVariableNames.stream()
                .distinct()
                .collect(Collectors.toList());

        return processVariableNames;
    }

    @Subscribe("collectionUserListProviderLookup")
    protected void onCollectionUserListProviderLookupValueChange(HasValue.ValueChangeEvent<String> event) {
        // Drops the Spring bean entry registered for the previous provider under this element's
        // business id before the new provider is set up.
        if (!Strings.isNullOrEmpty(event.getPrevValue())) {
            modeler.removeSpringBean(new RemoveSpringBeanCmd(((HasBusinessId) parentModelElement).getBusinessId(),
                    event.getPrevValue()));
        }
        List<BeanMethodModel> beanMethods = getBeanMethodModels();
        // The element's stored bean method models are passed so the helper can fill the method and
        // parameter fields for the new bean.
        beanMethodModelHelper.initSpringBeanFields(collectionUserListProviderMethodNameField,
                collectionUserListProviderMethodParamsBox, event.getValue(), beanMethods);

        // During initialisation the collection already holds the saved provider expression, so it
        // is left untouched.
        if (!initializing) {
            onValueLookupChange(event.getValue());
        }
    }

    /**
     * User tasks keep their bean methods in the assignment details and are checked first; other
     * elements use HasBeanMethods, and any other element yields an empty list.
     */
    protected List<BeanMethodModel> getBeanMethodModels() {
        List<BeanMethodModel> beanMethods = new ArrayList<>();
        if (parentModelElement instanceof UserTaskModel) {
            beanMethods = ((UserTaskModel) parentModelElement).getAssignmentDetails().getBeanMethods();
        } else if (parentModelElement instanceof HasBeanMethods) {
            beanMethods = ((HasBeanMethods) parentModelElement).getBeanMethods();
        }
        return beanMethods;
    }

    @Subscribe("collectionUserListProviderMethodNameField")
    public void onCollectionUserListProviderMethodNameFieldValueChange(HasValue.ValueChangeEvent<MethodInfo> event) {
        MethodInfo methodInfo = event.getValue();
        String providerBeanName = collectionUserListProviderLookup.getValue();

        // Parameters can only be built when both a method and a provider bean are selected;
        // otherwise the parameter box is emptied.
        if (methodInfo != null && !Strings.isNullOrEmpty(providerBeanName)) {
            String methodName = methodInfo.getName();
            List<BeanMethodParamModel> beanMethodParamModels = beanMethodModelHelper.getBeanMethodParamModels(providerBeanName,
                    methodInfo, getBeanMethodModels());
            // The same update consumer is passed for both of the helper's callbacks, so any
            // parameter edit rebuilds the collection expression and the bean entry with the
            // current parameter models.
            beanMethodModelHelper.initBeanMethodParamsGroupBox(collectionUserListProviderMethodParamsBox,
                    beanMethodParamModels,
                    getValueChangeEventConsumer(providerBeanName, methodName, beanMethodParamModels)::accept,
                    getValueChangeEventConsumer(providerBeanName, methodName, beanMethodParamModels)::accept);

            // Writes the expression immediately, so selecting a method without touching any
            // parameter still updates the element.
            updateParentModelAssignmentDetails(providerBeanName, methodName, beanMethodParamModels);
        } else {
            collectionUserListProviderMethodParamsBox.removeAll();
        }
    }

    protected Consumer<HasValue.ValueChangeEvent> getValueChangeEventConsumer(String providerBeanName, String methodName,
                                                                              List<BeanMethodParamModel> beanMethodParamModels) {
        return valueChangeEvent ->
                updateParentModelAssignmentDetails(providerBeanName, methodName, beanMethodParamModels);
    }

    /**
     * Stores the call expression as collection and the bean name as collectionValue, then creates
     * or updates the matching Spring bean entry on the element in the modeler.
     */
    protected void updateParentModelAssignmentDetails(String providerBeanName, String methodName,
                                                      List<BeanMethodParamModel> beanMethodParamModels) {
        String userListProviderExpression = beanMethodModelHelper.buildCallSpringBeanMethodExpression(providerBeanName,
                methodName, beanMethodParamModels);
        loopCharacteristicsDc.getItem().setCollection(userListProviderExpression);
        loopCharacteristicsDc.getItem().setCollectionValue(providerBeanName);
        modeler.createOrUpdateSpringBean(new CreateOrUpdateSpringBeanCmd(
                ((HasBusinessId) parentModelElement).getBusinessId(), providerBeanName, methodName,
                beanMethodParamModels));
    }

    /**
     * Adapter that lets the process variable lookup and the expression field share one
     * value-change handler.
     */
    protected void onValueLookupChange(HasValue.ValueChangeEvent<String> event) {
        onValueLookupChange(event.getValue());
    }

    /**
     * Writes the same raw value to collectionValue and collection; for a provider the collection
     * is replaced by the call expression once a method is chosen.
     */
    private void onValueLookupChange(String eventValue) {
        MultiInstanceLoopCharacteristicsModel loopCharacteristicsModel = loopCharacteristicsDc.getItem();
        loopCharacteristicsModel.setCollectionValue(eventValue);
        loopCharacteristicsModel.setCollection(eventValue);
        // A null value, as after clearing a field, only resets the collection; the dialog is
        // offered only for a real value from one of the three sources.
        if (eventValue != null &&
                (loopCharacteristicsModel.getCollectionSource() == MultiAssigneeSource.EXPRESSION
                        || loopCharacteristicsModel.getCollectionSource() == MultiAssigneeSource.PROCESS_VARIABLE
                        || loopCharacteristicsModel.getCollectionSource() == MultiAssigneeSource.USER_LIST_PROVIDER)) {
            showCollectionChangedDialog();
        }
    }

    /**
     * Every property change pushes the whole loop configuration to the modeler; visibility depends
     * only on type and source, so it is recomputed just for those two properties.
     */
    @Subscribe(id = "loopCharacteristicsDc", target = Target.DATA_CONTAINER)
    protected void onLoopCharacteristicsDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<MultiInstanceLoopCharacteristicsModel> event) {
        updateLoopCharacteristicsInTheModeler();
        String property = event.getProperty();
        if ("multiInstanceType".equals(property) || "collectionSource".equals(property)) {
            initFieldsVisibility();
        }
    }

    protected void updateLoopCharacteristicsInTheModeler() {
        HasBusinessId element = (HasBusinessId) parentModelElement;
        MultiInstanceLoopCharacteristicsModel multiInstanceLoopCharacteristicsModel = loopCharacteristicsDc.getItem();

        Map<String, Object> properties = new HashMap<>();

        // Type NONE removes the loop from the element by setting loopCharacteristics to null
        // instead of writing its properties.
        if (multiInstanceLoopCharacteristicsModel.getMultiInstanceType() == MultiInstanceType.NONE) {
            properties.put("loopCharacteristics", null);
            modeler.updateElementProperties(new UpdateElementPropertiesCmd(
                    element.getBusinessId(), properties));
        } else {
            // isSequential is true only for SEQUENTIAL; PARALLEL writes false.
            properties.put("isSequential", multiInstanceLoopCharacteristicsModel.getMultiInstanceType() == MultiInstanceType.SEQUENTIAL);
            properties.put("collectionSource", multiInstanceLoopCharacteristicsModel.getCollectionSource().getId());
            properties.put("collection", multiInstanceLoopCharacteristicsModel.getCollection());
            properties.put("collectionValue", multiInstanceLoopCharacteristicsModel.getCollectionValue());
            properties.put("elementVariable", multiInstanceLoopCharacteristicsModel.getElementVariable());

            // Creates the nested bpmn:MultiInstanceLoopCharacteristics object or updates the
            // existing one with the plain properties collected above.
            modeler.createOrUpdateNestedObject(new CreateOrUpdateNestedObjectCmd(
                    element.getBusinessId(), "loopCharacteristics", "bpmn:MultiInstanceLoopCharacteristics", properties));

            // Completion condition and loop cardinality are written by a separate command as
            // formal expressions rather than as plain properties of the nested object.
            modeler.setMultiInstanceFormalExpression(new SetMultiInstanceFormalExpressionCmd(
                    element.getBusinessId(), "completionCondition", multiInstanceLoopCharacteristicsModel.getCompletionCondition()));
            modeler.setMultiInstanceFormalExpression(new SetMultiInstanceFormalExpressionCmd(
                    element.getBusinessId(), "loopCardinality", multiInstanceLoopCharacteristicsModel.getLoopCardinality()));
        }
    }

    /**
     * Offers to derive the element variable from the collection value. For collectionValue
     * "managers" it proposes "managers_item". The assignee expression is "${managers_item}" when
     * the source lookup shows a user list provider, and "${managers_item.username}" otherwise.
     */
    protected void showCollectionChangedDialog() {
        MultiInstanceLoopCharacteristicsModel loopCharacteristics = loopCharacteristicsDc.getItem();
        String elementVariable = loopCharacteristics.getCollectionValue() + "_item";
        String assigneeExpression;
        if (collectionSourceLookup.getValue() == MultiAssigneeSource.USER_LIST_PROVIDER) {
            assigneeExpression = "${" + elementVariable + "}";
        } else {
            assigneeExpression = "${" + elementVariable + ".username}";
        }
        boolean isUserTask = parentModelElement instanceof UserTaskModel;
        // Only user tasks get the message that also shows the assignee expression, since only they
        // publish it when the dialog is confirmed.
        String dialogMessage = isUserTask ? messageBundle.formatMessage(
                "collectionChangedDialog.messageForUserTask", elementVariable, assigneeExpression)
                : messageBundle.formatMessage(
                "collectionChangedDialog.message", elementVariable);

        dialogs
                .createOptionDialog()
                .withCaption(messageBundle.getMessage("collectionChangedDialog.title"))
                .withMessage(dialogMessage)
                .withContentMode(ContentMode.HTML)
                .withActions(
                        new DialogAction(DialogAction.Type.YES)
                                .withHandler(actionPerformedEvent -> {
                                    // Yes sets the proposed element variable on the loop model; No
                                    // leaves the model unchanged.
                                    loopCharacteristics.setElementVariable(elementVariable);
                                    if (isUserTask) {
                                        // Published for user tasks so that other listeners receive
                                        // the element and the proposed assignee expression.
                                        eventPublisher.publishEvent(new MultiInstanceCollectionChangedEvent(this, parentModelElement, assigneeExpression));
                                    }
                                }),
                        new DialogAction(DialogAction.Type.NO)
                )
                .show();
    }

    /**
     * Enter in the process variable lookup passes the typed text, so a name missing from the
     * options list can still become the collection; it is handled like a selection, dialog
     * included.
     */
    @Install(to = "collectionProcessVariableLookup", subject = "enterPressHandler")
    private void collectionProcessVariableLookupEnterPressHandler(HasEnterPressHandler.EnterPressEvent event) {
        onValueLookupChange(event.getText());
    }
}
