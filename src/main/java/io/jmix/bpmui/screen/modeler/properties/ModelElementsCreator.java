/*
 * Builds UI model objects by reflection from the JSON of a modeler business object.
 * createModelElement parses the JSON, and create then walks every writable bean property of the
 * model. A String id gets a fresh random UUID. Scalars are copied from attributes. Lists are
 * filled by recursively creating one model per matching child. Nested models from the model
 * package are created from the node that nestedNode picks and then given defaults by nested.
 * children and elements find child nodes by their $type in the node's own arrays, its
 * extensionElements and its processRef's extensionElements.
 */
package io.jmix.bpmui.screen.modeler.properties;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.MissingNode;
import io.jmix.bpmui.model.*;
import io.jmix.core.Metadata;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.TypeDescriptor;
import org.springframework.stereotype.Component;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Reads the modeler's element JSON (a bpmn-js business object) into a panel's model. A model
 * property takes the JSON attribute of its name (businessId: id, javaDelegateClass and className:
 * class, an entity data task's taskType: type; a {body} object gives its body, a reference its id),
 * a list of models takes the extension elements of its type, and nested models take the extension
 * element, loopCharacteristics or first event definition they are stored in.
 */
@Component("bpm_ModelElementsCreator")
public class ModelElementsCreator {

    /**
     * Model properties whose JSON attribute has another name; every other property reads the
     * attribute of its own name.
     */
    protected static final Map<String, String> RENAMES = Map.of(
            "businessId", "id", "javaDelegateClass", "class", "className", "class");
    /**
     * Maps a list's element model class to the $type of the JSON children it is built from. A list
     * whose element class is absent here, other than the two bindings, is left unset.
     */
    protected static final Map<Class<?>, String> LIST_TYPES = Map.of(
            FieldModel.class, "flowable:Field",
            ExecutionListenerModel.class, "flowable:ExecutionListener",
            EventListenerModel.class, "flowable:EventListener",
            TaskListenerModel.class, "flowable:TaskListener",
            ExtensionPropertyModel.class, "flowable:Property",
            FormFieldModel.class, "jmix:FormField",
            FormOutcomeModel.class, "jmix:FormOutcome",
            FormFieldPropertyModel.class, "jmix:FormFieldProperty",
            FormFieldEnumValueModel.class, "jmix:FormFieldEnumValue",
            ProcessVariableModel.class, "jmix:ProcessVariable");

    @Autowired
    protected Metadata metadata;

    /**
     * Used only to parse a tree.
     */
    protected ObjectMapper mapper = new ObjectMapper();

    public String extractEventDefinitionType(String businessObjectJson) {
        // path never throws on absent keys, so an element without eventDefinitions gives a missing
        // node and the method returns null.
        JsonNode type = read(businessObjectJson).path("eventDefinitions").path(0).path("$type");
        return type.isTextual() ? type.asText() : null;
    }

    public <T> T createModelElement(Class<T> instanceClass, String businessObjectJson) {
        JsonNode json = read(businessObjectJson);
        // The reflective fill runs first; the two special cases below then overwrite or add single
        // values.
        T model = create(instanceClass, json);
        JsonNode definition = json.path("eventDefinitions").path(0);
        // path(0) on absent eventDefinitions is a missing node whose has() is false, so
        // terminateAll is set only when the definition carries it and keeps the model's default
        // otherwise.
        if (model instanceof EntityDataTaskModel) {
            ((EntityDataTaskModel) model).setTaskType(text(json.path("type")));
        } else if (model instanceof TerminateEndEventModel && definition.has("terminateAll")) {
            ((TerminateEndEventModel) model).setTerminateAll(definition.path("terminateAll").asBoolean());
        }
        return model;
    }

    /**
     * Parse errors become IllegalArgumentException, so both public methods fail unchecked on
     * malformed JSON.
     */
    protected JsonNode read(String json) {
        try {
            return mapper.readTree(json);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Malformed business object JSON", e);
        }
    }

    protected <T> T create(Class<T> modelClass, JsonNode node) {
        // The model is created through Jmix metadata and then filled through a Spring BeanWrapper.
        T model = metadata.create(modelClass);
        BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(model);
        for (PropertyDescriptor descriptor : wrapper.getPropertyDescriptors()) {
            String property = descriptor.getName();
            Class<?> type = descriptor.getPropertyType();
            if (!wrapper.isWritableProperty(property)) {
                continue;
            }
            // An id property is never read from JSON. A String id always gets a new random UUID,
            // so two models built from the same JSON differ in id. The JSON id reaches businessId
            // through RENAMES.
            if ("id".equals(property)) {
                if (type == String.class) {
                    wrapper.setPropertyValue(property, UUID.randomUUID().toString());
                }
            } else if (type == String.class || type == Boolean.class || type.isEnum()) {
                // documentation is an array of objects, and the text of the first one is taken;
                // for example [{"text":"Notes"}] gives "Notes". Any other property reads its
                // renamed key, so javaDelegateClass reads class.
                JsonNode value = "documentation".equals(property) ? node.path(property).path(0).path("text")
                        : node.path(RENAMES.getOrDefault(property, property));
                // Absent or null attributes leave the model's value untouched. Enums are converted
                // through fromId. Booleans receive the text and rely on the BeanWrapper's
                // conversion, so "true" becomes true.
                if (!value.isMissingNode() && !value.isNull()) {
                    wrapper.setPropertyValue(property, type.isEnum() ? fromId(type, text(value)) : text(value));
                }
            } else if (List.class.isAssignableFrom(type)) {
                // The element type comes from the list's generic parameter.
                TypeDescriptor element = wrapper.getPropertyTypeDescriptor(property).getElementTypeDescriptor();
                // inBindings and outBindings are chosen by property name before LIST_TYPES is
                // consulted.
                String elementType = "inBindings".equals(property) ? "flowable:In"
                        : "outBindings".equals(property) ? "flowable:Out"
                        : element == null ? null : LIST_TYPES.get(element.getType());
                if (elementType != null) {
                    Class<?> elementClass = element.getType();
                    // Each child is built by a recursive create, so its own lists and nested
                    // models are filled too. With no matching children the property becomes an
                    // empty list.
                    wrapper.setPropertyValue(property, children(node, elementType).stream()
                            .map(child -> create(elementClass, child)).collect(Collectors.toList()));
                }
            } else if (type.getPackage() == HasBusinessId.class.getPackage() && !type.isInterface()) {
                // Only concrete classes from the package of HasBusinessId get here. Properties
                // that nestedNode does not know are left unset.
                JsonNode nested = nestedNode(property, node);
                // nestedNode can return a missing node rather than null, for example formData
                // without a jmix:FormData child. create still runs on it, because path on a
                // missing node stays missing, and yields a model that nested then gives defaults.
                if (nested != null) {
                    wrapper.setPropertyValue(property, nested(create(type, nested), nested));
                }
            }
        }
        return model;
    }

    /**
     * Picks the JSON node a nested model is read from, or null for a property that is not a nested
     * model.
     */
    protected JsonNode nestedNode(String property, JsonNode node) {
        switch (property) {
            case "formData":
                return first(node, "jmix:FormData");
            case "conditionDetails":
                return first(node, "jmix:ConditionDetails");
            case "assignmentDetails":
                JsonNode details = first(node, "jmix:AssignmentDetails");
                // Without a jmix:AssignmentDetails child, the assignment attributes are read from
                // the element itself.
                return details.isMissingNode() ? node : details;
            case "multiInstanceLoopCharacteristics":
                // A missing loopCharacteristics stays a missing node, which nested turns into
                // MultiInstanceType.NONE.
                return node.path("loopCharacteristics");
            case "timerDescription":
            case "messageRefModel":
            case "errorRefModel":
            case "signalRefModel":
                // All four are read from the element's first event definition.
                return node.path("eventDefinitions").path(0);
            default:
                return null;
        }
    }

    /**
     * Fills what a nested model derives from its JSON, and the defaults its panel relies on.
     */
    protected Object nested(Object model, JsonNode node) {
        // A form data model without a type defaults to INPUT_DIALOG, including one built from a
        // missing node.
        if (model instanceof FormDataModel && ((FormDataModel) model).getType() == null) {
            ((FormDataModel) model).setType(FormType.INPUT_DIALOG);
        } else if (model instanceof MultiInstanceLoopCharacteristicsModel) {
            ((MultiInstanceLoopCharacteristicsModel) model).setMultiInstanceType(node.isMissingNode() || node.isNull()
                    ? MultiInstanceType.NONE
                    : node.path("isSequential").asBoolean() ? MultiInstanceType.SEQUENTIAL : MultiInstanceType.PARALLEL);
            // Trace of the multi-instance type: a missing or null node gives NONE, isSequential
            // true gives SEQUENTIAL, and {"isSequential":false} or an absent flag gives PARALLEL.
            // The collection source defaults to EXPRESSION only when none was read.
            if (((MultiInstanceLoopCharacteristicsModel) model).getCollectionSource() == null) {
                ((MultiInstanceLoopCharacteristicsModel) model).setCollectionSource(MultiAssigneeSource.EXPRESSION);
            }
        } else if (model instanceof TimerDescriptionModel) {
            // The timer type is the first enum constant, in declaration order, whose id is a key
            // of the definition node. When no id matches, the type stays unset.
            Stream.of(TimerDefinitionType.values()).filter(t -> node.has(t.getId())).findFirst()
                    .ifPresent(((TimerDescriptionModel) model)::setTimerDefinitionType);
        } else if (model instanceof AssignmentDetailsModel) {
            AssignmentDetailsModel details = (AssignmentDetailsModel) model;
            // Each source gets a default only when the JSON gave none, so values read from the
            // element are kept.
            if (details.getAssigneeSource() == null) {
                details.setAssigneeSource(AssigneeSource.EXPRESSION);
            }
            if (details.getCandidateUsersSource() == null) {
                details.setCandidateUsersSource(CandidateUsersSource.USERS);
            }
            if (details.getCandidateGroupsSource() == null) {
                details.setCandidateGroupsSource(CandidateGroupsSource.USER_GROUPS);
            }
        }
        return model;
    }

    /**
     * The elements of the given type in the node's lists and its (or its pool's process's) extension elements; properties
     * are read from inside flowable:Properties, process variables from inside jmix:ProcessVariables.
     */
    protected List<JsonNode> children(JsonNode node, String type) {
        // Properties and process variables sit inside a group element. The groups are found first
        // by the same search, and the matching children of every group are concatenated.
        String group = "flowable:Property".equals(type) ? "flowable:Properties"
                : "jmix:ProcessVariable".equals(type) ? "jmix:ProcessVariables" : null;
        if (group != null) {
            return children(node, group).stream()
                    .flatMap(properties -> elements(properties, type).stream()).collect(Collectors.toList());
        }
        // Direct matches come first, then those under extensionElements, then those of the pool's
        // process. The lists are concatenated without removing duplicates. elements returns a
        // mutable ArrayList, which is what lets addAll work here.
        List<JsonNode> result = elements(node, type);
        result.addAll(elements(node.path("extensionElements"), type));
        // A pool's process holds the extension elements a participant panel edits
        result.addAll(elements(node.path("processRef").path("extensionElements"), type));
        return result;
    }

    /**
     * Scans one level: within every array-valued field of node, it collects the children whose
     * $type equals type. A missing node has no fields and gives an empty list.
     */
    protected List<JsonNode> elements(JsonNode node, String type) {
        List<JsonNode> result = new ArrayList<>();
        // The isArray test sits in the inner loop, so object fields are iterated but contribute
        // nothing.
        node.forEach(value -> value.forEach(child -> {
            if (value.isArray() && type.equals(child.path("$type").asText())) {
                result.add(child);
            }
        }));
        return result;
    }

    /**
     * Returns a missing node rather than null when nothing matches, so callers can keep calling
     * path on the result.
     */
    protected JsonNode first(JsonNode node, String type) {
        List<JsonNode> children = children(node, type);
        return children.isEmpty() ? MissingNode.getInstance() : children.get(0);
    }

    protected String text(JsonNode value) {
        // An object value gives its body when it has one and otherwise its id; for example
        // {"id":"Message_1"} gives Message_1. An object with neither gives null, because
        // asText(null) on a missing node returns the default.
        if (value.isObject()) {
            return value.has("body") ? value.path("body").asText() : value.path("id").asText(null);
        }
        return value.isMissingNode() || value.isNull() ? null : value.asText();
    }

    /**
     * Calls the enum's static fromId(String) reflectively. An enum class without that method fails
     * with IllegalStateException.
     */
    protected Object fromId(Class<?> enumClass, String id) {
        try {
            return enumClass.getMethod("fromId", String.class).invoke(null, id);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
