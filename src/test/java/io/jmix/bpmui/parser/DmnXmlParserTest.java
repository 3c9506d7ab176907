/*
 * Checks that DmnXmlParser turns a DMN decision table into a DecisionTableModel, and that the XML
 * regenerated from that model still deploys and evaluates in the Flowable DMN engine. A fixed
 * three-rule table with the FIRST hit policy is parsed and checked field by field. It is then
 * written back with generateDmnXml, deployed, and run through DmnDecisionService for three input
 * pairs. A second test passes truncated XML and expects a runtime exception.
 */
package io.jmix.bpmui.parser;

import io.jmix.bpm.BpmConfiguration;
import io.jmix.bpmui.BpmUiConfiguration;
import io.jmix.bpmui.model.dmn.DecisionTableModel;
import io.jmix.bpmui.model.dmn.HitPolicy;
import org.flowable.dmn.api.DmnDecisionService;
import org.flowable.dmn.api.DmnRepositoryService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

@SpringJUnitConfig({BpmConfiguration.class, BpmUiConfiguration.class})
class DmnXmlParserTest {

    // "&lt;" is the XML escape for "<", so the first entry text reads "< 100"; a "-" entry matches
    // any value. With FIRST, rule order decides which of several matching rules wins.
    static final String DMN = "<definitions xmlns=\"http://www.omg.org/spec/DMN/20151101\" id=\"d\" name=\"Risk\""
            + " namespace=\"http://www.flowable.org/dmn\"><decision id=\"risk\" name=\"Risk\">"
            + "<decisionTable id=\"t\" hitPolicy=\"FIRST\">"
            + "<input label=\"Amount\"><inputExpression id=\"in1\" typeRef=\"number\"><text>amount</text></inputExpression></input>"
            + "<input label=\"Category\"><inputExpression id=\"in2\" typeRef=\"string\"><text>category</text></inputExpression></input>"
            + "<output id=\"out1\" label=\"Level\" name=\"level\" typeRef=\"string\"/>"
            + rule("r1", "&lt; 100", "== \"A\"", "\"low\"")
            + rule("r2", "&lt; 100", "-", "\"medium\"")
            + rule("r3", "-", "-", "\"high\"")
            + "</decisionTable></decision></definitions>";

    // Builds one rule with two input entries and one output entry. Entry ids get the suffixes a, b
    // and o, so "r1" yields "r1a", "r1b" and "r1o", and ids stay unique across rules.
    static String rule(String id, String in1, String in2, String out) {
        return "<rule><inputEntry id=\"" + id + "a\"><text>" + in1 + "</text></inputEntry>"
                + "<inputEntry id=\"" + id + "b\"><text>" + in2 + "</text></inputEntry>"
                + "<outputEntry id=\"" + id + "o\"><text>" + out + "</text></outputEntry></rule>";
    }

    @Autowired
    DmnXmlParser parser;
    @Autowired
    DmnRepositoryService dmnRepositoryService;
    @Autowired
    DmnDecisionService dmnDecisionService;

    @Test
    void parsesTableAndRegeneratedXmlDeploysAndEvaluates() {
        DecisionTableModel model = parser.generateDecisionTableModel(DMN);
        assertEquals("risk", model.getDecisionId());
        assertEquals(HitPolicy.FIRST, model.getHitPolicy());
        assertEquals(2, model.getInputDefinitions().size());
        assertEquals("category", model.getInputDefinitions().get(1).getExpression());
        assertEquals("level", model.getOutputDefinitions().get(0).getExpression());
        assertEquals(3, model.getRules().size());
        // Rule index 1 is r2, and input index 1 is its Category entry "-".
        assertEquals("-", model.getRules().get(1).getInputEntries().get(1).getText());
        assertEquals("\"medium\"", model.getRules().get(1).getOutputEntries().get(0).getText());

        // The regenerated XML is deployed, not the DMN constant, so the evaluations below test the
        // round trip.
        dmnRepositoryService.createDeployment().addString("risk.dmn", parser.generateDmnXml(model)).deploy();
        // (50, "A") meets both r1 entries and gives low. (50, "B") fails r1's category test and
        // falls to r2, giving medium. (500, "A") fails the amount test of r1 and r2, so only r3
        // matches and gives high.
        assertEquals("low", evaluate(50, "A"));
        assertEquals("medium", evaluate(50, "B"));
        assertEquals("high", evaluate(500, "A"));
    }

    // Runs the latest deployment with decision key "risk"; the single result maps output names to
    // values, and "level" is the output's name.
    Object evaluate(int amount, String category) {
        Map<String, Object> result = dmnDecisionService.createExecuteDecisionBuilder().decisionKey("risk")
                .variable("amount", amount).variable("category", category).executeWithSingleResult();
        return result.get("level");
    }

    @Test
    void malformedXmlFails() {
        // The element is never closed, so parsing must fail.
        assertThrows(RuntimeException.class, () -> parser.generateDecisionTableModel("<definitions><decision"));
    }
}
