/*
 * Edits one entity attribute assignment: the user picks an attribute name from a map the caller
 * supplies, chooses how its value is given, and enters that value in a field built to match. The
 * value can be a direct value, an expression, or a Spring bean method call, and the last is
 * offered only when BpmProperties enables it. setEntityAttributes must run before the screen is
 * shown, because onBeforeShow and the listeners look names up in that map. A change of type or
 * name removes the old value field and nulls the stored value and bean model, then builds a new
 * field. In Spring bean mode, bean and method choices drive parameter widgets through
 * BeanMethodModelHelper, and each change rebuilds the BeanMethodModel and the call expression
 * stored as the value.
 */
package io.jmix.bpmui.screen.modeler.properties.entityattribute;

import com.google.common.base.Strings;

import io.jmix.bpm.config.BpmProperties;
import io.jmix.bpm.entity.BeanMethodModel;
import io.jmix.bpm.entity.BeanMethodParamModel;
import io.jmix.bpm.entity.EntityAttributeModel;
import io.jmix.bpm.reflection.MethodInfo;
import io.jmix.bpmui.util.BeanMethodModelHelper;
import io.jmix.core.Messages;
import io.jmix.core.Metadata;
import io.jmix.core.metamodel.datatype.impl.EnumClass;
import io.jmix.core.metamodel.model.MetaProperty;
import io.jmix.ui.UiComponents;
import io.jmix.ui.component.CheckBox;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.DateField;
import io.jmix.ui.component.Field;
import io.jmix.ui.component.Form;
import io.jmix.ui.component.GroupBoxLayout;
import io.jmix.ui.component.HasValue;
import io.jmix.ui.component.TextField;
import io.jmix.ui.component.TimeField;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.EditedEntityContainer;
import io.jmix.ui.screen.MessageBundle;
import io.jmix.ui.screen.PrimaryEditorScreen;
import io.jmix.ui.screen.StandardEditor;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;

@UiController("EntityAttributeEdit")
@UiDescriptor("entity-attribute-edit.xml")
@PrimaryEditorScreen(EntityAttributeModel.class)
@EditedEntityContainer("entityAttributeDc")
public class EntityAttributeEdit extends StandardEditor<EntityAttributeModel> {
    /**
     * Used only to report a stored value that the attribute's datatype cannot parse.
     */
    private static final Logger log = LoggerFactory.getLogger(EntityAttributeEdit.class);

    @Autowired
    protected MessageBundle messageBundle;
    @Autowired
    protected Messages messages;
    @Autowired
    protected UiComponents uiComponents;
    @Autowired
    protected Metadata metadata;
    @Autowired
    protected BeanMethodModelHelper beanMethodModelHelper;
    @Autowired
    protected BpmProperties bpmProperties;

    @Autowired
    private InstanceContainer<EntityAttributeModel> entityAttributeDc;
    @Autowired
    private ComboBox<String> valueTypeLookup;
    @Autowired
    private ComboBox<String> nameField;

    @Autowired
    private ComboBox<String> beanNameField;
    @Autowired
    private ComboBox<MethodInfo> methodNameField;
    @Autowired
    private Form fieldForm;
    @Autowired
    private GroupBoxLayout beanMethodParamsBox;

    /**
     * Holds the value field currently in fieldForm. Each create method replaces it, and
     * clearAttributeValueFields removes it from the form first, so only one value field is shown
     * at a time.
     */
    private Field attributeValueField;

    /**
     * Maps selectable attribute names to their meta properties. It is read by onBeforeShow, both
     * listeners and createValueField, so it has to be set before show.
     */
    private Map<String, MetaProperty> entityAttributes;

    /**
     * The name combo gets the map's keys in the map's own iteration order, so the caller controls
     * the order of the options.
     */
    public void setEntityAttributes(Map<String, MetaProperty> entityAttributes) {
        this.entityAttributes = entityAttributes;
        nameField.setOptionsList(new ArrayList<>(entityAttributes.keySet()));
    }

    @Subscribe
    protected void onBeforeShow(BeforeShowEvent event) {
        // An attribute whose range is a class (a reference) cannot take a direct value, so the
        // direct value option is left out for it. An empty or unknown name counts as a
        // non-reference.
        boolean isReferenceAttribute = false;
        String attributeName = entityAttributeDc.getItem().getName();
        if (!Strings.isNullOrEmpty(attributeName)) {
            MetaProperty metaProperty = entityAttributes.get(attributeName);
            if (metaProperty != null) {
                if (metaProperty.getRange().isClass()) {
                    isReferenceAttribute = true;
                }
            }
        }
        // The type combo is filled and given its initial value before its listener is added, so
        // that first setValue does not run the listener and does not null the stored value.
        initAttributeValueTypeLookupField(!isReferenceAttribute);
        addAttributeValueTypeLookupFieldChangeListener();
        initAttributeNameLookupField();


        // Builds the initial value field: a plain text field for expressions or when no name is
        // chosen yet, and a typed field for direct values. In Spring bean mode no value field is
        // added, only the bean widgets.
        if ("expression".equals(valueTypeLookup.getValue()) || Strings.isNullOrEmpty(attributeName)) {
            createDefaultStringValueField();
            fieldForm.add(attributeValueField);
        } else if ("directValue".equals(valueTypeLookup.getValue())) {
            createValueField(attributeName);
            fieldForm.add(attributeValueField);
        }
        // Runs in every mode; the bean widgets stay hidden unless the type is springBean.
        initSpringBeanFields();
    }

    /**
     * Options map caption to key, and LinkedHashMap keeps the order directValue, expression,
     * springBean. For a reference attribute the value is forced to expression. Otherwise the
     * stored valueType is restored, with directValue as the default when none is stored.
     */
    protected void initAttributeValueTypeLookupField(boolean includeDirectValue) {
        Map<String, String> optionsMap = new LinkedHashMap<>();
        if (includeDirectValue) {
            optionsMap.put(messageBundle.getMessage("directValue"), "directValue");
        }
        optionsMap.put(messageBundle.getMessage("expression"), "expression");

        if (bpmProperties.isDataTaskSpringBeanEntityAttributeEnabled()) {
            optionsMap.put(messageBundle.getMessage("springBean"), "springBean");
        }

        valueTypeLookup.setOptionsMap(optionsMap);

        if (!includeDirectValue) {
            valueTypeLookup.setValue("expression");
        } else {
            if (Strings.isNullOrEmpty(entityAttributeDc.getItem().getValueType())) {
                valueTypeLookup.setValue("directValue");
            } else {
                valueTypeLookup.setValue(entityAttributeDc.getItem().getValueType());
            }
        }
    }

    /**
     * Each type change first clears the old field and the stored value, so a typed value never
     * carries over. For example, switching from directValue to expression leaves an empty text
     * field.
     */
    protected void addAttributeValueTypeLookupFieldChangeListener() {
        valueTypeLookup.addValueChangeListener(e -> {
            String attributeTypeValue = e.getValue();
            String attributeNameValue = nameField.getValue();
            clearAttributeValueFields(attributeTypeValue);


            // An empty name falls back to the text field even for directValue, because
            // createValueField needs a map entry.
            if ("expression".equals(attributeTypeValue) || Strings.isNullOrEmpty(attributeNameValue)) {
                createDefaultStringValueField();
                fieldForm.add(attributeValueField);
            } else if ("directValue".equals(attributeTypeValue)) {
                createValueField(attributeNameValue);
                fieldForm.add(attributeValueField);
            } else {
                // Reached for springBean and also for a null type, which occurs when the name
                // listener clears the combo.
                initSpringBeanFields();
            }
        });
    }

    /**
     * After a name change, the type combo is cleared and refilled, because the set of allowed
     * types depends on whether the new attribute is a reference.
     */
    protected void initAttributeNameLookupField() {
        nameField.addValueChangeListener(e -> {
            String attributeTypeValue = valueTypeLookup.getValue();
            clearAttributeValueFields(attributeTypeValue);


            // Clearing and then resetting the type value fires the type listener, and its second
            // run builds the value field for the new name.
            valueTypeLookup.clear();
            boolean isReferenceAttributeType = false;
            // A null or unknown name gives no meta property and is treated as a non-reference, so
            // directValue stays offered.
            MetaProperty metaProperty = entityAttributes.get(nameField.getValue());
            if (metaProperty != null) {
                if (metaProperty.getRange().isClass()) {
                    isReferenceAttributeType = true;
                }
            }

            initAttributeValueTypeLookupField(!isReferenceAttributeType);
        });
    }

    /**
     * Removes the current value field and shows the bean, method and parameter widgets only when
     * the new type is springBean. It then nulls the stored value and bean model, so stale data
     * from the previous type is not saved.
     */
    protected void clearAttributeValueFields(String attributeTypeValue) {
        fieldForm.remove(attributeValueField);


        beanNameField.clear();
        beanNameField.setVisible("springBean".equals(attributeTypeValue));

        methodNameField.clear();
        methodNameField.setVisible("springBean".equals(attributeTypeValue));

        beanMethodParamsBox.removeAll();
        beanMethodParamsBox.setVisible("springBean".equals(attributeTypeValue));

        getEditedEntity().setValue(null);
        getEditedEntity().setSpringBean(null);
    }

    /**
     * Bean options come from the keys of the helper's available beans map.
     */
    protected void initSpringBeanFields() {
        beanNameField.setOptionsList(new ArrayList<>(beanMethodModelHelper.getAvailableBeans().keySet()));


        beanNameField.setVisible("springBean".equals(valueTypeLookup.getValue()));
        methodNameField.setVisible("springBean".equals(valueTypeLookup.getValue()));
        beanMethodParamsBox.setVisible("springBean".equals(valueTypeLookup.getValue()));

        // Restores the saved bean only when the stored type is springBean and a bean model exists.
        // Setting the combo value then fires onBeanNameFieldValueChange.
        if ("springBean".equals(entityAttributeDc.getItem().getValueType())
                && entityAttributeDc.getItem().getSpringBean() != null) {

            beanNameField.setValue(entityAttributeDc.getItem().getSpringBean().getBeanName());
        }
    }

    @Subscribe("beanNameField")
    protected void onBeanNameFieldValueChange(HasValue.ValueChangeEvent<String> event) {
        // Lets the helper fill the method combo and parameter box for the chosen bean. It passes
        // the stored bean model as a one-element list, or an empty list when there is none.
        beanMethodModelHelper.initSpringBeanFields(methodNameField, beanMethodParamsBox, event.getValue(),
                entityAttributeDc.getItem().getSpringBean() != null
                        ? Collections.singletonList(entityAttributeDc.getItem().getSpringBean())
                        : Collections.emptyList());

        // Keeps the stored bean name in step with the combo whenever a bean model already exists.
        if (getEditedEntity().getSpringBean() != null) {
            getEditedEntity().getSpringBean().setBeanName(event.getValue());
        }
    }

    @Subscribe("methodNameField")
    protected void onMethodNameFieldValueChange(HasValue.ValueChangeEvent<MethodInfo> event) {
        MethodInfo methodInfo = event.getValue();
        String springBeanName = beanNameField.getValue();


        // Old parameter widgets are removed first, so a method change never leaves widgets from
        // the previous method.
        beanMethodParamsBox.removeAll();

        // Parameters are built only when both a method and a bean name are set; otherwise the
        // parameter box is hidden.
        if (methodInfo != null && !Strings.isNullOrEmpty(springBeanName)) {
            String methodName = methodInfo.getName();
            List<BeanMethodParamModel> beanMethodParamModels = beanMethodModelHelper.getBeanMethodParamModels(springBeanName,
                    methodInfo,
                    entityAttributeDc.getItem().getSpringBean() != null
                            ? Collections.singletonList(entityAttributeDc.getItem().getSpringBean())
                            : Collections.emptyList());

            // Each parameter change calls updateSpringFields with the same parameter list, so the
            // stored call expression is rebuilt from the current parameter values.
            beanMethodModelHelper.initBeanMethodParamsGroupBox(
                    beanMethodParamsBox,
                    beanMethodParamModels,
                    getValueChangeEventConsumer(springBeanName, methodName, beanMethodParamModels)::accept,
                    getValueChangeEventConsumer(springBeanName, methodName, beanMethodParamModels)::accept
            );
            // Writes the bean model and expression right away, so a method with no edited
            // parameters is still stored.
            updateSpringFields(springBeanName, methodName, beanMethodParamModels);
        } else {
            beanMethodParamsBox.setVisible(false);
        }
    }

    protected Consumer<HasValue.ValueChangeEvent> getValueChangeEventConsumer(String springBeanName,
                                                                              String methodName,
                                                                              List<BeanMethodParamModel> beanMethodParamModels) {
        return valueChangeEvent -> updateSpringFields(springBeanName, methodName, beanMethodParamModels);
    }

    /**
     * Creates a new BeanMethodModel on every call and replaces the previous one. The value becomes
     * the call expression that the helper builds from the same bean, method and parameters, so the
     * model and the expression always match.
     */
    protected void updateSpringFields(String springBeanName, String methodName,
                                      List<BeanMethodParamModel> beanMethodParamModels) {
        EntityAttributeModel editedEntity = getEditedEntity();
        BeanMethodModel beanMethodModel = metadata.create(BeanMethodModel.class);
        beanMethodModel.setBeanName(springBeanName);
        beanMethodModel.setMethodName(methodName);
        beanMethodModel.setMethodParams(beanMethodParamModels);

        editedEntity.setSpringBean(beanMethodModel);
        getEditedEntity().setValue(beanMethodModelHelper.buildCallSpringBeanMethodExpression(springBeanName,
                methodName, beanMethodParamModels));
    }

    /**
     * Expects attributeName to be a key in entityAttributes. Enum ranges get a combo, datatype
     * ranges get a typed field, and any other range gets a text field. Caption and width are set
     * here because the enum path does not set them itself.
     */
    protected void createValueField(String attributeName) {
        MetaProperty metaProperty = entityAttributes.get(attributeName);
        if (metaProperty.getRange().isEnum()) {
            createEnumAttributeValueField(metaProperty);
        } else if (metaProperty.getRange().isDatatype()) {
            createDatatypeAttributeValueField(metaProperty);
        } else {
            createDefaultStringValueField();
        }
        attributeValueField.setCaption(messageBundle.getMessage("value"));
        attributeValueField.setWidth("100%");
    }

    /**
     * Options show localized enum captions, or the id when the caption is empty; the id is cast to
     * String. The stored value is the chosen enum id.
     */
    protected void createEnumAttributeValueField(MetaProperty metaProperty) {
        // A string combo is used because the stored value is the enum id as a String.
        attributeValueField = uiComponents.create(ComboBox.TYPE_STRING);

        Map<String, String> optionsMap = new LinkedHashMap<>();
        for (Object enumObject : metaProperty.getRange().asEnumeration().getValues()) {
            EnumClass<?> enumValue = (EnumClass<?>) enumObject;
            String enumValueCaption = messages.getMessage((Enum<?>) enumValue);
            optionsMap.put(!Strings.isNullOrEmpty(enumValueCaption)
                    ? enumValueCaption
                    : (String) enumValue.getId(), (String) enumValue.getId());
        }

        ((ComboBox<String>) attributeValueField).setOptionsMap(optionsMap);

        // Preselects the stored id if there is one. A stored id that is not among the options is
        // still passed to setValue.
        if (entityAttributeDc.getItem().getValue() != null) {
            attributeValueField.setValue(entityAttributeDc.getItem().getValue());
        }
        // Stores the chosen id as a string, or null when the selection is cleared.
        attributeValueField.addValueChangeListener(e -> {
            Object value = ((HasValue.ValueChangeEvent) e).getValue();
            entityAttributeDc.getItem().setValue(value == null
                    ? null
                    : value.toString());
        });
    }

    /**
     * The datatype id picks the component, and date types get day or minute resolution. Any
     * unlisted datatype id falls back to a plain text field.
     */
    protected void createDatatypeAttributeValueField(MetaProperty metaProperty) {
        String datatypeId = metaProperty.getRange().asDatatype().getId();
        switch (datatypeId) {
            case "int":
                attributeValueField = uiComponents.create(TextField.TYPE_INTEGER);
                break;
            case "decimal":
                attributeValueField = uiComponents.create(TextField.TYPE_BIGDECIMAL);
                break;
            case "double":
                attributeValueField = uiComponents.create(TextField.TYPE_DOUBLE);
                break;
            case "long":
                attributeValueField = uiComponents.create(TextField.TYPE_LONG);
                break;
            case "boolean":
                attributeValueField = uiComponents.create(CheckBox.class);
                break;
            case "date":
                attributeValueField = createDateField(DateField.TYPE_DATE, DateField.Resolution.DAY);
                break;
            case "dateTime":
                attributeValueField = createDateField(DateField.TYPE_DATETIME, DateField.Resolution.MIN);
                break;
            case "time":
                attributeValueField = createTimeField(TimeField.TYPE_TIME);
                break;
            case "localDate":
                attributeValueField = createDateField(DateField.TYPE_LOCALDATE, DateField.Resolution.DAY);
                break;
            case "localDateTime":
                attributeValueField = createDateField(DateField.TYPE_LOCALDATETIME, DateField.Resolution.MIN);
                break;
            case "localTime":
                attributeValueField = createTimeField(TimeField.TYPE_LOCALTIME);
                break;
            default:
                attributeValueField = uiComponents.create(TextField.TYPE_STRING);
                break;
        }

        attributeValueField.setCaption(messageBundle.getMessage("value"));
        attributeValueField.setWidth("100%");


        // The stored string is parsed with the attribute's own datatype. If parsing fails, the
        // failure is logged and the field is left empty instead of the editor failing to open.
        if (!Strings.isNullOrEmpty(entityAttributeDc.getItem().getValue())) {
            try {
                Object valueObj = metaProperty.getRange().asDatatype().parse(entityAttributeDc.getItem().getValue());
                attributeValueField.setValue(valueObj);
            } catch (Exception e) {
                log.warn("Unable to parse value {} for property {}", entityAttributeDc.getItem().getValue(),
                        metaProperty.getName());
                attributeValueField.setValue(null);
            }
        }

        // Writes back the datatype's formatted string, so the stored value stays a string that the
        // same datatype can parse again when the editor reopens.
        attributeValueField.addValueChangeListener(e -> {
            entityAttributeDc.getItem().setValue(metaProperty.getRange().asDatatype()
                    .format(((HasValue.ValueChangeEvent) e).getValue()));
        });
    }

    /**
     * The component is created from a type reference and cast to DateField, so the reference must
     * name a date field type.
     */
    protected Field createDateField(ParameterizedTypeReference typeReference, DateField.Resolution resolution) {
        DateField field = (DateField) uiComponents.create(typeReference);
        field.setResolution(resolution);

        return field;
    }

    protected Field createTimeField(ParameterizedTypeReference typeReference) {
        TimeField field = (TimeField) uiComponents.create(typeReference);

        return field;
    }

    /**
     * Used for expressions, for an empty name and as the fallback. A stored value is shown as-is,
     * and edits are stored as the value's toString, or null when cleared.
     */
    protected void createDefaultStringValueField() {
        attributeValueField = uiComponents.create(TextField.TYPE_STRING);
        attributeValueField.setCaption(messageBundle.getMessage("value"));
        attributeValueField.setWidth("100%");


        if (!Strings.isNullOrEmpty(entityAttributeDc.getItem().getValue())) {
            attributeValueField.setValue(entityAttributeDc.getItem().getValue());
        }

        attributeValueField.addValueChangeListener(e -> {
            Object eventValue = ((HasValue.ValueChangeEvent) e).getValue();
            entityAttributeDc.getItem().setValue(
                    eventValue == null
                            ? null
                            : eventValue.toString()
            );
        });
    }
}
