/*
 * Binds the selected service task's model to this properties panel and sends each edit back to the
 * modeler as a command keyed by the task's business id. onModelElementSet must run first: it fills
 * a missing task type, sets the container item, hands the modeler to the child fragments, sets up
 * the notification controls when they are enabled, and fills the option lists. After that,
 * container property events, bean and method field changes and field collection changes each
 * become update, create or remove commands. The task type decides which controls are shown and
 * which properties are reset when it changes. Field extension elements are always rewritten as a
 * whole, removed first and then re-added from fieldsDc.
 */
package io.jmix.bpmui.screen.modeler.properties.servicetask;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import io.jmix.bpm.config.BpmProperties;
import io.jmix.bpm.entity.BeanMethodParamModel;
import io.jmix.bpm.notifications.BpmNotificationSender;
import io.jmix.bpm.notifications.BpmNotificationTemplateProvider;
import io.jmix.bpm.reflection.MethodInfo;
import io.jmix.bpm.scanner.ClassPathScanner;
import io.jmix.bpm.scanner.DelegateClassInfo;
import io.jmix.bpmui.model.ExecutionListenerModel;
import io.jmix.bpmui.model.FieldModel;
import io.jmix.bpmui.model.SendNotificationModel;
import io.jmix.bpmui.model.SendNotificationRecipientSource;
import io.jmix.bpmui.model.ServiceTaskModel;
import io.jmix.bpmui.screen.modeler.properties.AbstractElementPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.ModelerPropsPanelUiHelper;
import io.jmix.bpmui.screen.modeler.properties.SendNotificationListenerUiHelper;
import io.jmix.bpmui.screen.modeler.properties.UserDetailsHelper;
import io.jmix.bpmui.screen.modeler.properties.executionlistener.ExecutionListenersFragment;
import io.jmix.bpmui.screen.modeler.properties.extensionproperties.ExtensionPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.field.FieldsFragment;
import io.jmix.bpmui.screen.modeler.properties.multiinstance.MultiInstanceLoopCharacteristicsPropertiesFragment;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateExtensionElementCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateSpringBeanCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.RemoveExtensionElementsCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.RemoveSpringBeanCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.UpdateElementPropertiesCmd;
import io.jmix.bpmui.util.BeanMethodModelHelper;
import io.jmix.ui.component.CheckBox;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.GroupBoxLayout;
import io.jmix.ui.component.HasValue;
import io.jmix.ui.component.Label;
import io.jmix.ui.component.TextField;
import io.jmix.ui.model.CollectionChangeType;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.MessageBundle;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.flowable.engine.delegate.JavaDelegate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Fragment for the properties of the selected Service Task in the Process Modeler
 */
@UiController("bpm_ServiceTaskPropertiesFragment")
@UiDescriptor("service-task-properties-fragment.xml")
public class ServiceTaskPropertiesFragment extends AbstractElementPropertiesFragment<ServiceTaskModel> {

    private static final Logger log = LoggerFactory.getLogger(ServiceTaskPropertiesFragment.class);

    /**
     * The same element type is used to remove all field extension elements and to add them back in
     * updateFieldsInModeler, so both calls act on the same set of elements.
     */
    private static final String FIELD_ELEMENT_TYPE = "flowable:Field";

    /**
     * Optional beans that may be null. The notification group is set up only when the sender
     * exists and sending is enabled. A null template provider leaves the template combo without
     * options.
     */
    @Autowired(required = false)
    protected BpmNotificationSender notificationSender;
    @Autowired(required = false)
    protected BpmNotificationTemplateProvider notificationTemplateProvider;
    @Autowired
    protected BpmProperties bpmProperties;
    @Autowired
    protected UserDetailsHelper userDetailsHelper;
    @Autowired
    protected InstanceContainer<ServiceTaskModel> serviceTaskDc;
    @Autowired
    protected ComboBox<String> serviceTaskTypeLookupField;
    @Autowired
    protected MultiInstanceLoopCharacteristicsPropertiesFragment multiInstanceLoopCharacteristicsPropertiesFragment;
    @Autowired
    protected ComboBox<String> beanNameField;
    @Autowired
    protected ComboBox<MethodInfo> methodNameField;
    @Autowired
    protected ClassPathScanner classPathScanner;
    @Autowired
    protected GroupBoxLayout beanMethodParamsBox;
    @Autowired
    protected MessageBundle messageBundle;
    @Autowired
    protected ModelerPropsPanelUiHelper modelerPropsPanelUiHelper;
    @Autowired
    protected ComboBox<String> delegateExpressionField;
    @Autowired
    protected TextField<String> expressionField;
    @Autowired
    protected ComboBox<String> javaDelegateField;
    @Autowired
    protected TextField<String> resultVariableField;
    @Autowired
    protected ExecutionListenersFragment executionListenersFragment;
    @Autowired
    private ExtensionPropertiesFragment extensionPropertiesFragment;
    @Autowired
    protected CollectionContainer<FieldModel> fieldsDc;
    //this fragment contains table of fields and buttons to create, edit and remove items in the table
    @Autowired
    protected FieldsFragment fieldsFragment;
    @Autowired
    protected Label<String> fieldsLabel;
    @Autowired
    protected CheckBox useLocalScopeForResultVariableCheckbox;
    @Autowired
    protected BeanMethodModelHelper beanMethodModelHelper;
    @Autowired
    protected GroupBoxLayout sendNotificationGroupBox;
    @Autowired
    private CheckBox sendNotificationCheckBox;
    @Autowired
    private ComboBox<SendNotificationRecipientSource> recipientComboBox;
    @Autowired
    private ComboBox<String> userExpressionComboBox;
    @Autowired
    private ComboBox<String> notificationTemplateComboBox;

    /**
     * Filled by initJavaDelegateField and reused when the delegate class or delegate expression
     * changes, to rebuild the fields table. It stays empty until onModelElementSet has run.
     */
    protected List<DelegateClassInfo> delegateClassInfoList = new ArrayList<>();
    /**
     * Maps each bean name, without the "${}" wrapper, to its implementing class name. The
     * LinkedHashMap keeps scan order for the options list. initDelegateExpressionField adds
     * entries with putAll and never clears the map, so entries from earlier calls remain.
     */
    protected Map<String, String> delegateExpressionBeansWithImplClassNames = new LinkedHashMap<>();
    /**
     * Stays null unless notifications are enabled. updateExecutionListenersInModeler dereferences
     * it, and that method is only called from listeners that are registered in the same branch
     * that creates it.
     */
    private SendNotificationListenerUiHelper sendNotificationListenerUiHelper = null;

    @Override
    public Class<ServiceTaskModel> getInstanceClass() {
        return ServiceTaskModel.class;
    }

    @Override
    protected void onModelElementSet(ServiceTaskModel serviceTaskModel) {
        // A blank task type is derived and also written to the modeler, so the model and the
        // modeler state agree. For example, a task with only a delegate expression gets
        // "delegateExpression".
        if (Strings.isNullOrEmpty(serviceTaskModel.getTaskType())) {
            String taskType = evaluateInitialServiceTaskTypeValue(serviceTaskModel);
            serviceTaskModel.setTaskType(taskType);
            modeler.updateElementProperties(new UpdateElementPropertiesCmd(serviceTaskModel.getBusinessId(),
                    ImmutableMap.of("taskType", taskType)));
        }
        // The item must be set before the init methods below, because they read
        // serviceTaskDc.getItem().
        serviceTaskDc.setItem(serviceTaskModel);
        // The tooltip shows the full expression text, which the field may be too narrow to
        // display.
        expressionField.setDescription(serviceTaskModel.getExpression());

        multiInstanceLoopCharacteristicsPropertiesFragment.setModeler(modeler);
        multiInstanceLoopCharacteristicsPropertiesFragment.setParentModelElement(serviceTaskModel);

        executionListenersFragment.setModeler(modeler);

        extensionPropertiesFragment.setModeler(modeler);
        extensionPropertiesFragment.setParentModelElement(serviceTaskModel);

        if (bpmProperties.isNotificationSendingEnabled() && notificationSender != null) {
            sendNotificationListenerUiHelper = new SendNotificationListenerUiHelper(modeler, serviceTaskModel.getBusinessId());

            sendNotificationGroupBox.setVisible(true);

            // The notification model is read from the listener before the filter below removes it.
            // Filtering first would leave nothing to extract.
            serviceTaskDc.getItem().setSendNotificationModel(extractSendNotificationModel(serviceTaskModel));

            // this filter is necessary to remove Send Notification Listener from the execution listeners list
            List<ExecutionListenerModel> filteredExecutionListeners = serviceTaskModel.getExecutionListeners().stream()
                    .filter(executionListenerModel -> !"${bpm_BpmSendNotificationExecutionListener}".equals(executionListenerModel.getDelegateExpression()))
                    .collect(Collectors.toList());
            // After this, the model's listener list no longer holds the notification listener, so
            // the listeners fragment never shows it. The helper writes that listener back through
            // updateExecutionListenersInModeler.
            serviceTaskModel.setExecutionListeners(filteredExecutionListeners);

            initSendNotificationCheckBoxField();
            initRecipientComboBoxField();
            initUserExpressionField();
            initNotificationTemplateField();
        }

        // This comes after the filter, so the listeners fragment receives the already filtered
        // list.
        executionListenersFragment.setParentModelElement(serviceTaskModel);

        // Keys are localized labels and values are the type codes stored in taskType.
        serviceTaskTypeLookupField.setOptionsMap(getServiceTaskTypeOptionsMap());

        //init visibility of fields depending on the service task type
        initFieldsVisibility();

        // Setting the bean name here fires onBeanNameFieldValueChange when the value changes,
        // which rebuilds the method and parameter fields.
        initSpringBeanFields();

        initJavaDelegateField();

        initDelegateExpressionField();
    }

    private void initSendNotificationCheckBoxField() {
        // All three required flags follow the checkbox, and a null value counts as unchecked.
        sendNotificationCheckBox.addValueChangeListener(e -> {
            recipientComboBox.setRequired(Boolean.TRUE.equals(e.getValue()));
            userExpressionComboBox.setRequired(Boolean.TRUE.equals(e.getValue()));
            notificationTemplateComboBox.setRequired(Boolean.TRUE.equals(e.getValue()));

            // Every toggle resyncs the notification listener in the modeler with the current
            // model.
            updateExecutionListenersInModeler();
        });
    }

    private void initRecipientComboBoxField() {
        // The recipient is fixed to the user expression and is not editable. This runs before
        // initUserExpressionField, so the visibility check there sees USER_EXPRESSION.
        recipientComboBox.setValue(SendNotificationRecipientSource.USER_EXPRESSION);
        recipientComboBox.setEditable(false);
    }

    private void initUserExpressionField() {
        userExpressionComboBox.setVisible(SendNotificationRecipientSource.USER_EXPRESSION.equals(recipientComboBox.getValue()));
        // Options come from the current BPMN XML and are collected once each time a model element
        // is set.
        userExpressionComboBox.setOptionsList(
                userDetailsHelper.collectProcessVariablesWithUserDetailsType(modeler.getBpmnXmlFromState()));
        userExpressionComboBox.addValueChangeListener(e -> updateExecutionListenersInModeler());
    }

    private void initNotificationTemplateField() {
        if (notificationTemplateProvider != null) {
            notificationTemplateComboBox.setOptionsMap(notificationTemplateProvider.getAllNotificationTemplates());
        }

        notificationTemplateComboBox.addValueChangeListener(e -> updateExecutionListenersInModeler());
    }

    protected void updateExecutionListenersInModeler() {
        // Passes the listener list, which no longer contains the notification listener, together
        // with the current notification model.
        sendNotificationListenerUiHelper.updateExecutionListenersInModeler(serviceTaskDc.getItem().getExecutionListeners(),
                serviceTaskDc.getItem().getSendNotificationModel());
    }

    private SendNotificationModel extractSendNotificationModel(ServiceTaskModel serviceTaskModel) {
        // Only the first listener with this delegate expression is used, and any others are
        // ignored.
        ExecutionListenerModel sendNotificationExecutionListener = serviceTaskModel.getExecutionListeners().stream()
                .filter(executionListenerModel -> "${bpm_BpmSendNotificationExecutionListener}".equals(executionListenerModel.getDelegateExpression()))
                .findFirst().orElse(null);

        // The model is created through the screen's data context. When no listener exists, it is
        // returned with its default values.
        SendNotificationModel sendNotificationModel = getScreenData().getDataContext().create(SendNotificationModel.class);

        if (sendNotificationExecutionListener == null) {
            return sendNotificationModel;
        }

        // The flag is stored as a string field. A missing field gives FALSE, and parseBoolean
        // gives true only for "true" in any letter case.
        Boolean isSendNotification = sendNotificationExecutionListener.getFields().stream()
                .filter(fieldModel -> "isSendNotification".equals(fieldModel.getName()))
                .findFirst()
                .map(FieldModel::getString)
                .map(Boolean::parseBoolean)
                .orElse(Boolean.FALSE);
        sendNotificationModel.setSendNotification(isSendNotification);

        // A missing template field gives an empty code.
        String notificationTemplateCode = sendNotificationExecutionListener.getFields().stream()
                .filter(fieldModel -> "bpmNotificationCode".equals(fieldModel.getName()))
                .findFirst()
                .map(FieldModel::getString)
                .orElse("");
        sendNotificationModel.setNotificationTemplateCode(notificationTemplateCode);

        // The recipient is read from the field's expression, not from its string value. A missing
        // field gives null, and the recipient source is then left unset.
        String recipientExpression = sendNotificationExecutionListener.getFields().stream()
                .filter(fieldModel -> "recipient".equals(fieldModel.getName()))
                .findFirst()
                .map(FieldModel::getExpression)
                .orElse(null);
        if (!Strings.isNullOrEmpty(recipientExpression)) {
            sendNotificationModel.setRecipientSource(SendNotificationRecipientSource.USER_EXPRESSION);
            // Every "${" and every "}" is removed, so "${initiator}" becomes "initiator".
            sendNotificationModel.setUserExpression(
                    recipientExpression.replaceAll("\\$\\{", "")
                            .replaceAll("}", ""));
        }

        return sendNotificationModel;
    }

    /**
     * Checks run in priority order: expression, then delegate expression, then Java class. Spring
     * bean is the fallback when all three are blank.
     */
    protected String evaluateInitialServiceTaskTypeValue(ServiceTaskModel serviceTaskModel) {
        if (!Strings.isNullOrEmpty(serviceTaskModel.getExpression()))
            return "expression";
        if (!Strings.isNullOrEmpty(serviceTaskModel.getDelegateExpression()))
            return "delegateExpression";
        if (!Strings.isNullOrEmpty(serviceTaskModel.getJavaDelegateClass()))
            return "javaDelegateClass";
        return "springBean";
    }

    /**
     * An unknown or null type makes all the type-specific controls hidden.
     */
    protected void initFieldsVisibility() {
        String serviceTaskImplementation = serviceTaskDc.getItem().getTaskType();
        boolean isSpringBeanType = "springBean".equals(serviceTaskImplementation);
        boolean isJavaDelegateType = "javaDelegateClass".equals(serviceTaskImplementation);
        boolean isExpressionType = "expression".equals(serviceTaskImplementation);
        boolean isDelegateExpressionType = "delegateExpression".equals(serviceTaskImplementation);

        //for the Java Delegate implementation
        javaDelegateField.setVisible(isJavaDelegateType);
        //for the Expression implementation
        expressionField.setVisible(isExpressionType || isSpringBeanType);
        resultVariableField.setVisible(isExpressionType || isSpringBeanType);
        useLocalScopeForResultVariableCheckbox.setVisible(isExpressionType || isSpringBeanType);
        //for the Delegate Expression implementation
        delegateExpressionField.setVisible(isDelegateExpressionType);
        //for the Spring Bean implementation
        beanNameField.setVisible(isSpringBeanType);
        methodNameField.setVisible(isSpringBeanType);
        beanMethodParamsBox.setVisible(isSpringBeanType);

        // The fields table is shown only for the Java delegate and delegate expression types.
        fieldsFragment.getFragment().setVisible(isJavaDelegateType || isDelegateExpressionType);
        fieldsLabel.setVisible(isJavaDelegateType || isDelegateExpressionType);

        expressionField.setEnabled(isExpressionType);
    }

    protected void initSpringBeanFields() {
        // Options are the keys of the available beans map.
        beanNameField.setOptionsList(new ArrayList<>(beanMethodModelHelper.getAvailableBeans().keySet()));
        // The saved bean name is restored only for the spring bean type.
        if ("springBean".equals(serviceTaskDc.getItem().getTaskType())) {
            beanNameField.setValue(serviceTaskDc.getItem().getBeanName());
        }
    }

    protected void initJavaDelegateField() {
        // The list is replaced on each call, not appended to.
        delegateClassInfoList = classPathScanner.getDelegateClassInfoList(DelegateClassInfo.DelegateClassInfoType.JAVA_DELEGATE);

        // Labels look like "MyDelegate (org.example.MyDelegate)". A name without a dot is kept
        // whole, because lastIndexOf returns -1. toMap needs unique labels and throws
        // IllegalStateException on a duplicate class name.
        Map<String, String> optionsMap = delegateClassInfoList.stream()
                .collect(Collectors.toMap(delegateClassInfo -> {
                    //get simple class name from the fully qualified class name
                    String className = delegateClassInfo.getClassName();
                    String simpleName = className.substring(className.lastIndexOf(".") + 1);
                    return simpleName + " (" + className + ")";
                }, DelegateClassInfo::getClassName));

        javaDelegateField.setOptionsMap(optionsMap);
        // Text typed and confirmed with Enter is stored as the class even when it is not in the
        // options. That change reaches onServiceTaskDcItemPropertyChange as "javaDelegateClass".
        javaDelegateField.setEnterPressHandler(event -> serviceTaskDc.getItem().setJavaDelegateClass(event.getText()));
    }

    protected void initDelegateExpressionField() {
        // Each option wraps a bean name as "${name}". The delegateExpression case strips that
        // wrapper again to look up the class.
        delegateExpressionBeansWithImplClassNames.putAll(classPathScanner.getBeanNamesWithImplementingClassNames(JavaDelegate.class));
        List<String> optionsList = delegateExpressionBeansWithImplClassNames.keySet().stream()
                .map(beanName -> "${" + beanName + "}")
                .collect(Collectors.toList());

        delegateExpressionField.setOptionsList(optionsList);
        // Free text confirmed with Enter is stored as the delegate expression, as with the Java
        // delegate field.
        delegateExpressionField.setEnterPressHandler(event -> serviceTaskDc.getItem().setDelegateExpression(event.getText()));
    }

    @Subscribe(
            id = "serviceTaskDc", target = Target.DATA_CONTAINER
    )
    protected void onServiceTaskDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<ServiceTaskModel> event) {
        // Common properties are handled first for every event, and the switch below then handles
        // the type-specific ones.
        modelerPropsPanelUiHelper.handleCommonPropertiesChanged(event, getModeler());
        String property = event.getProperty();
        //new value
        Object value = event.getValue();
        //business id of the task element
        String businessId = serviceTaskDc.getItem().getBusinessId();

        Map<String, Object> elementProperties = new HashMap<>();
        switch (property) {
            // The model property javaDelegateClass is sent to the modeler under the key "class".
            case "javaDelegateClass":
                //if name of the java delegate class is changed, we need to reread the fields to reinitialize the field table
                String javaDelegateClassName = (String) event.getValue();
                // A non-empty class name rebuilds the field table from the scanned class info.
                if (!Strings.isNullOrEmpty(javaDelegateClassName)) {
                    fieldsFragment.initForDelegateClassInfo(delegateClassInfoList, javaDelegateClassName);
                } else {
                    //if the value is empty aka null, reset the fields list and the related fields in the extension properties
                    fieldsDc.getMutableItems().clear();
                    updateFieldsInModeler();
                }
                elementProperties.put("class", value);
                modeler.updateElementProperties(new UpdateElementPropertiesCmd(businessId, elementProperties));
                // This runs after the class update in both branches, so the field elements are
                // written whichever branch ran.
                updateFieldsInModeler();
                break;
            // With no break here, this case continues into the shared update below, so the
            // expression is also written to the modeler.
            case "expression":
                expressionField.setDescription((String) event.getValue());
                //same for all Update Element Properties command for all other fields
            case "resultVariable":
            case "useLocalScopeForResultVariable":
                // For these properties, the model property name is used directly as the modeler
                // key.
                elementProperties.put(property, value);
                modeler.updateElementProperties(new UpdateElementPropertiesCmd(businessId, elementProperties));
                break;
            case "delegateExpression":
                String delegateExpressionValue = (String) event.getValue();
                if (!Strings.isNullOrEmpty(delegateExpressionValue)) {
                    // A value of the form "${beanName}", as built in initDelegateExpressionField,
                    // loses its wrapper; e.g. "${myDelegate}" gives "myDelegate". An unknown bean
                    // name yields a null implementation class.
                    String beanName = delegateExpressionValue.startsWith("${") && delegateExpressionValue.endsWith("}")
                            ? delegateExpressionValue.substring(2, delegateExpressionValue.length() - 1) : delegateExpressionValue;
                    // A bean name that was not scanned gives null here.
                    String implClassName = delegateExpressionBeansWithImplClassNames.get(beanName);
                    fieldsFragment.initForDelegateClassInfo(delegateClassInfoList, implClassName);
                } else {
                    //if the value is empty aka null, reset the fields list and the related fields in the extension properties
                    fieldsDc.getMutableItems().clear();
                    updateFieldsInModeler();
                }
                elementProperties.put("delegateExpression", delegateExpressionValue);
                modeler.updateElementProperties(new UpdateElementPropertiesCmd(businessId, elementProperties));
                // As in the class case, the fields are written after the property update whichever
                // branch ran.
                updateFieldsInModeler();
                break;
            // A type switch clears the type-specific model values and their modeler keys, then
            // resets the bean and the field elements.
            case "taskType":
                //if service task type has been changed, we need to reset properties related to the task type
                //DC values
                serviceTaskDc.getItem().setDelegateExpression(null);
                serviceTaskDc.getItem().setExpression(null);
                serviceTaskDc.getItem().setJavaDelegateClass(null);
                serviceTaskDc.getItem().setResultVariable(null);
                //fields visibility
                initFieldsVisibility();
                //elements in the modeler state
                elementProperties.put("taskType", event.getValue());
                // Sending null for each key resets the attributes left over from the previous
                // type.
                elementProperties.put("class", null);
                elementProperties.put("expression", null);
                elementProperties.put("delegateExpression", null);
                elementProperties.put("beanName", null);
                modeler.updateElementProperties(new UpdateElementPropertiesCmd(businessId, elementProperties));
                // Clearing the bean fires onBeanNameFieldValueChange if a bean was set, which
                // removes that bean from the modeler.
                beanNameField.setValue(null);
                fieldsDc.getMutableItems().clear();
                updateFieldsInModeler();
                break;
            default:
                // Properties not listed here are only logged; the common ones were already handled
                // at the top of the method.
                log.debug("Changing property {} cannot be handled", property);
        }
    }

    @Subscribe(
            "beanNameField"
    )
    protected void onBeanNameFieldValueChange(HasValue.ValueChangeEvent<String> event) {
        // The previous bean is removed before the new name is written, so the element keeps only
        // the current bean.
        if (!Strings.isNullOrEmpty(event.getPrevValue())) {
            modeler.removeSpringBean(new RemoveSpringBeanCmd(serviceTaskDc.getItem().getBusinessId(),
                    event.getPrevValue()));
        }

        Map<String, Object> elementProperties = new HashMap<>();
        elementProperties.put("beanName", event.getValue());
        modeler.updateElementProperties(new UpdateElementPropertiesCmd(serviceTaskDc.getItem().getBusinessId(),
                elementProperties));

        // Passes the saved bean methods so that stored method and parameter values can be restored
        // into the rebuilt fields.
        beanMethodModelHelper.initSpringBeanFields(methodNameField, beanMethodParamsBox, event.getValue(),
                serviceTaskDc.getItem().getBeanMethods());
        // The model's bean name is updated last, after the modeler and the method fields.
        serviceTaskDc.getItem().setBeanName(event.getValue());
    }

    @Subscribe(
            "methodNameField"
    )
    protected void onMethodNameFieldValueChange(HasValue.ValueChangeEvent<MethodInfo> event) {
        MethodInfo methodInfo = event.getValue();
        //if previous bean field is not set anymore, we should remove data on the spring bean field and descriptor
        //from the model and modeler state
        String springBeanName = beanNameField.getValue();

        // A missing method or bean clears the parameter box and the generated expression.
        if (methodInfo == null || Strings.isNullOrEmpty(springBeanName)) {
            beanMethodParamsBox.removeAll();
            beanMethodParamsBox.setVisible(false);
            //update calling spring bean method field in the serviceTaskDc
            serviceTaskDc.getItem().setExpression(null);
        } else {
            String methodName = methodInfo.getName();
            // Parameter models are built from the chosen method together with the saved bean
            // methods.
            List<BeanMethodParamModel> beanMethodParamModels = beanMethodModelHelper.getBeanMethodParamModels(springBeanName,
                    methodInfo, serviceTaskDc.getItem().getBeanMethods());
            //rebuild method parameter fields
            beanMethodModelHelper.initBeanMethodParamsGroupBox(beanMethodParamsBox, beanMethodParamModels,
                    getValueChangeEventConsumer(springBeanName, methodName, beanMethodParamModels)::accept,
                    getValueChangeEventConsumer(springBeanName, methodName, beanMethodParamModels)::accept);
            //update serviceTaskDc calling spring bean method field with the value from new method
            updateAssignmentDetailsModel(springBeanName, methodName, beanMethodParamModels);
        }
    }

    /**
     * The returned consumer ignores the event and rebuilds the expression from the captured bean,
     * method and parameter list.
     */
    protected Consumer<HasValue.ValueChangeEvent> getValueChangeEventConsumer(String springBeanName,
                                                                              String methodName,
                                                                              List<BeanMethodParamModel> beanMethodParamModels) {
        return valueChangeEvent -> {
            updateAssignmentDetailsModel(springBeanName, methodName, beanMethodParamModels);
        };
    }

    /**
     * Use for updating serviceTaskDc calling spring bean method field when method name or parameter value are changed.
     */
    protected void updateAssignmentDetailsModel(String springBeanName,
                                                String methodName,
                                                List<BeanMethodParamModel> beanMethodParamModels) {
        // The call expression is stored in the model, and the same bean, method and parameters are
        // sent to the modeler as a structured bean definition.
        String expression = beanMethodModelHelper.buildCallSpringBeanMethodExpression(springBeanName,
                methodName, beanMethodParamModels);
        serviceTaskDc.getItem().setExpression(expression);

        modeler.createOrUpdateSpringBean(new CreateOrUpdateSpringBeanCmd(serviceTaskDc.getItem().getBusinessId(),
                springBeanName, methodName, beanMethodParamModels));
    }

    @Subscribe(
            id = "fieldsDc", target = Target.DATA_CONTAINER
    )
    protected void onFieldsDcCollectionChange(CollectionContainer.CollectionChangeEvent<FieldModel> event) {
        // Only add, remove and set-item changes are synced. Other change types, such as a refresh,
        // are ignored.
        if (event.getChangeType() == CollectionChangeType.ADD_ITEMS ||
                event.getChangeType() == CollectionChangeType.REMOVE_ITEMS ||
                event.getChangeType() == CollectionChangeType.SET_ITEM) {
            updateFieldsInModeler();
        }
    }

    /**
     * This is a full rewrite. For example, three fields give one remove command followed by three
     * create commands, and an empty container gives only the remove.
     */
    protected void updateFieldsInModeler() {
        //remove all fields elements from the modeler state for the current task
        modeler.removeExtensionElements(new RemoveExtensionElementsCmd(serviceTaskDc.getItem().getBusinessId(),
                FIELD_ELEMENT_TYPE));
        //add current fields from the data container to the modeler state
        if (fieldsDc.getItems() != null) {
            for (FieldModel fieldModel : fieldsDc.getItems()) {
                Map<String, Object> fieldProperties = new HashMap<>();
                fieldProperties.put("name", fieldModel.getName());
                // Both the string and stringValue attributes are written with each field's values.
                fieldProperties.put("string", fieldModel.getString());
                fieldProperties.put("stringValue", fieldModel.getStringValue());
                fieldProperties.put("expression", fieldModel.getExpression());
                modeler.createOrUpdateExtensionElement(new CreateOrUpdateExtensionElementCmd(serviceTaskDc.getItem().getBusinessId(),
                                FIELD_ELEMENT_TYPE, fieldProperties, true));
            }
        }
    }

    /**
     * Insertion order sets the order of the type combo's options, with spring bean first.
     */
    protected Map<String, String> getServiceTaskTypeOptionsMap() {
        Map<String, String> optionsMap = new LinkedHashMap<>();
        optionsMap.put(messageBundle.getMessage("springBean"), "springBean");
        optionsMap.put(messageBundle.getMessage("javaDelegateClass"), "javaDelegateClass");
        optionsMap.put(messageBundle.getMessage("expression"), "expression");
        optionsMap.put(messageBundle.getMessage("delegateExpression"), "delegateExpression");
        return optionsMap;
    }
}
