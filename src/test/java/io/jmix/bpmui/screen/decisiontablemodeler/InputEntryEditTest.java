/*
 * Tests InputEntryEdit, which turns an operator and a value into a DMN input entry expression for
 * a given column type, and splits an existing expression back into those two fields. Each screen
 * gets setType and setExpression before show, is filled through operatorLookup and valueField, and
 * is confirmed with selectBtn, after which buildExpression returns the text. The last test deploys
 * a decision made from built expressions to check that the Flowable engine accepts and evaluates
 * them.
 */
package io.jmix.bpmui.screen.decisiontablemodeler;

import io.jmix.bpm.BpmConfiguration;
import io.jmix.bpmui.BpmUiConfiguration;
import io.jmix.bpmui.model.dmn.Operator;
import io.jmix.bpmui.screen.decisiontablemodeler.inputentry.InputEntryEdit;
import io.jmix.ui.Notifications;
import io.jmix.ui.Screens;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.Field;
import io.jmix.ui.component.impl.ButtonImpl;
import io.jmix.ui.screen.FrameOwner;
import io.jmix.ui.screen.Screen;
import org.flowable.dmn.api.DmnDecisionService;
import org.flowable.dmn.api.DmnRepositoryService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

@SpringJUnitConfig({BpmConfiguration.class, BpmUiConfiguration.class})
class InputEntryEditTest {
    @Autowired
    Screens screens;
    @Autowired
    Notifications notifications;
    @Autowired
    DmnRepositoryService dmnRepositoryService;
    @Autowired
    DmnDecisionService dmnDecisionService;

    @Test
    void numberOffersAllOperators() {
        InputEntryEdit edit = open("number", null);
        assertEquals(List.of(Operator.values()), options(edit));
        // Numbers are written unquoted after the operator symbol and one space; the " 2.5 " case
        // shows that surrounding spaces are trimmed.
        assertEquals(">= 18", build(edit, Operator.GREATER_OR_EQUAL, "18"));
        assertEquals("< 2.5", build(edit, Operator.LESSER, " 2.5 "));
    }

    @Test
    void stringIsQuotedAndOffersEqualityOnly() {
        InputEntryEdit edit = open("string", null);
        // Strings offer only the two equality operators.
        assertEquals(List.of(Operator.EQUAL, Operator.NOT_EQUAL), options(edit));
        assertEquals("== \"gold\"", build(edit, Operator.EQUAL, "gold"));
        // A value typed with quotes is not quoted again: "silver" still gets one pair of quotes.
        assertEquals("!= \"silver\"", build(edit, Operator.NOT_EQUAL, "\"silver\""));
    }

    @Test
    void dateIsConvertedAndBooleanTakenAsTyped() {
        // A date value is wrapped in date:toDate('...'), the form the engine test below evaluates.
        assertEquals("<= date:toDate('2024-01-31')", build(open("date", null), Operator.LESSER_OR_EQUAL, "2024-01-31"));
        InputEntryEdit edit = open("boolean", null);
        assertEquals(List.of(Operator.EQUAL, Operator.NOT_EQUAL), options(edit));
        // Booleans keep equality only and are taken as typed, without quotes.
        assertEquals("== true", build(edit, Operator.EQUAL, "true"));
    }

    @Test
    void existingExpressionIsSplitIntoOperatorAndValue() {
        assertEntry(open("number", ">= 18"), Operator.GREATER_OR_EQUAL, "18");
        assertEntry(open("string", "!= \"gold\""), Operator.NOT_EQUAL, "gold");
        assertEntry(open("date", "> date:toDate('2024-01-31')"), Operator.GREATER, "2024-01-31");
        // Text with no known operator leaves the operator empty and keeps the whole text as the
        // value.
        assertEntry(open("number", "18"), null, "18");
        // An opened expression rebuilds unchanged when nothing is edited.
        assertEquals(">= 18", open("number", ">= 18").buildExpression());
    }

    @Test
    void selectWithoutValueIsRefusedAndCancelDiscards() {
        InputEntryEdit edit = open("number", null);
        List<FrameOwner> closes = new ArrayList<>();
        // The listener records the screen on a commit close and null on any other close, so a
        // single null means the screen closed once and not by commit.
        edit.addAfterCloseListener(e -> closes.add(e.getCloseAction() == FrameOwner.WINDOW_COMMIT_AND_CLOSE_ACTION ? edit : null));
        this.<Field<Operator>>component(edit, "operatorLookup").setValue(Operator.EQUAL);
        click(edit, "selectBtn");
        assertTrue(screens.getOpenScreens().contains(edit));
        // A missing value keeps the dialog open and shows the message as the newest notification.
        assertEquals("Value is required", notifications.getShown().get(notifications.getShown().size() - 1).getDescription());
        click(edit, "closeBtn");
        assertFalse(screens.getOpenScreens().contains(edit));
        assertEquals(java.util.Collections.singletonList(null), closes);
    }

    @Test
    void builtExpressionsEvaluateInTheEngine() {
        String level = build(open("string", null), Operator.EQUAL, "gold");
        String since = build(open("date", null), Operator.LESSER, "2024-01-31");
        // nanoTime gives a decision key not used by other deployments in the engine.
        String key = "entries" + System.nanoTime();
        // Under the FIRST hit policy, the first rule fires only when level equals "gold" and since
        // is before 2024-01-31. The second rule has "-" in both inputs, matches anything and
        // answers "no".
        dmnRepositoryService.createDeployment().addString(key + ".dmn", "<definitions xmlns=\"http://www.omg.org/spec/DMN/20151101\""
                + " namespace=\"http://www.flowable.org/dmn\" name=\"E\"><decision id=\"" + key + "\" name=\"E\">"
                + "<decisionTable id=\"t\" hitPolicy=\"FIRST\">"
                + "<input label=\"Level\"><inputExpression id=\"l\" typeRef=\"string\"><text>level</text></inputExpression></input>"
                + "<input label=\"Since\"><inputExpression id=\"s\" typeRef=\"date\"><text>since</text></inputExpression></input>"
                + "<output id=\"o\" label=\"Ok\" name=\"ok\" typeRef=\"string\"/>"
                + "<rule><inputEntry id=\"a\"><text><![CDATA[" + level + "]]></text></inputEntry><inputEntry id=\"b\"><text><![CDATA["
                + since + "]]></text></inputEntry><outputEntry id=\"c\"><text>\"yes\"</text></outputEntry></rule>"
                + "<rule><inputEntry id=\"d\"><text>-</text></inputEntry><inputEntry id=\"e\"><text>-</text></inputEntry>"
                + "<outputEntry id=\"f\"><text>\"no\"</text></outputEntry></rule></decisionTable></decision></definitions>").deploy();
        // 2023-05-01 is before the bound and the level is gold, so the result is "yes"; a later
        // date or another level falls through to the catch-all "no".
        assertEquals("yes", evaluate(key, "gold", "2023-05-01"));
        assertEquals("no", evaluate(key, "gold", "2024-06-01"));
        assertEquals("no", evaluate(key, "silver", "2023-05-01"));
    }

    // since is passed as a java.sql.Date parsed from ISO date text, so the date input receives a
    // Date value.
    private Object evaluate(String key, String level, String since) {
        return dmnDecisionService.createExecuteDecisionBuilder().decisionKey(key).variable("level", level)
                .variable("since", java.sql.Date.valueOf(since)).executeWithSingleResult().get("ok");
    }

    private void assertEntry(InputEntryEdit edit, Operator operator, String value) {
        assertEquals(operator, this.<Field<Operator>>component(edit, "operatorLookup").getValue());
        assertEquals(value, this.<Field<String>>component(edit, "valueField").getValue());
    }

    private String build(InputEntryEdit edit, Operator operator, String value) {
        this.<Field<Operator>>component(edit, "operatorLookup").setValue(operator);
        this.<Field<String>>component(edit, "valueField").setValue(value);
        click(edit, "selectBtn");
        // selectBtn closes the dialog only for a valid entry, and the expression is read after
        // that.
        assertFalse(screens.getOpenScreens().contains(edit));
        return edit.buildExpression();
    }

    private InputEntryEdit open(String type, String expression) {
        // Created by class rather than by id; the type decides which operators are offered, and
        // the expression decides the initial field values.
        InputEntryEdit edit = screens.create(InputEntryEdit.class);
        edit.setType(type);
        edit.setExpression(expression);
        edit.show();
        return edit;
    }

    private List<Operator> options(InputEntryEdit edit) {
        // Collects the operators the combo box offers, in the order it offers them.
        return this.<ComboBox<Operator>>component(edit, "operatorLookup").getOptions().getOptions().collect(java.util.stream.Collectors.toList());
    }

    private void click(Screen screen, String buttonId) {
        this.<ButtonImpl>component(screen, buttonId).click();
    }

    @SuppressWarnings("unchecked")
    private <T> T component(Screen screen, String id) {
        return (T) screen.getWindow().getComponent(id);
    }
}
