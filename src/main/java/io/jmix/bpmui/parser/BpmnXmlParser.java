/*
 * Turns a BPMN XML string into Jmix model entities: process variables, form fields, screen ids,
 * error and message definitions, business rule tasks and user tasks. Each public method parses the
 * whole string again with Dom4j, so nothing is kept between calls. All queries go through select,
 * which binds the bpmn, flowable and jmix prefixes. Model objects are created through Metadata and
 * filled from attribute values, and an absent attribute comes through as null. createFormData,
 * createFormField and createFields build the nested parts shared by several public methods.
 */
package io.jmix.bpmui.parser;

import io.jmix.bpmui.model.BusinessRuleTaskModel;
import io.jmix.bpmui.model.ErrorDefinitionModel;
import io.jmix.bpmui.model.FieldModel;
import io.jmix.bpmui.model.FormDataModel;
import io.jmix.bpmui.model.FormFieldEnumValueModel;
import io.jmix.bpmui.model.FormFieldModel;
import io.jmix.bpmui.model.FormFieldPropertyModel;
import io.jmix.bpmui.model.FormOutcomeModel;
import io.jmix.bpmui.model.FormType;
import io.jmix.bpmui.model.MessageDefinitionModel;
import io.jmix.bpmui.model.MultiInstanceLoopCharacteristicsModel;
import io.jmix.bpmui.model.MultiInstanceType;
import io.jmix.bpmui.model.ProcessVariableEnumValueModel;
import io.jmix.bpmui.model.ProcessVariableModel;
import io.jmix.bpmui.model.ProcessVariablePropertyModel;
import io.jmix.bpmui.model.UserTaskModel;
import io.jmix.core.Metadata;
import io.jmix.core.common.util.Dom4j;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

/**
 * Reads models from BPMN XML. Form data and process variables are read from extensionElements of
 * start events and user tasks, namespace urn:bpmui:bpmn (prefix jmix):
 * <pre>
 * &lt;jmix:FormData type="default|custom|no-form|jmix-screen" screenId=".." openMode="DIALOG"&gt;
 *   &lt;jmix:FormField id caption type editable required&gt; with &lt;jmix:FormFieldProperty name value/&gt;
 *     and &lt;jmix:FormFieldEnumValue caption value/&gt;
 *   &lt;jmix:FormOutcome id caption icon/&gt;
 *   &lt;jmix:FormParam name value valueSource="directValue|processVariable"/&gt;
 *   &lt;jmix:FormOutputVariable name type="java class name"/&gt;
 * &lt;/jmix:FormData&gt;               (absent FormData = default form)
 * &lt;jmix:ProcessVariables&gt;         (start events only)
 *   &lt;jmix:ProcessVariable name type&gt; with &lt;jmix:ProcessVariableProperty name value/&gt;
 *     and &lt;jmix:ProcessVariableEnumValue caption value/&gt;
 * </pre>
 * Malformed XML throws a RuntimeException.
 */
@Component("bpm_BpmnXmlParser")
public class BpmnXmlParser {

    /**
     * Elements are matched by these namespace URIs, so the prefixes the document itself declares
     * do not matter.
     */
    public static final String BPMN_NAMESPACE = "http://www.omg.org/spec/BPMN/20100524/MODEL";
    public static final String FLOWABLE_NAMESPACE = "http://flowable.org/bpmn";
    public static final String JMIX_NAMESPACE = "urn:bpmui:bpmn";

    /**
     * Every model object is created through it, so each comes back as a Jmix entity instance.
     */
    @Autowired
    protected Metadata metadata;

    public List<ProcessVariableModel> getProcessVariablesFromStartEvents(String bpmnXml) {
        List<ProcessVariableModel> result = new ArrayList<>();
        // The descendant search takes the ProcessVariables of every start event, including start
        // events in subprocesses; results keep document order, and variables with the same name
        // are not merged.
        for (Element el : select(Dom4j.readDocument(bpmnXml),
                "//bpmn:startEvent/bpmn:extensionElements/jmix:ProcessVariables/jmix:ProcessVariable")) {
            ProcessVariableModel variable = metadata.create(ProcessVariableModel.class);
            variable.setName(el.attributeValue("name"));
            variable.setType(el.attributeValue("type"));
            // Properties and enum values are read only as direct children of the ProcessVariable
            // element, in document order.
            for (Element p : select(el, "jmix:ProcessVariableProperty")) {
                ProcessVariablePropertyModel property = metadata.create(ProcessVariablePropertyModel.class);
                property.setName(p.attributeValue("name"));
                property.setValue(p.attributeValue("value"));
                variable.getProperties().add(property);
            }
            for (Element v : select(el, "jmix:ProcessVariableEnumValue")) {
                ProcessVariableEnumValueModel enumValue = metadata.create(ProcessVariableEnumValueModel.class);
                enumValue.setCaption(v.attributeValue("caption"));
                enumValue.setValue(v.attributeValue("value"));
                variable.getEnumValues().add(enumValue);
            }
            result.add(variable);
        }
        return result;
    }

    /**
     * Form fields of all forms; of fields with the same id only the first is kept.
     */
    public List<FormFieldModel> getFormFieldsWithUniqueId(String bpmnXml) {
        // putIfAbsent keeps the first field for each id, and LinkedHashMap keeps document order;
        // createFormField still runs for every element, duplicates included. Fields without an id
        // share the null key, so only the first of them is kept. Example: fields a, b, a give [a,
        // b], holding the first a.
        Map<String, FormFieldModel> fields = new LinkedHashMap<>();
        for (Element el : select(Dom4j.readDocument(bpmnXml), "//jmix:FormData/jmix:FormField")) {
            fields.putIfAbsent(el.attributeValue("id"), createFormField(el));
        }
        return new ArrayList<>(fields.values());
    }

    public List<String> getJmixScreenFormIds(String bpmnXml) {
        // Screen ids come back in first-seen order with repeats removed; a jmix-screen FormData
        // without screenId adds a single null entry.
        return select(Dom4j.readDocument(bpmnXml), "//jmix:FormData[@type='jmix-screen']").stream()
                .map(el -> el.attributeValue("screenId"))
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Result variable name to entity name of each create-entity task.
     */
    public Map<String, String> getProcessVariablesFromEntityDataTasks(String bpmnXml) {
        Map<String, String> result = new LinkedHashMap<>();
        for (Element task : select(Dom4j.readDocument(bpmnXml), "//bpmn:serviceTask[@flowable:type='jmix-create-entity']")) {
            // Each task's flowable:field list becomes a map of name to flowable:string text.
            // Fields without that text are dropped first because Collectors.toMap throws on null
            // values, and the stringValue and expression attributes are not considered. A repeated
            // field name keeps its first value. Example: resultVariable=order and entityName=Order
            // add order -> Order; a task lacking either field is skipped, and a later task with
            // the same result variable replaces the earlier entry.
            Map<String, String> fields = createFields(task).stream()
                    .filter(f -> f.getString() != null)
                    .collect(Collectors.toMap(FieldModel::getName, FieldModel::getString, (a, b) -> a));
            if (fields.get("resultVariable") != null && fields.get("entityName") != null) {
                result.put(fields.get("resultVariable"), fields.get("entityName"));
            }
        }
        return result;
    }

    public List<ErrorDefinitionModel> getErrorDefinitions(String bpmnXml) {
        List<ErrorDefinitionModel> result = new ArrayList<>();
        // The absolute path matches only error elements that are direct children of the root
        // definitions element; businessId takes the XML id.
        for (Element el : select(Dom4j.readDocument(bpmnXml), "/bpmn:definitions/bpmn:error")) {
            ErrorDefinitionModel error = metadata.create(ErrorDefinitionModel.class);
            error.setBusinessId(el.attributeValue("id"));
            error.setName(el.attributeValue("name"));
            error.setErrorCode(el.attributeValue("errorCode"));
            result.add(error);
        }
        return result;
    }

    public List<MessageDefinitionModel> getMessageDefinitions(String bpmnXml) {
        List<MessageDefinitionModel> result = new ArrayList<>();
        for (Element el : select(Dom4j.readDocument(bpmnXml), "/bpmn:definitions/bpmn:message")) {
            MessageDefinitionModel message = metadata.create(MessageDefinitionModel.class);
            // Both id and businessId receive the XML id attribute.
            message.setId(el.attributeValue("id"));
            message.setBusinessId(el.attributeValue("id"));
            message.setName(el.attributeValue("name"));
            result.add(message);
        }
        return result;
    }

    public List<BusinessRuleTaskModel> getBusinessRuleTaskModels(String bpmnXml) {
        List<BusinessRuleTaskModel> result = new ArrayList<>();
        // Business rule tasks are found as service tasks whose flowable:type is dmn, not as BPMN
        // businessRuleTask elements; their flowable fields are read by createFields.
        for (Element el : select(Dom4j.readDocument(bpmnXml), "//bpmn:serviceTask[@flowable:type='dmn']")) {
            BusinessRuleTaskModel task = metadata.create(BusinessRuleTaskModel.class);
            task.setId(el.attributeValue("id"));
            task.setBusinessId(el.attributeValue("id"));
            task.setName(el.attributeValue("name"));
            task.setFields(createFields(el));
            result.add(task);
        }
        return result;
    }

    /**
     * Each user task has form data (the default form when it has none) and loop characteristics
     * (type NONE when it has none).
     */
    public List<UserTaskModel> getUserTaskModels(String bpmnXml) {
        List<UserTaskModel> result = new ArrayList<>();
        // The descendant search also takes user tasks nested in subprocesses.
        for (Element el : select(Dom4j.readDocument(bpmnXml), "//bpmn:userTask")) {
            UserTaskModel task = metadata.create(UserTaskModel.class);
            task.setId(el.attributeValue("id"));
            task.setBusinessId(el.attributeValue("id"));
            task.setName(el.attributeValue("name"));
            // Only the first FormData under extensionElements is used; when there is none,
            // createFormData gets null.
            List<Element> formData = select(el, "bpmn:extensionElements/jmix:FormData");
            task.setFormData(createFormData(formData.isEmpty() ? null : formData.get(0)));
            MultiInstanceLoopCharacteristicsModel loop = metadata.create(MultiInstanceLoopCharacteristicsModel.class);
            List<Element> loopEl = select(el, "bpmn:multiInstanceLoopCharacteristics");
            // Only an isSequential value of exactly true gives SEQUENTIAL; any other value, or no
            // attribute at all, on a present loop element gives PARALLEL.
            loop.setMultiInstanceType(loopEl.isEmpty() ? MultiInstanceType.NONE
                    : "true".equals(loopEl.get(0).attributeValue("isSequential")) ? MultiInstanceType.SEQUENTIAL
                    : MultiInstanceType.PARALLEL);
            task.setMultiInstanceLoopCharacteristics(loop);
            result.add(task);
        }
        return result;
    }

    protected FormDataModel createFormData(@Nullable Element el) {
        FormDataModel formData = metadata.create(FormDataModel.class);
        // A null element gives a model of type INPUT_DIALOG, and nothing else on it is filled.
        if (el == null) {
            formData.setType(FormType.INPUT_DIALOG);
            return formData;
        }
        // Attribute values are copied as strings, and the type attribute is mapped through
        // FormType.fromId.
        formData.setType(FormType.fromId(el.attributeValue("type")));
        formData.setScreenId(el.attributeValue("screenId"));
        formData.setOpenMode(el.attributeValue("openMode"));
        for (Element f : select(el, "jmix:FormField")) {
            formData.getFields().add(createFormField(f));
        }
        for (Element o : select(el, "jmix:FormOutcome")) {
            FormOutcomeModel outcome = metadata.create(FormOutcomeModel.class);
            // The outcome's XML id goes into businessId.
            outcome.setBusinessId(o.attributeValue("id"));
            outcome.setCaption(o.attributeValue("caption"));
            outcome.setIcon(o.attributeValue("icon"));
            formData.getOutcomes().add(outcome);
        }
        return formData;
    }

    protected FormFieldModel createFormField(Element el) {
        FormFieldModel field = metadata.create(FormFieldModel.class);
        field.setBusinessId(el.attributeValue("id"));
        field.setCaption(el.attributeValue("caption"));
        field.setType(el.attributeValue("type"));
        // Editable defaults to true, and only the exact text false turns it off. Required uses
        // Boolean.valueOf, so it is true only for true in any letter case and false when the
        // attribute is absent.
        field.setEditable(!"false".equals(el.attributeValue("editable")));
        field.setRequired(Boolean.valueOf(el.attributeValue("required")));
        for (Element p : select(el, "jmix:FormFieldProperty")) {
            FormFieldPropertyModel property = metadata.create(FormFieldPropertyModel.class);
            property.setName(p.attributeValue("name"));
            property.setValue(p.attributeValue("value"));
            field.getProperties().add(property);
        }
        for (Element v : select(el, "jmix:FormFieldEnumValue")) {
            FormFieldEnumValueModel enumValue = metadata.create(FormFieldEnumValueModel.class);
            enumValue.setCaption(v.attributeValue("caption"));
            enumValue.setValue(v.attributeValue("value"));
            field.getEnumValues().add(enumValue);
        }
        return field;
    }

    /**
     * The flowable:field extension elements of a task; string is the text of the flowable:string child.
     */
    protected List<FieldModel> createFields(Element task) {
        List<FieldModel> result = new ArrayList<>();
        for (Element el : select(task, "bpmn:extensionElements/flowable:field")) {
            FieldModel field = metadata.create(FieldModel.class);
            field.setName(el.attributeValue("name"));
            // Only the first flowable:string child is read, as its text, and a field with no such
            // child gets a null string. The stringValue and expression attributes are copied
            // separately.
            List<Element> string = select(el, "flowable:string");
            field.setString(string.isEmpty() ? null : string.get(0).getText());
            field.setStringValue(el.attributeValue("stringValue"));
            field.setExpression(el.attributeValue("expression"));
            result.add(field);
        }
        return result;
    }

    protected List<Element> select(Node node, String expression) {
        // A new XPath is compiled on each call with the three prefixes bound, and a relative
        // expression is evaluated against the given node. Every match is cast to Element, so
        // expressions passed here must select elements only.
        XPath xPath = DocumentHelper.createXPath(expression);
        xPath.setNamespaceURIs(Map.of("bpmn", BPMN_NAMESPACE, "flowable", FLOWABLE_NAMESPACE, "jmix", JMIX_NAMESPACE));
        return xPath.selectNodes(node).stream().map(Element.class::cast).collect(Collectors.toList());
    }
}
