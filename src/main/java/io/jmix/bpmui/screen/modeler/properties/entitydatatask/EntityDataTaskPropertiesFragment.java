/*
 * Binds the properties panel of a BPMN entity data task to the modeler for three task types:
 * loading entities by JPQL, modifying an entity held in a process variable, and creating an
 * entity. onModelElementSet puts the element model in entityDataTaskDc, then runs the init methods
 * in a fixed order; each one reads its stored value from the element's field models before adding
 * its change listener. Most edits end in updateFieldsInModeler, which removes all "flowable:Field"
 * extension elements of the element and writes one per current value. The
 * processVariablesWithEntityType map, built from the modeler's current BPMN XML, feeds the process
 * variable options and locks the entity name field.
 */
package io.jmix.bpmui.screen.modeler.properties.entitydatatask;

import com.google.common.base.Strings;

import io.jmix.bpm.config.BpmProperties;
import io.jmix.bpm.data.form.FormOutputVariable;
import io.jmix.bpm.entity.EntityAttributeModel;
import io.jmix.bpm.util.EntityAttributeSerialization;
import io.jmix.bpmui.model.EntityDataTaskModel;
import io.jmix.bpmui.model.FieldModel;
import io.jmix.bpmui.model.FormFieldModel;
import io.jmix.bpmui.model.FormFieldPropertyModel;
import io.jmix.bpmui.model.ProcessVariableModel;
import io.jmix.bpmui.model.ProcessVariablePropertyModel;
import io.jmix.bpmui.parser.BpmnXmlParser;
import io.jmix.bpmui.processform.ProcessFormScreens;
import io.jmix.bpmui.screen.modeler.properties.AbstractElementPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.ModelerPropsPanelUiHelper;
import io.jmix.bpmui.screen.modeler.properties.entityattribute.EntityAttributesFragment;
import io.jmix.bpmui.screen.modeler.properties.executionlistener.ExecutionListenersFragment;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateExtensionElementCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.RemoveExtensionElementsCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.UpdateElementPropertiesCmd;
import io.jmix.core.Entity;
import io.jmix.core.MessageTools;
import io.jmix.core.Messages;
import io.jmix.core.Metadata;
import io.jmix.core.MetadataTools;
import io.jmix.core.metamodel.model.MetaClass;
import io.jmix.core.security.CurrentAuthentication;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.GroupBoxLayout;
import io.jmix.ui.component.TextArea;
import io.jmix.ui.component.TextField;
import io.jmix.ui.model.CollectionChangeType;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.model.CollectionPropertyContainer;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * The generic parameter and getInstanceClass both name EntityDataTaskModel, the type this fragment
 * receives in onModelElementSet.
 */
@UiController("bpm_EntityDataTaskPropertiesFragment")
@UiDescriptor("entity-data-task-properties-fragment.xml")
public class EntityDataTaskPropertiesFragment extends AbstractElementPropertiesFragment<EntityDataTaskModel> {

    /**
     * These three ids are written as the element's "type" property and compared against
     * getTaskType() to choose visible fields and which values get written.
     */
    protected static final String JMIX_LOAD_ENTITIES_TASK_TYPE = "jmix-load-entities-jpql";
    protected static final String JMIX_MODIFY_ENTITY_TASK_TYPE = "jmix-modify-entity";
    protected static final String JMIX_CREATE_ENTITY_TASK_TYPE = "jmix-create-entity";

    /**
     * Choices for the "saveLoadResultAs" field of a load task; the single-element value is the
     * default when no such field is stored.
     */
    protected static final String SAVE_LOAD_RESULT_AS_SINGLE_ENTITY = "single-element";
    protected static final String SAVE_LOAD_RESULT_AS_COLLECTION = "collection";

    @Autowired
    protected BpmnXmlParser bpmnXmlParser;
    @Autowired
    protected ProcessFormScreens processFormScreens;
    @Autowired
    protected Metadata metadata;
    @Autowired
    protected MetadataTools metadataTools;
    @Autowired
    protected Messages messages;
    @Autowired
    protected MessageTools messageTools;
    @Autowired
    protected BpmProperties bpmProperties;
    @Autowired
    protected ModelerPropsPanelUiHelper modelerPropsPanelUiHelper;
    @Autowired
    protected CurrentAuthentication currentAuthentication;

    /**
     * Holds the element model that every init method reads through getItem(); its property changes
     * go to onEntityDataTaskDcItemPropertyChange.
     */
    @Autowired
    private InstanceContainer<EntityDataTaskModel> entityDataTaskDc;

    /**
     * Rows of the attributes table, persisted as one JSON string in the "entityAttributes" field.
     */
    @Autowired
    private CollectionPropertyContainer<EntityAttributeModel> entityAttributesDc;

    @Autowired
    private ComboBox<String> taskTypeLookupField;

    @Autowired
    private TextArea<String> jpqlField;

    @Autowired
    private ComboBox<String> processVariableLookupField;

    @Autowired
    private TextField<String> resultVariableField;

    @Autowired
    private ComboBox<String> saveLoadResultAsField;

    @Autowired
    private ComboBox<String> entityNameLookupField;

    @Autowired
    private GroupBoxLayout entityAttributesGroupBox;

    @Autowired
    private ExecutionListenersFragment executionListenersFragment;

    @Autowired
    private EntityAttributesFragment entityAttributesFragment;

    /**
     * Maps a process variable name to an entity name; the TreeMap keeps the option lists sorted by
     * variable name. collectProcessVariablesWithEntityType only adds to it, so repeated collection
     * merges into earlier entries. An empty entity name marks a variable with no known entity.
     */
    private final Map<String, String> processVariablesWithEntityType = new TreeMap<>();

    @Override
    public Class<EntityDataTaskModel> getInstanceClass() {
        return EntityDataTaskModel.class;
    }

    @Override
    protected void onModelElementSet(EntityDataTaskModel entityDataTaskModel) {
        // Must come first, as all the init methods below read the stored field models from this
        // container's item.
        entityDataTaskDc.setItem(entityDataTaskModel);

        // The listeners fragment needs both the modeler and the parent element to edit the same
        // BPMN element.
        executionListenersFragment.setModeler(modeler);
        executionListenersFragment.setParentModelElement(entityDataTaskModel);

        initTaskTypeOptionsMap();
        initJpqlField();
        initSaveLoadResultAsField();
        // Must run before initEntityNameLookupField, which reads both the map filled here and this
        // field's value to decide whether to lock the entity name.
        initProcessVariableLookupField();
        initEntityNameLookupField();
        initResultVariableField();
        initEntityAttributesTable();

        // Runs last because updateFieldsInModeler checks isVisible() on the JPQL and entity name
        // fields to decide whether their values are written.
        initFieldsVisibility();
    }

    /**
     * Keys are localized captions shown to the user and values are the type ids; the LinkedHashMap
     * keeps the options in load, modify, create order.
     */
    protected void initTaskTypeOptionsMap() {
        Map<String, String> optionsMap = new LinkedHashMap<>();

        optionsMap.put(messages.getMessage("io.jmix.bpmui.screen.modeler.properties.entitydatatask/loadEntities"),
                JMIX_LOAD_ENTITIES_TASK_TYPE);
        optionsMap.put(messages.getMessage("io.jmix.bpmui.screen.modeler.properties.entitydatatask/modifyEntity"),
                JMIX_MODIFY_ENTITY_TASK_TYPE);
        optionsMap.put(messages.getMessage("io.jmix.bpmui.screen.modeler.properties.entitydatatask/createEntity"),
                JMIX_CREATE_ENTITY_TASK_TYPE);

        taskTypeLookupField.setOptionsMap(optionsMap);
        // A cleared combo box sends a null type.
        taskTypeLookupField.addValueChangeListener(e -> updateTaskTypeInModeler(e.getValue()));
    }

    /**
     * Takes the string of the first field model named "jpql", or null when none exists; the
     * listener is added after setValue so loading the value does not write it back.
     */
    protected void initJpqlField() {
        jpqlField.setValue(entityDataTaskDc.getItem()
                .getFieldModels()
                .stream()
                .filter(f -> "jpql".equals(f.getName()))
                .findFirst()
                .map(FieldModel::getString)
                .orElse(null));
        jpqlField.addValueChangeListener(e -> updateFieldsInModeler());
    }

    protected void initSaveLoadResultAsField() {
        Map<String, String> optionsMap = new LinkedHashMap<>();

        optionsMap.put(messages.getMessage("io.jmix.bpmui.screen.modeler.properties.entitydatatask/saveLoadResultAsSingle"),
                SAVE_LOAD_RESULT_AS_SINGLE_ENTITY);
        optionsMap.put(messages.getMessage("io.jmix.bpmui.screen.modeler.properties.entitydatatask/saveLoadResultAsCollection"),
                SAVE_LOAD_RESULT_AS_COLLECTION);

        saveLoadResultAsField.setOptionsMap(optionsMap);
        // With no stored field the combo shows the single-element choice, but that default reaches
        // the XML only when a later change calls updateFieldsInModeler for a load task.
        saveLoadResultAsField.setValue(entityDataTaskDc.getItem()
                .getFieldModels()
                .stream()
                .filter(f -> "saveLoadResultAs".equals(f.getName()))
                .findFirst()
                .map(FieldModel::getString)
                .orElse(SAVE_LOAD_RESULT_AS_SINGLE_ENTITY));

        saveLoadResultAsField.addValueChangeListener(e -> updateFieldsInModeler());
    }

    /**
     * Options are the keys of the collected map, in sorted order.
     */
    protected void initProcessVariableLookupField() {
        collectProcessVariablesWithEntityType();

        // Kept in a mutable list because the enter handler below appends typed names to it.
        List<String> processVariablesOptionsList =
                new ArrayList<>(processVariablesWithEntityType.keySet());

        processVariableLookupField.setOptionsList(processVariablesOptionsList);
        processVariableLookupField.setValue(entityDataTaskDc.getItem()
                .getFieldModels()
                .stream()
                .filter(f -> "processVariable".equals(f.getName()))
                .findFirst()
                .map(FieldModel::getString)
                .orElse(null));

        // When the chosen variable has a known entity name, the entity name field is set to it and
        // locked; for a cleared value, a typed name not in the map, or an empty entity name, the
        // field is cleared, refilled with all JPA entities and unlocked. For example, a variable
        // "order" mapped to "app_Order" sets and locks "app_Order".
        processVariableLookupField.addValueChangeListener(e -> {
            String entityName = Strings.isNullOrEmpty(e.getValue())
                    ? null : processVariablesWithEntityType.get(e.getValue());
            if (Strings.isNullOrEmpty(entityName)) {
                entityNameLookupField.setValue(null);
                entityNameLookupField.setOptionsMap(collectAllJpaEntityNames());
                entityNameLookupField.setEditable(true);
            } else {
                entityNameLookupField.setValue(entityName);
                entityNameLookupField.setEditable(false);
                // Tells the attributes table which entity's attributes to offer.
                entityAttributesFragment.setEntityName(entityName);
            }

            // Writes the new process variable and entity name to the XML.
            updateFieldsInModeler();
        });

        // Lets a user type a free-form variable name: pressing Enter adds it to the options so the
        // combo can hold it as a value.
        processVariableLookupField.setEnterPressHandler(e -> {
            String processVariableName = e.getText();

            // add the entered name as a new option if it is not a known entity variable
            if (!processVariablesWithEntityType.containsKey(processVariableName)) {
                processVariablesOptionsList.add(processVariableName);
                processVariableLookupField.setOptionsList(processVariablesOptionsList);
            }
        });
    }

    /**
     * Restores the stored entity name and passes it to the attributes fragment, so the table
     * offers that entity's attributes before any edit.
     */
    protected void initEntityNameLookupField() {
        Map<String, String> optionsMap = collectAllJpaEntityNames();
        entityNameLookupField.setOptionsMap(optionsMap);

        String entityNameValue = entityDataTaskDc.getItem().getFieldModels()
                .stream()
                .filter(f -> "entityName".equals(f.getName()))
                .findFirst()
                .map(FieldModel::getString)
                .orElse(null);

        entityNameLookupField.setValue(entityNameValue);
        entityAttributesFragment.setEntityName(entityNameValue);

        // A stored entity name is locked on load while the stored process variable has an entity
        // type, as the process variable selection does. Selecting one without it unlocks it.
        if (!Strings.isNullOrEmpty(entityNameValue)
                && processVariablesWithEntityType.containsKey(Strings.nullToEmpty(processVariableLookupField.getValue()))) {
            entityNameLookupField.setEditable(false);
        }

        // Each new entity name re-targets the attributes table and rewrites all fields.
        entityNameLookupField.addValueChangeListener(e -> {
            entityAttributesFragment.setEntityName(e.getValue());
            updateFieldsInModeler();
        });
    }

    /**
     * Lists JPA entities that are not system level, keyed by caption and name, e.g. "Order
     * (app_Order)" -> "app_Order"; the TreeMap sorts the options by that text.
     */
    protected Map<String, String> collectAllJpaEntityNames() {
        return metadataTools.getAllJpaEntityMetaClasses()
                .stream()
                .filter(metaClass -> !metadataTools.isSystemLevel(metaClass))
                .collect(Collectors.toMap(metaClass -> String.format("%s (%s)",
                                messageTools.getEntityCaption(metaClass), metaClass.getName()),
                        MetaClass::getName,
                        (u, v) -> {
                            // Two meta classes producing the same caption text make the collect
                            // throw IllegalStateException.
                            throw new IllegalStateException(String.format("Duplicate key %s", u));
                        },
                        TreeMap::new));
    }

    /**
     * The stored "resultVariable" field fills the text field, or null when absent; edits rewrite
     * all fields.
     */
    protected void initResultVariableField() {
        resultVariableField.setValue(entityDataTaskDc.getItem()
                .getFieldModels()
                .stream()
                .filter(f -> "resultVariable".equals(f.getName()))
                .findFirst()
                .map(FieldModel::getString)
                .orElse(null));
        resultVariableField.addValueChangeListener(e -> updateFieldsInModeler());
    }

    /**
     * The "entityAttributes" field holds the attribute rows as JSON; null is passed to fromJson
     * when the field is absent.
     */
    protected void initEntityAttributesTable() {
        String entityAttributesValue = entityDataTaskDc.getItem().getFieldModels()
                .stream()
                .filter(f -> "entityAttributes".equals(f.getName()))
                .findFirst()
                .map(FieldModel::getString)
                .orElse(null);

        // Replaces the table rows; only add, set-item and remove changes in
        // onEntityAttributesDcCollectionChange write to the XML.
        entityAttributesDc.setItems(EntityAttributeSerialization.fromJson(entityAttributesValue));
    }

    /**
     * Load shows JPQL, result variable and save-as; modify shows entity name, attributes and
     * process variable; create shows entity name, attributes and result variable. A null or
     * unknown type hides all of them.
     */
    protected void initFieldsVisibility() {
        boolean isDataLoadTaskType = JMIX_LOAD_ENTITIES_TASK_TYPE.equals(entityDataTaskDc.getItem().getTaskType());
        boolean isDataSetTaskType = JMIX_MODIFY_ENTITY_TASK_TYPE.equals(entityDataTaskDc.getItem().getTaskType());
        boolean isDataCreateTaskType = JMIX_CREATE_ENTITY_TASK_TYPE.equals(entityDataTaskDc.getItem().getTaskType());

        jpqlField.setVisible(isDataLoadTaskType);

        entityNameLookupField.setVisible(isDataCreateTaskType || isDataSetTaskType);
        entityAttributesGroupBox.setVisible(isDataSetTaskType || isDataCreateTaskType);

        processVariableLookupField.setVisible(isDataSetTaskType);
        resultVariableField.setVisible(isDataLoadTaskType || isDataCreateTaskType);

        saveLoadResultAsField.setVisible(isDataLoadTaskType);
    }

    /**
     * Every property change first goes to the shared handler for common properties; only a
     * taskType change runs the reset below.
     */
    @Subscribe(id = "entityDataTaskDc", target = Target.DATA_CONTAINER)
    public void onEntityDataTaskDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<EntityDataTaskModel> event) {
        modelerPropsPanelUiHelper.handleCommonPropertiesChanged(event, getModeler());

        String property = event.getProperty();
        Object value = event.getValue();

        // A new task type discards all values of the old one: fields and attribute rows are
        // cleared before the field elements are removed.
        if ("taskType".equals(property)) {
            jpqlField.setValue(null);

            processVariableLookupField.setValue(null);
            resultVariableField.setValue(null);
            entityNameLookupField.setValue(null);

            entityAttributesDc.getMutableItems().clear();

            // Removed after the clears, so no field element of the previous type stays in the XML
            // even where the clears' listeners have rewritten fields.
            modeler.removeExtensionElements(new RemoveExtensionElementsCmd(entityDataTaskDc.getItem().getBusinessId(),
                    "flowable:Field"));

            // Only the modify type uses a process variable, so other types get an empty option
            // list to match the hidden field.
            if (JMIX_MODIFY_ENTITY_TASK_TYPE.equals(entityDataTaskDc.getItem().getTaskType())) {
                collectProcessVariablesWithEntityType();
                processVariableLookupField.setOptionsList(new ArrayList<>(processVariablesWithEntityType.keySet()));
            } else {
                processVariableLookupField.setOptionsList(Collections.emptyList());
            }

            Map<String, Object> elementProperties = new HashMap<>();
            // value is the new taskType, written as the element's "type" property.
            elementProperties.put("type", value);

            modeler.updateElementProperties(new UpdateElementPropertiesCmd(entityDataTaskDc.getItem().getBusinessId(),
                    elementProperties));

            // Visibility is recomputed only after the values are cleared and written.
            initFieldsVisibility();
        }
    }

    /**
     * Reads the XML of the modeler's current state and merges four sources in order; a later
     * putAll overwrites an earlier key, so a name found in both a start event and a create task
     * ends with the create task's entity name.
     */
    protected void collectProcessVariablesWithEntityType() {
        String bpmnXml = modeler.getBpmnXmlFromState();

        processVariablesWithEntityType.putAll(getProcessVariablesWithEntityTypeFromStartEvent(bpmnXml));
        processVariablesWithEntityType.putAll(getProcessVariablesWithEntityTypeFromDynamicForms(bpmnXml));
        processVariablesWithEntityType.putAll(getProcessVariablesWithEntityTypeFromJmixScreens(bpmnXml));
        processVariablesWithEntityType.putAll(getProcessVariablesWithEntityTypeFromCreateEntityDataTasks(bpmnXml));

        // When enabled, the initiator variable is added last and overrides any variable of the
        // same name, but only if the current user's class is known to metadata; its entity name is
        // that class's meta class name.
        if (bpmProperties.isProcessInitiatorVariableEnabled()) {
            Class<? extends UserDetails> userClass = currentAuthentication.getUser().getClass();
            if (metadata.findClass(userClass) != null) {
                processVariablesWithEntityType.put(bpmProperties.getProcessInitiatorVariableName(),
                        metadata.getClass(userClass).getName());
            }
        }
    }


    /**
     * Only variables of type "entity" are kept. Of two such variables with the same name, the
     * first one is kept. A variable without an entityName property gets an empty entity name.
     */
    protected Map<String, String> getProcessVariablesWithEntityTypeFromStartEvent(String bpmnXml) {
        List<ProcessVariableModel> processVariablesFromStartEvents =
                bpmnXmlParser.getProcessVariablesFromStartEvents(bpmnXml);

        // Collectors.toMap with merge (first, second) -> first keeps the earlier of duplicate
        // names, where toMap alone would throw.
        return processVariablesFromStartEvents
                .stream()
                .filter(processVariableModel ->
                        "entity".equals(processVariableModel.getType()))
                .collect(Collectors.toMap(ProcessVariableModel::getName,
                        processVariable -> processVariable.getProperties()
                                .stream()
                                .filter(property -> "entityName".equals(property.getName()))
                                .findFirst()
                                .map(ProcessVariablePropertyModel::getValue)
                                .orElse(""), (first, second) -> first));
    }

    /**
     * Keys are form field business ids, unique in the XML. As for start events, a field without an
     * entityName property gets an empty entity name.
     */
    protected Map<String, String> getProcessVariablesWithEntityTypeFromDynamicForms(String bpmnXml) {
        List<FormFieldModel> formFieldModels = bpmnXmlParser.getFormFieldsWithUniqueId(bpmnXml);

        // This toMap has no merge function, so a repeated business id in the parser's result would
        // throw IllegalStateException.
        return formFieldModels
                .stream()
                .filter(formFieldModel ->
                        "entity".equals(formFieldModel.getType()))
                .collect(Collectors.toMap(FormFieldModel::getBusinessId,
                        formField -> formField.getProperties()
                                .stream()
                                .filter(propertyModel -> "entityName".equals(propertyModel.getName()))
                                .findFirst()
                                .map(FormFieldPropertyModel::getValue)
                                .orElse("")));
    }

    /**
     * Takes entity-typed output variables from process form screens referenced in the XML.
     * Definitions with null output variables are skipped. Of variables with the same name, the
     * first one is kept.
     */
    protected Map<String, String> getProcessVariablesWithEntityTypeFromJmixScreens(String bpmnXml) {
        // Ids of the Jmix screens used as forms in the XML; only process form definitions whose
        // screen id is among them are searched.
        List<String> jmixScreenFormIds = bpmnXmlParser.getJmixScreenFormIds(bpmnXml);

        return processFormScreens.getProcessFormDefinitions()
                .stream()
                .filter(formData -> jmixScreenFormIds.contains(formData.getScreenId()))
                // get only entity variables
                .filter(formData -> formData.getOutputVariables() != null)
                .flatMap(formData -> formData.getOutputVariables().stream())
                .filter(formOutputVariable ->
                        Entity.class.isAssignableFrom(formOutputVariable.getType()))
                .collect(Collectors.toMap(FormOutputVariable::getName, formOutputVariable ->
                        metadata.getClass(formOutputVariable.getType()).getName(), (first, second) -> first));
    }

    /**
     * The parser's map is returned as is and merged last among the XML sources in
     * collectProcessVariablesWithEntityType.
     */
    protected Map<String, String> getProcessVariablesWithEntityTypeFromCreateEntityDataTasks(String bpmnXml) {
        return bpmnXmlParser.getProcessVariablesFromEntityDataTasks(bpmnXml);
    }

    /**
     * Adding, replacing or removing attribute rows rewrites all fields; other change types, such
     * as a refresh, are ignored.
     */
    @Subscribe(id = "entityAttributesDc", target = Target.DATA_CONTAINER)
    public void onEntityAttributesDcCollectionChange(CollectionContainer.CollectionChangeEvent<EntityAttributeModel> event) {
        CollectionChangeType changeType = event.getChangeType();

        if (CollectionChangeType.ADD_ITEMS == changeType
                || CollectionChangeType.SET_ITEM == changeType
                || CollectionChangeType.REMOVE_ITEMS == changeType) {
            updateFieldsInModeler();
        }
    }

    /**
     * Sets the element's "type" property; singletonMap accepts the null value sent when the combo
     * is cleared.
     */
    protected void updateTaskTypeInModeler(String taskType) {
        modeler.updateElementProperties(new UpdateElementPropertiesCmd(entityDataTaskDc.getItem().getBusinessId(),
                Collections.singletonMap("type", taskType)));
    }

    /**
     * Rewrites the element's fields in full rather than patching them, so each call leaves exactly
     * the current non-empty values. For example, a load task with a JPQL query, result variable
     * "orders" and save-as "collection" ends with three fields: jpql, resultVariable and
     * saveLoadResultAs.
     */
    protected void updateFieldsInModeler() {
        updateTaskTypeInModeler(entityDataTaskDc.getItem().getTaskType());
        // remove all field extension elements before writing the current values
        modeler.removeExtensionElements(new RemoveExtensionElementsCmd(entityDataTaskDc.getItem().getBusinessId(),
                "flowable:Field"));

        // JPQL is written only while its field is visible, so a stale query is skipped for other
        // task types.
        if (jpqlField.isVisible() && !Strings.isNullOrEmpty(jpqlField.getValue())) {
            Map<String, Object> fieldProperties = new HashMap<>();
            fieldProperties.put("name", "jpql");
            fieldProperties.put("string", jpqlField.getValue());

            modeler.createOrUpdateExtensionElement(new CreateOrUpdateExtensionElementCmd(entityDataTaskDc.getItem().getBusinessId(),
                    "flowable:Field", fieldProperties, true));
        }

        // Written whenever non-empty, regardless of visibility; the field is cleared on each task
        // type change.
        if (!Strings.isNullOrEmpty(processVariableLookupField.getValue())) {
            Map<String, Object> fieldProperties = new HashMap<>();
            fieldProperties.put("name", "processVariable");
            fieldProperties.put("string", processVariableLookupField.getValue());

            modeler.createOrUpdateExtensionElement(new CreateOrUpdateExtensionElementCmd(entityDataTaskDc.getItem().getBusinessId(),
                    "flowable:Field", fieldProperties, true));
        }

        // Written whenever non-empty; used by load and create tasks.
        if (!Strings.isNullOrEmpty(resultVariableField.getValue())) {
            Map<String, Object> fieldProperties = new HashMap<>();
            fieldProperties.put("name", "resultVariable");
            fieldProperties.put("string", resultVariableField.getValue());

            modeler.createOrUpdateExtensionElement(new CreateOrUpdateExtensionElementCmd(entityDataTaskDc.getItem().getBusinessId(),
                    "flowable:Field", fieldProperties, true));
        }

        // Checks the task type itself, because the combo always holds a value, the single-element
        // default, even when hidden.
        if (JMIX_LOAD_ENTITIES_TASK_TYPE.equals(entityDataTaskDc.getItem().getTaskType())
                && !Strings.isNullOrEmpty(saveLoadResultAsField.getValue())) {
            Map<String, Object> fieldProperties = new HashMap<>();
            fieldProperties.put("name", "saveLoadResultAs");
            fieldProperties.put("string", saveLoadResultAsField.getValue());

            modeler.createOrUpdateExtensionElement(new CreateOrUpdateExtensionElementCmd(entityDataTaskDc.getItem().getBusinessId(),
                    "flowable:Field", fieldProperties, true));
        }

        // The entity name is written only while visible, that is for modify and create tasks.
        if (entityNameLookupField.isVisible() && !Strings.isNullOrEmpty(entityNameLookupField.getValue())) {
            Map<String, Object> fieldProperties = new HashMap<>();
            fieldProperties.put("name", "entityName");
            fieldProperties.put("string", entityNameLookupField.getValue());

            modeler.createOrUpdateExtensionElement(new CreateOrUpdateExtensionElementCmd(entityDataTaskDc.getItem().getBusinessId(),
                    "flowable:Field", fieldProperties, true));
        }

        // Serialized with toJson into one field; with no rows nothing is written, so removing the
        // last row leaves no "entityAttributes" field.
        if (CollectionUtils.isNotEmpty(entityAttributesDc.getItems())) {
            Map<String, Object> fieldProperties = new HashMap<>();
            List<EntityAttributeModel> entityAttributes = entityAttributesDc.getItems();
            fieldProperties.put("name", "entityAttributes");
            fieldProperties.put("string", EntityAttributeSerialization.toJson(entityAttributes));

            modeler.createOrUpdateExtensionElement(new CreateOrUpdateExtensionElementCmd(entityDataTaskDc.getItem().getBusinessId(),
                    "flowable:Field", fieldProperties, true));
        }
    }
}
