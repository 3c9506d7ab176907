/*
 * Edits one form field in a dialog, keeping its type, caption and a list of named system
 * properties (entity name, enum class, UI component, query, lookup screen) in step with combo
 * boxes and a text area. Before the screen shows, each input gets its options, then a listener
 * that writes its value into the matching property, then the stored value. A type change resets
 * the dependent inputs and their visibility. A business id that matches an existing process
 * variable copies in that variable's type, properties and enum values.
 */
package io.jmix.bpmui.screen.modeler.properties.formfield;

import com.google.common.base.Strings;

import io.jmix.bpmui.model.FormFieldEnumValueModel;
import io.jmix.bpmui.model.FormFieldModel;
import io.jmix.bpmui.model.FormFieldPropertyModel;
import io.jmix.bpmui.model.ProcessVariableEnumValueModel;
import io.jmix.bpmui.model.ProcessVariableModel;
import io.jmix.bpmui.model.ProcessVariablePropertyModel;
import io.jmix.bpmui.screen.modeler.properties.ModelerPropsPanelUiHelper;
import io.jmix.bpmui.util.BpmStringUtils;
import io.jmix.core.MessageTools;
import io.jmix.core.Metadata;
import io.jmix.core.MetadataTools;
import io.jmix.core.metamodel.model.MetadataObject;
import io.jmix.ui.Notifications;
import io.jmix.ui.WindowConfig;
import io.jmix.ui.WindowInfo;
import io.jmix.ui.action.Action;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.HasEnterPressHandler;
import io.jmix.ui.component.HasValue;
import io.jmix.ui.component.Table;
import io.jmix.ui.component.TextArea;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.EditedEntityContainer;
import io.jmix.ui.screen.Install;
import io.jmix.ui.screen.MessageBundle;
import io.jmix.ui.screen.PrimaryEditorScreen;
import io.jmix.ui.screen.Screen;
import io.jmix.ui.screen.StandardEditor;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;

@UiController("bpm_FormField.edit")
@UiDescriptor("form-field-edit.xml")
@EditedEntityContainer("formFieldDc")
@PrimaryEditorScreen(FormFieldModel.class)
public class FormFieldEdit extends StandardEditor<FormFieldModel> {

    private static final String TYPE_ENTITY = "entity";
    private static final String TYPE_ENTITY_LIST = "entity-list";
    private static final String PROPERTY_BUSINESS_ID = "businessId";
    private static final String PROPERTY_TYPE = "type";
    private static final String PROPERTY_ENTITY_NAME = "entityName";
    private static final String UI_COMPONENT = "uiComponent";
    private static final String ENUM_CLASS = "enumClass";
    private static final String UI_COMPONENT_COMBOBOX = "comboBox";
    private static final String UI_COMPONENT_ENTITY_PICKER = "entityPicker";

    @Autowired
    protected InstanceContainer<FormFieldModel> formFieldDc;
    @Autowired
    protected CollectionContainer<FormFieldPropertyModel> propertiesDc;
    @Autowired
    protected ComboBox<String> formFieldTypeLookupField;
    @Autowired
    protected ComboBox<String> uiComponentLookupField;
    @Autowired
    protected Metadata metadata;
    @Autowired
    protected MetadataTools metadataTools;
    @Autowired
    protected ComboBox<String> entityNameLookupField;
    @Autowired
    protected ComboBox<String> enumClassLookupField;
    @Autowired
    protected TextArea<String> queryTextField;
    @Autowired
    protected ComboBox<String> lookupScreenLookupField;
    @Autowired
    protected WindowConfig windowConfig;
    @Autowired
    protected MessageTools messageTools;
    @Autowired
    protected MessageBundle messageBundle;
    @Autowired
    protected Table<FormFieldEnumValueModel> enumValuesTable;
    @Autowired
    protected CollectionContainer<FormFieldEnumValueModel> enumValuesDc;
    @Autowired
    protected Notifications notifications;
    @Autowired
    protected ModelerPropsPanelUiHelper modelerPropsPanelUiHelper;
    @Autowired
    protected ComboBox<String> processVariableLookup;

    /**
     * True only while a caption may still be derived from the business id. It is cleared once a
     * caption has been derived or the caption has been edited.
     */
    protected boolean automaticCaptionUpdate = false;
    /**
     * Supplied through setExistingProcessVariables and read both before show and on business id
     * changes, so it must be set before the screen opens or those streams fail on null.
     */
    protected List<ProcessVariableModel> existingProcessVariables;


    @Subscribe
    protected void onBeforeShow(Screen.BeforeShowEvent event) {
        FormFieldModel formField = formFieldDc.getItem();

        // Visibility is computed from the stored type before any listener exists, so opening a
        // field never triggers the reset done on a type change.
        initFieldsVisibility(formField);

        // Each init below adds its property listener before setting the stored value, so restoring
        // a value runs through the same write path as a user edit.
        initFormFieldTypeLookupField();

        initEntityNameLookupField(formField);

        initEnumClassLookupField(formField);

        initUiComponentLookupField(formField);

        initQueryTextField(formField);

        initLookupScreenLookupField(formField);

        // Captions are derived automatically only when the field has neither a business id nor a
        // caption. A field with either keeps its caption as typed.
        if (Strings.isNullOrEmpty(formField.getBusinessId()) && Strings.isNullOrEmpty(formField.getCaption())) {
            initAutomaticCaptionUpdate();
        }

        // Only names are offered. Text typed and confirmed with Enter becomes the business id
        // through the enter handler at the end of the class.
        processVariableLookup.setOptionsList(
                existingProcessVariables.stream()
                        .map(ProcessVariableModel::getName)
                        .collect(Collectors.toList())
        );
    }

    /**
     * The listener is registered once and stays attached, but it acts only while the flag is true.
     * For example, setting the business id to "orderTotal" with an empty caption sets the caption
     * to camelCaseToWords("orderTotal") and then disables further updates.
     */
    protected void initAutomaticCaptionUpdate() {
        automaticCaptionUpdate = true;

        //noinspection all
        formFieldDc.addItemPropertyChangeListener(e -> {
            // All four conditions must hold: the flag is set, the changed property is businessId,
            // the new id is non-empty and the caption is still empty.
            if (automaticCaptionUpdate && PROPERTY_BUSINESS_ID.equals(e.getProperty())
                    && !Strings.isNullOrEmpty((String) e.getValue())
                    && Strings.isNullOrEmpty(e.getItem().getCaption())) {
                e.getItem().setCaption(
                        BpmStringUtils.camelCaseToWords((String) e.getValue()));
                // Cleared after the first derivation, so later business id edits never overwrite
                // the derived caption.
                automaticCaptionUpdate = false;
            }
            // Any caption change switches the feature off, so a caption typed by the user is never
            // replaced.
            if ("caption".equals(e.getProperty())) {
                automaticCaptionUpdate = false;
            }
        });
    }

    @Subscribe(id = "formFieldDc", target = Target.DATA_CONTAINER)
    protected void onFormFieldDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<FormFieldModel> event) {
        String property = event.getProperty();
        // On a type change, the dependent inputs are reset before visibility is recomputed. Enum
        // values entered for the previous type are dropped.
        if (PROPERTY_TYPE.equals(property)) {
            setDefaultFieldPropertiesValues(event.getItem());
            initFieldsVisibility(event.getItem());
            // Clear existing enum values
            enumValuesDc.getMutableItems().clear();
        } else if (PROPERTY_BUSINESS_ID.equals(property)) {
            // The new business id is matched against the variable names. Without a match, nothing
            // is copied and the field keeps its current type and properties.
            existingProcessVariables.stream()
                    .filter(processVariableModel ->
                            processVariableModel.getName().equals(getEditedEntity().getBusinessId()))
                    .findAny()
                    .ifPresent(processVariableModel -> {
                        // The type is set first so that its change event, when the type actually
                        // changes, resets the inputs and enum values before the variable's own
                        // values are copied in below.
                        getEditedEntity().setType(processVariableModel.getType());

                        // Only the first property named entityName counts. A missing or empty
                        // value leaves the input as the type reset left it, and the same holds for
                        // the uiComponent and enumClass lookups below.
                        String entityNameValue = processVariableModel.getProperties().stream()
                                .filter(processVariablePropertyModel -> PROPERTY_ENTITY_NAME.equals(processVariablePropertyModel.getName()))
                                .map(ProcessVariablePropertyModel::getValue)
                                .findFirst()
                                .orElse(null);
                        if (!Strings.isNullOrEmpty(entityNameValue)) {
                            entityNameLookupField.setValue(entityNameValue);
                        }

                        String uiComponentValue = processVariableModel.getProperties().stream()
                                .filter(processVariablePropertyModel -> UI_COMPONENT.equals(processVariablePropertyModel.getName()))
                                .map(ProcessVariablePropertyModel::getValue)
                                .findFirst()
                                .orElse(null);
                        if (!Strings.isNullOrEmpty(uiComponentValue)) {
                            uiComponentLookupField.setValue(uiComponentValue);
                        }

                        String platformEnumClassValue = processVariableModel.getProperties().stream()
                                .filter(processVariablePropertyModel -> ENUM_CLASS.equals(processVariablePropertyModel.getName()))
                                .map(ProcessVariablePropertyModel::getValue)
                                .findFirst()
                                .orElse(null);
                        if (!Strings.isNullOrEmpty(platformEnumClassValue)) {
                            enumClassLookupField.setValue(platformEnumClassValue);
                        }

                        // The enum values are copied as new form field enum value instances that
                        // replace the container's items. With no enum values, the list stays as it
                        // was.
                        List<ProcessVariableEnumValueModel> enumValues = processVariableModel.getEnumValues();
                        if (CollectionUtils.isNotEmpty(enumValues)) {
                            List<FormFieldEnumValueModel> formFieldEnumValueModels = new ArrayList<>();
                            for (ProcessVariableEnumValueModel enumValueModel : enumValues) {
                                FormFieldEnumValueModel formFieldEnumValueModel = metadata.create(FormFieldEnumValueModel.class);
                                formFieldEnumValueModel.setCaption(enumValueModel.getCaption());
                                formFieldEnumValueModel.setValue(enumValueModel.getValue());
                                formFieldEnumValueModels.add(formFieldEnumValueModel);
                            }
                            enumValuesDc.setItems(formFieldEnumValueModels);
                        }
                    });
        }
    }

    protected void setDefaultFieldPropertiesValues(FormFieldModel formField) {
        //don't clean these fields on init
        String type = formField.getType();

        // Clearing each input fires its property listener, which removes the stored property. The
        // enum class input is not cleared here.
        uiComponentLookupField.setValue(null);
        lookupScreenLookupField.setValue(null);
        queryTextField.setValue(null);
        entityNameLookupField.setValue(null);

        // For example, type "entity-list" selects the entity picker. Its listener then shows the
        // lookup screen input and hides the query.
        if (isEntityType(type)) {
            uiComponentLookupField.setValue(UI_COMPONENT_ENTITY_PICKER);
        }
    }

    /**
     * Entity types show the entity name and UI component inputs. The query appears only for the
     * combo box and the lookup screen only for the entity picker. "platformEnum" shows the enum
     * class input and "enum" shows the enum values table.
     */
    protected void initFieldsVisibility(FormFieldModel formField) {
        String type = formField.getType();
        entityNameLookupField.setVisible(isEntityType(type));
        enumClassLookupField.setVisible("platformEnum".equals(type));
        uiComponentLookupField.setVisible(isEntityType(type));
        String uiComponentValue = formField.getPropertiesMap().get(UI_COMPONENT);

        queryTextField.setVisible(isEntityType(type) && UI_COMPONENT_COMBOBOX.equals(uiComponentValue));
        lookupScreenLookupField.setVisible(isEntityType(type) && UI_COMPONENT_ENTITY_PICKER.equals(uiComponentValue));

        enumValuesTable.setVisible("enum".equals(type));
    }

    protected boolean isEntityType(String typeToCheck) {
        // A null or any other type gives false.
        return Arrays.asList(TYPE_ENTITY, TYPE_ENTITY_LIST).contains(typeToCheck);
    }

    protected void initFormFieldTypeLookupField() {
        formFieldTypeLookupField.setOptionsMap(getFormFieldTypesOptionsMap());
        // The type combo writes straight to the entity, and the resulting property change event
        // drives the reset in onFormFieldDcItemPropertyChange.
        formFieldTypeLookupField.addValueChangeListener(e -> getEditedEntity().setType(e.getValue()));
    }

    protected Map<String, String> getFormFieldTypesOptionsMap() {
        return modelerPropsPanelUiHelper.getFormFieldTypesOptionsMap();
    }

    protected void initEntityNameLookupField(FormFieldModel formField) {
        // The options are JPA entities that are not system-level, labelled "caption (name)" and
        // sorted by that label through the TreeMap. Each value is the entity name. Two entries
        // with the same label throw an IllegalStateException.
        Map<String, String> optionsMap = metadata.getClasses().stream()
                .filter(metaClass -> metadataTools.isJpaEntity(metaClass) && !metadataTools.isSystemLevel(metaClass))
                .collect(Collectors.toMap(
                        metaClass -> String.format("%s (%s)", messageTools.getEntityCaption(metaClass), metaClass.getName()),
                        MetadataObject::getName,
                        (u, v) -> {
                            throw new IllegalStateException(String.format("Duplicate key %s", u));
                        },
                        TreeMap::new));

        entityNameLookupField.setOptionsMap(optionsMap);
        entityNameLookupField.addValueChangeListener(createFieldPropertyValueChangeListener(PROPERTY_ENTITY_NAME));
        entityNameLookupField.setValue(formField.getPropertiesMap().get(PROPERTY_ENTITY_NAME));
    }

    protected void initEnumClassLookupField(FormFieldModel formField) {
        // Offers the fully qualified class names of every enum that MetadataTools reports.
        List<String> optionsList = metadataTools.getAllEnums().stream()
                .map(Class::getName)
                .collect(Collectors.toList());

        enumClassLookupField.setOptionsList(optionsList);
        enumClassLookupField.addValueChangeListener(createFieldPropertyValueChangeListener(ENUM_CLASS));
        enumClassLookupField.setValue(formField.getPropertiesMap().get(ENUM_CLASS));
    }

    protected void initUiComponentLookupField(FormFieldModel formField) {
        uiComponentLookupField.setOptionsMap(getUiComponentOptionsMap());
        // Two listeners are attached. The first stores the uiComponent property, and the second
        // switches between the query and lookup screen inputs.
        uiComponentLookupField.addValueChangeListener(createFieldPropertyValueChangeListener(UI_COMPONENT));
        uiComponentLookupField.addValueChangeListener(e -> {
            String uiComponentValue = e.getValue();
            // Choosing the combo box clears the lookup screen, whose listener then removes the
            // lookupScreen property. Choosing the entity picker clears the query in the same way.
            // Any other value, including null, leaves visibility unchanged.
            if (UI_COMPONENT_COMBOBOX.equals(uiComponentValue)) {
                lookupScreenLookupField.setValue(null);
                lookupScreenLookupField.setVisible(false);
                queryTextField.setVisible(true);
            } else if (UI_COMPONENT_ENTITY_PICKER.equals(uiComponentValue)) {
                queryTextField.setValue(null);
                lookupScreenLookupField.setVisible(true);
                queryTextField.setVisible(false);
            }
        });
        uiComponentLookupField.setValue(formField.getPropertiesMap().get(UI_COMPONENT));
    }

    protected void initQueryTextField(FormFieldModel formField) {
        queryTextField.addValueChangeListener(createFieldPropertyValueChangeListener("query"));
        queryTextField.setValue(formField.getPropertiesMap().get("query"));
    }

    protected void initLookupScreenLookupField(FormFieldModel formField) {
        Collection<WindowInfo> windows = windowConfig.getWindows();
        // Every registered screen id is offered in alphabetical order.
        List<String> screenIds = windows.stream()
                .map(WindowInfo::getId)
                .sorted()
                .collect(Collectors.toList());

        lookupScreenLookupField.setOptionsList(screenIds);
        lookupScreenLookupField.addValueChangeListener(createFieldPropertyValueChangeListener("lookupScreen"));
        lookupScreenLookupField.setValue(formField.getPropertiesMap().get("lookupScreen"));
    }

    /**
     * Builds a listener that mirrors one input into the named entry of the edited entity's
     * properties. For example, with name "query", an empty value removes an existing "query"
     * entry, while a non-empty value either updates that entry or appends a new one.
     */
    protected Consumer<HasValue.ValueChangeEvent<String>> createFieldPropertyValueChangeListener(String formFieldPropertyName) {
        return e -> {
            String value = e.getValue();
            // The properties list is created lazily, because the edited entity may arrive without
            // one.
            if (getEditedEntity().getProperties() == null) {
                getEditedEntity().setProperties(new ArrayList<>());
            }

            FormFieldPropertyModel formFieldProperty = getEditedEntity().getProperties().stream()
                    .filter(property -> formFieldPropertyName.equals(property.getName()))
                    .findAny().orElse(null);

            // An empty input with an existing entry removes that entry through the container, so
            // no empty property remains.
            if (Strings.isNullOrEmpty(value) && formFieldProperty != null) {
                propertiesDc.getMutableItems().remove(formFieldProperty);
                return;
            }

            if (formFieldProperty == null) {
                formFieldProperty = metadata.create(FormFieldPropertyModel.class);
                formFieldProperty.setName(formFieldPropertyName);
                // Entries created by these inputs are flagged as system.
                formFieldProperty.setSystem(true);
                getEditedEntity().getProperties().add(formFieldProperty);
            }
            formFieldProperty.setValue(value);
        };
    }

    protected Map<String, String> getUiComponentOptionsMap() {
        // The message bundle supplies the labels, keyed by the same codes. The LinkedHashMap keeps
        // the combo box option ahead of the entity picker.
        Map<String, String> optionsMap = new LinkedHashMap<>();
        optionsMap.put(messageBundle.getMessage(UI_COMPONENT_COMBOBOX), UI_COMPONENT_COMBOBOX);
        optionsMap.put(messageBundle.getMessage(UI_COMPONENT_ENTITY_PICKER), UI_COMPONENT_ENTITY_PICKER);
        return optionsMap;
    }

    @Subscribe("enumValuesTable.add")
    protected void onEnumValuesTableAddActionPerformed(Action.ActionPerformedEvent event) {
        // Adds a blank enum value for the user to fill in. onBeforeClose refuses to commit while
        // any value stays empty.
        enumValuesDc.getMutableItems().add(metadata.create(FormFieldEnumValueModel.class));
    }

    @Subscribe
    protected void onBeforeClose(Screen.BeforeCloseEvent event) {
        boolean enumValuesWithEmptyValueExist = enumValuesDc.getItems().stream()
                .anyMatch(enumValue -> Strings.isNullOrEmpty(enumValue.getValue()));

        // Only commit-and-close is blocked. Closing by any other action proceeds even with blank
        // enum values.
        if (enumValuesWithEmptyValueExist && event.getCloseAction() == WINDOW_COMMIT_AND_CLOSE_ACTION) {
            notifications.create(Notifications.NotificationType.TRAY)
                    .withCaption(messageBundle.getMessage("enumsWithEmptyValuesFound"))
                    .show();
            event.preventWindowClose();
        }
    }

    public void setExistingProcessVariables(List<ProcessVariableModel> existingProcessVariables) {
        this.existingProcessVariables = existingProcessVariables;
    }

    @Install(to = "processVariableLookup", subject = "enterPressHandler")
    private void processVariableLookupEnterPressHandler(HasEnterPressHandler.EnterPressEvent event) {
        // The typed text becomes the business id even when no variable has that name. The id
        // change then runs the matching logic and any pending automatic caption update.
        getEditedEntity().setBusinessId(event.getText());
    }
}
