/*
 * Converts between a DecisionTableModel and DMN XML text, in both directions. generateDmnXml
 * builds a dom4j tree of definitions, decision and decisionTable, with inputs, outputs and rules
 * all in the DMN namespace, and returns it pretty-printed. generateDecisionTableModel reads the
 * same layout back through namespace-aware XPath queries from createXPath and creates each model
 * object through Metadata. Output entries are tied to output definitions by position: the i-th
 * output entry of a rule is checked against the i-th output definition when deciding whether to
 * quote a string value. Output values are written as one comma-separated text of quoted strings
 * and split on commas when read back.
 */
package io.jmix.bpmui.parser;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import io.jmix.bpmui.model.dmn.DecisionTableModel;
import io.jmix.bpmui.model.dmn.HitPolicy;
import io.jmix.bpmui.model.dmn.HitPolicyAggregation;
import io.jmix.bpmui.model.dmn.InputDefinition;
import io.jmix.bpmui.model.dmn.InputEntry;
import io.jmix.bpmui.model.dmn.OutputDefinition;
import io.jmix.bpmui.model.dmn.OutputEntry;
import io.jmix.bpmui.model.dmn.Rule;
import io.jmix.core.Metadata;
import io.jmix.core.common.util.Dom4j;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("bpm_DmnXmlParser")
public class DmnXmlParser {

    /**
     * Every written element uses this URI, and createXPath binds it to the "dmn" prefix, so the
     * parser's queries match only elements in exactly this namespace.
     */
    public static final String DMN_NAMESPACE = "http://www.omg.org/spec/DMN/20151101";

    /**
     * Used only when parsing, to instantiate the model entities.
     */
    @Autowired
    protected Metadata metadata;

    public String generateDmnXml(DecisionTableModel decisionTableModel) {
        Preconditions.checkNotNull(decisionTableModel, "decisionTableModel is null");

        Document document = DocumentHelper.createDocument();
        Element definitionsEl = document.addElement("definitions", DMN_NAMESPACE)
                .addAttribute("namespace", "http://www.flowable.org/dmn")
                .addAttribute("name", decisionTableModel.getDecisionName());
        Element decisionEl = definitionsEl.addElement("decision", DMN_NAMESPACE);
        decisionEl.addAttribute("id", decisionTableModel.getDecisionId());
        decisionEl.addAttribute("name", decisionTableModel.getDecisionName());
        Element decisionTableEl = decisionEl.addElement("decisionTable", DMN_NAMESPACE);
        decisionTableEl.addAttribute("id", decisionTableModel.getTableId());
        // The hit policy is dereferenced without a check, so a model with a null hit policy throws
        // NullPointerException here.
        decisionTableEl.addAttribute("hitPolicy", decisionTableModel.getHitPolicy().getXmlValue());
        if (decisionTableModel.getAggregation() != null) {
            // The aggregation is written as the enum constant name because the parser reads it
            // back with valueOf, so both sides must use the same spelling.
            decisionTableEl.addAttribute("aggregation", decisionTableModel.getAggregation().name());
        }

        for (InputDefinition inputDefinition : decisionTableModel.getInputDefinitions()) {
            Element inputEl = decisionTableEl.addElement("input", DMN_NAMESPACE)
                    .addAttribute("label", inputDefinition.getLabel());
            Element inputExpressionEl = inputEl.addElement("inputExpression", DMN_NAMESPACE)
                    .addAttribute("id", inputDefinition.getDefinitionId())
                    .addAttribute("typeRef", inputDefinition.getType());
            // CDATA lets expressions containing characters such as < or & be stored without
            // escaping.
            inputExpressionEl.addElement("text", DMN_NAMESPACE)
                    .addCDATA(inputDefinition.getExpression());
        }

        for (OutputDefinition outputDefinition : decisionTableModel.getOutputDefinitions()) {
            // The output expression goes into the "name" attribute, which the parser reads back
            // into the expression property.
            Element outputEl = decisionTableEl.addElement("output", DMN_NAMESPACE)
                    .addAttribute("id", outputDefinition.getDefinitionId())
                    .addAttribute("label", outputDefinition.getLabel())
                    .addAttribute("name", outputDefinition.getExpression())
                    .addAttribute("typeRef", outputDefinition.getType());

            // The element is written only for a non-empty list; for example, values A and B become
            // the text "A","B", which the parser splits back into A and B.
            if (outputDefinition.getOutputValues() != null && !outputDefinition.getOutputValues().isEmpty()) {
                String outputValuesStr = outputDefinition.getOutputValues().stream()
                        .map(s -> "\"" + s + "\"")
                        .collect(Collectors.joining(","));
                outputEl.addElement("outputValues", DMN_NAMESPACE)
                        .addElement("text", DMN_NAMESPACE)
                        .setText(outputValuesStr);
            }
        }

        for (Rule rule : decisionTableModel.getRules()) {
            Element ruleEl = decisionTableEl.addElement("rule", DMN_NAMESPACE);
            for (InputEntry inputEntry : rule.getInputEntries()) {
                Element inputEntryEl = ruleEl.addElement("inputEntry", DMN_NAMESPACE)
                        .addAttribute("id", inputEntry.getId());
                inputEntryEl.addElement("text", DMN_NAMESPACE)
                        .addCDATA(inputEntry.getText());
            }
            // An index loop is used because the position of each entry selects its matching output
            // definition.
            for (int i = 0; i < rule.getOutputEntries().size(); i++) {
                OutputEntry outputEntry = rule.getOutputEntries().get(i);
                Element outputEntryEl = ruleEl.addElement("outputEntry", DMN_NAMESPACE)
                        .addAttribute("id", outputEntry.getId());
                String value = outputEntry.getText();
                // This assumes a rule has no more output entries than the table has output
                // definitions; an extra entry throws IndexOutOfBoundsException.
                OutputDefinition outputDefinition = decisionTableModel.getOutputDefinitions().get(i);
                // For a string-typed output, approved is written as "approved"; a value that
                // already starts or ends with a quote, and any value of another type, is written
                // unchanged.
                if (value != null && "string".equals(outputDefinition.getType())
                        && !value.startsWith("\"") && !value.endsWith("\"")) {
                    value = "\"" + value + "\"";
                }
                outputEntryEl.addElement("text", DMN_NAMESPACE)
                        .addCDATA(value);
            }
        }

        StringWriter stringWriter = new StringWriter();
        XMLWriter xmlWriter = new XMLWriter(stringWriter, OutputFormat.createPrettyPrint());
        try {
            xmlWriter.write(document);
        } catch (IOException e) {
            // The checked IOException from the writer is rethrown unchecked, so callers need no
            // throws clause.
            throw new RuntimeException("Error on writing DMN XML", e);
        }

        return stringWriter.toString();
    }

    /**
     * Expects one decision with a decisionTable child; if the decision's id or name attribute or
     * the table element is missing, selectSingleNode returns null and the cast result causes a
     * NullPointerException.
     */
    public DecisionTableModel generateDecisionTableModel(String dmnXml) {
        Preconditions.checkNotNull(dmnXml, "dmnXml is null");

        DecisionTableModel decisionTableModel = metadata.create(DecisionTableModel.class);

        Document document = Dom4j.readDocument(dmnXml);

        // With several decisions, selectSingleNode returns only the first match, so any other
        // decisions are ignored.
        decisionTableModel.setDecisionId(((Attribute) createXPath("/dmn:definitions/dmn:decision/@id")
                .selectSingleNode(document)).getValue());
        decisionTableModel.setDecisionName(((Attribute) createXPath("/dmn:definitions/dmn:decision/@name")
                .selectSingleNode(document)).getValue());

        Element decisionTableElement = (Element) createXPath("/dmn:definitions/dmn:decision/dmn:decisionTable")
                .selectSingleNode(document);
        decisionTableModel.setTableId(decisionTableElement.attributeValue("id"));
        HitPolicy hitPolicy = HitPolicy.fromXmlValue(decisionTableElement.attributeValue("hitPolicy"));
        decisionTableModel.setHitPolicy(hitPolicy);
        String aggregationAttr = decisionTableElement.attributeValue("aggregation");
        // A missing or empty aggregation leaves it unset; an unknown name makes valueOf throw
        // IllegalArgumentException.
        if (!Strings.isNullOrEmpty(aggregationAttr)) {
            HitPolicyAggregation aggregation = HitPolicyAggregation.valueOf(aggregationAttr);
            decisionTableModel.setAggregation(aggregation);
        }

        // The relative path selects only direct input children of the decision table, in document
        // order.
        XPath xPath = createXPath("./dmn:input");
        List<Node> inputNodeList = xPath.selectNodes(decisionTableElement);
        for (Node inputNode : inputNodeList) {
            InputDefinition inputDefinition = metadata.create(InputDefinition.class);
            inputDefinition.setLabel(((Element) inputNode).attributeValue("label"));

            // A missing inputExpression or text child causes a NullPointerException on the
            // following lines.
            Element inputExpressionNode = ((Element) inputNode).element("inputExpression");
            inputDefinition.setDefinitionId(inputExpressionNode.attributeValue("id"));
            inputDefinition.setType(inputExpressionNode.attributeValue("typeRef"));
            inputDefinition.setExpression(inputExpressionNode.element("text").getText());

            decisionTableModel.getInputDefinitions().add(inputDefinition);
        }

        xPath = createXPath("./dmn:output");
        List<Node> outputNodeList = xPath.selectNodes(decisionTableElement);
        for (Node outputNode : outputNodeList) {
            OutputDefinition outputDefinition = metadata.create(OutputDefinition.class);
            outputDefinition.setLabel(((Element) outputNode).attributeValue("label"));
            outputDefinition.setDefinitionId(((Element) outputNode).attributeValue("id"));
            outputDefinition.setType(((Element) outputNode).attributeValue("typeRef"));
            outputDefinition.setExpression(((Element) outputNode).attributeValue("name"));

            Node outputValuesNode = createXPath("./dmn:outputValues/dmn:text").selectSingleNode(outputNode);
            if (outputValuesNode != null) {
                // Reverses the writer's format: the text "A", "B" is split on commas, trimmed and
                // stripped of one leading and one trailing quote, giving A and B.
                List<String> outputValues = Arrays.stream(outputValuesNode.getText().split(","))
                        .map(s -> s.trim().replaceAll("^\"|\"$", ""))
                        .collect(Collectors.toList());
                outputDefinition.setOutputValues(outputValues);
            }

            decisionTableModel.getOutputDefinitions().add(outputDefinition);
        }

        xPath = createXPath("./dmn:rule");
        List<Node> ruleNodeList = xPath.selectNodes(decisionTableElement);

        for (Node ruleNode : ruleNodeList) {
            Rule rule = metadata.create(Rule.class);

            // Entries keep document order, which the writer later relies on to pair each output
            // entry with its output definition by position.
            List<Node> inputEntryNodeList = createXPath("./dmn:inputEntry").selectNodes(ruleNode);
            for (Node inputEntryNode : inputEntryNodeList) {
                InputEntry inputEntry = metadata.create(InputEntry.class);
                inputEntry.setId(((Element) inputEntryNode).attributeValue("id"));
                inputEntry.setText(((Element) inputEntryNode).element("text").getText());
                rule.getInputEntries().add(inputEntry);
            }

            List<Node> outputEntryNodeList = createXPath("./dmn:outputEntry").selectNodes(ruleNode);
            for (Node outputEntryNode : outputEntryNodeList) {
                OutputEntry outputEntry = metadata.create(OutputEntry.class);
                outputEntry.setId(((Element) outputEntryNode).attributeValue("id"));
                // The text is stored as read, so a string output written as "approved" comes back
                // with its quotes, and writing it again leaves it unchanged.
                outputEntry.setText(((Element) outputEntryNode).element("text").getText());
                rule.getOutputEntries().add(outputEntry);
            }

            decisionTableModel.getRules().add(rule);
        }

        return decisionTableModel;
    }

    /**
     * Builds a new XPath object on every call, with the dmn prefix bound to the DMN namespace so
     * that the prefixed queries resolve.
     */
    protected XPath createXPath(String expression) {
        Preconditions.checkNotNull(expression, "expression is null");

        XPath xPath = DocumentHelper.createXPath(expression);
        Map<String, String> namespaces = new HashMap<>();
        namespaces.put("dmn", DmnXmlParser.DMN_NAMESPACE);
        xPath.setNamespaceURIs(namespaces);
        return xPath;
    }
}
