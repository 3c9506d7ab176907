/*
 * Exercises the decision table modeler screen end to end: building a table in the grid, reading
 * back the generated DMN XML, deploying to the Flowable DMN engine and evaluating the result,
 * saving and reopening drafts as ContentStorage rows, uploading and downloading XML, and the
 * guards on close, cancel and a missing decision id. Tests fetch the grid and its column list
 * again after a column is added or removed. Header cells are containers of buttons picked by
 * position. Input cells are containers whose first component is the text field.
 */
package io.jmix.bpmui.screen.decisiontablemodeler;

import io.jmix.bpm.BpmConfiguration;
import io.jmix.bpm.entity.ContentStorage;
import io.jmix.bpmui.BpmUiConfiguration;
import io.jmix.bpmui.model.dmn.HitPolicy;
import io.jmix.bpmui.model.dmn.HitPolicyAggregation;
import io.jmix.bpmui.model.dmn.Operator;
import io.jmix.bpmui.model.dmn.Rule;
import io.jmix.bpmui.screen.contentstorage.ContentStorageBrowse;
import io.jmix.bpmui.screen.contentstorage.ContentStorageEdit;
import io.jmix.bpmui.screen.decisiontablemodeler.hitpolicy.HitPolicySelectScreen;
import io.jmix.bpmui.screen.decisiontablemodeler.inputdefinition.InputDefinitionEdit;
import io.jmix.bpmui.screen.decisiontablemodeler.inputentry.InputEntryEdit;
import io.jmix.bpmui.screen.decisiontablemodeler.outputdefinition.OutputDefinitionEdit;
import io.jmix.core.DataManager;
import io.jmix.core.security.CurrentAuthentication;
import io.jmix.core.security.UserRepository;
import io.jmix.ui.Dialogs;
import io.jmix.ui.Notifications;
import io.jmix.ui.Screens;
import io.jmix.ui.component.ComponentContainer;
import io.jmix.ui.component.DataGrid;
import io.jmix.ui.component.Field;
import io.jmix.ui.component.TabSheet;
import io.jmix.ui.component.TextField;
import io.jmix.ui.component.impl.ButtonImpl;
import io.jmix.ui.component.impl.FileUploadFieldImpl;
import io.jmix.ui.download.Downloader;
import io.jmix.ui.screen.Screen;
import org.flowable.dmn.api.DmnDecisionService;
import org.flowable.dmn.api.DmnRepositoryService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

@SpringJUnitConfig({BpmConfiguration.class, BpmUiConfiguration.class})
class DecisionTableModelerScreenTest {
    @Autowired
    Screens screens;
    @Autowired
    Dialogs dialogs;
    @Autowired
    Notifications notifications;
    @Autowired
    DataManager dataManager;
    @Autowired
    Downloader downloader;
    @Autowired
    DmnRepositoryService dmnRepositoryService;
    @Autowired
    DmnDecisionService dmnDecisionService;
    @Autowired
    UserRepository userRepository;
    @Autowired
    CurrentAuthentication currentAuthentication;

    // Builds a DMN definition with one number input age and one string output category under the
    // UNIQUE hit policy, plus two rules: >= 18 gives "adult" and < 18 gives "minor". The key
    // becomes the decision id, so each test can deploy under its own key. The comparison signs are
    // escaped as &gt; and &lt; because they sit inside XML text.
    static String dmn(String key) {
        return "<definitions xmlns=\"http://www.omg.org/spec/DMN/20151101\" namespace=\"http://www.flowable.org/dmn\" name=\"Age\">"
                + "<decision id=\"" + key + "\" name=\"Age\"><decisionTable id=\"t\" hitPolicy=\"UNIQUE\">"
                + "<input label=\"Age\"><inputExpression id=\"age\" typeRef=\"number\"><text>age</text></inputExpression></input>"
                + "<output id=\"category\" label=\"Category\" name=\"category\" typeRef=\"string\"/>"
                + "<rule><inputEntry id=\"i1\"><text>&gt;= 18</text></inputEntry><outputEntry id=\"o1\"><text>\"adult\"</text></outputEntry></rule>"
                + "<rule><inputEntry id=\"i2\"><text>&lt; 18</text></inputEntry><outputEntry id=\"o2\"><text>\"minor\"</text></outputEntry></rule>"
                + "</decisionTable></decision></definitions>";
    }

    @Test
    void newTable() {
        // Without XML the modeler starts a blank table; the counts below show it has three columns
        // (hitPolicy, one input, one output) and one rule.
        DecisionTableModelerScreen modeler = open(null);
        this.<Field<String>>component(modeler, "decisionIdField").setValue("adults");
        this.<Field<String>>component(modeler, "decisionNameField").setValue("Adults");
        List<String> columns = grid(modeler).getColumns();
        // Button 2 of the first input header adds an input column after it, which gives four
        // columns; the list is read again because it has changed.
        header(modeler, columns.get(1), 2).click();
        columns = grid(modeler).getColumns();
        assertEquals(4, columns.size());

        editColumn(modeler, columns.get(1), "Age", "age", "number");
        editColumn(modeler, columns.get(2), "Level", "level", "string");
        // Column 3 is the output, so its header link opens OutputDefinitionEdit rather than
        // InputDefinitionEdit.
        header(modeler, columns.get(3), 0).click();
        OutputDefinitionEdit outputEdit = last();
        fill(outputEdit, "Category", "category", "string");
        // Output values are typed comma-separated; the XML check below expects them written as
        // "adult","minor".
        this.<Field<String>>component(outputEdit, "outputValuesField").setValue("adult, minor");
        click(outputEdit, "commitAndCloseBtn");
        assertEquals("Category", header(modeler, columns.get(3), 0).getCaption());

        click(modeler, "addRuleBtn");
        click(modeler, "addRuleBtn");
        DataGrid<Rule> grid = grid(modeler);
        List<Rule> rules = grid.getItems().getItems();
        assertEquals(3, rules.size());
        // The hitPolicy column shows each rule's 1-based number, so the third rule reads "3".
        assertEquals("3", grid.getCellValue(rules.get(2), "hitPolicy"));

        // An input cell is a container: component 0 is the text field (see inputCell) and
        // component 1 is the button that opens InputEntryEdit.
        ComponentContainer ageCell = (ComponentContainer) grid.getCellValue(rules.get(0), columns.get(1));
        ((ButtonImpl) new ArrayList<>(ageCell.getComponents()).get(1)).click();
        InputEntryEdit entryEdit = last();
        this.<Field<Operator>>component(entryEdit, "operatorLookup").setValue(Operator.GREATER_OR_EQUAL);
        this.<Field<String>>component(entryEdit, "valueField").setValue("18");
        // Choosing GREATER_OR_EQUAL with 18 writes ">= 18" back into the cell, which the assertion
        // below reads.
        click(entryEdit, "selectBtn");
        // Cells can also be typed into directly; the string column gets a quoted literal.
        inputCell(grid, rules.get(1), columns.get(1)).setValue("< 18");
        inputCell(grid, rules.get(0), columns.get(2)).setValue("== \"gold\"");
        ((TextField<String>) grid.getCellValue(rules.get(0), columns.get(3))).setValue("adult");
        assertEquals(">= 18", inputCell(grid, rules.get(0), columns.get(1)).getValue());

        // The hitPolicy header is a single button whose caption abbreviates the policy: U for
        // UNIQUE, and C# once COLLECT with COUNT has been selected below.
        ButtonImpl hitPolicyLink = (ButtonImpl) grid.getDefaultHeaderRow().getCell("hitPolicy").getComponent();
        assertEquals("U", hitPolicyLink.getCaption());
        hitPolicyLink.click();
        HitPolicySelectScreen hitPolicySelect = last();
        this.<Field<HitPolicy>>component(hitPolicySelect, "hitPolicyLookup").setValue(HitPolicy.COLLECT);
        this.<Field<HitPolicyAggregation>>component(hitPolicySelect, "aggregationLookup").setValue(HitPolicyAggregation.COUNT);
        click(hitPolicySelect, "selectBtn");
        assertEquals("C#", hitPolicyLink.getCaption());

        // The XML is read after selecting xmlTab, the same path a user takes.
        this.<TabSheet>component(modeler, "tabsheet").setSelectedTab("xmlTab");
        String xml = this.<Field<String>>component(modeler, "xmlEditor").getValue();
        // Input texts and entries are expected inside CDATA sections, so values containing < or
        // quotes appear without escaping.
        for (String part : List.of("<decision id=\"adults\" name=\"Adults\">", "hitPolicy=\"COLLECT\"", "aggregation=\"COUNT\"",
                "<input label=\"Age\">", "typeRef=\"number\"", "<![CDATA[age]]>", "<![CDATA[>= 18]]>", "<![CDATA[< 18]]>",
                "<![CDATA[== \"gold\"]]>", "name=\"category\"", "\"adult\",\"minor\"", "<![CDATA[\"adult\"]]>")) {
            assertTrue(xml.contains(part), part);
        }
        // Splitting on "<rule>" gives one more piece than there are matches; for example,
        // a<rule>b<rule>c gives 3 pieces for 2 rules. That makes three here: the starting rule
        // plus the two added.
        assertEquals(3, xml.split("<rule>").length - 1);
    }

    @Test
    void deployNewThenNewVersion() {
        // A random 8-character suffix keeps this key apart from other deployments in the engine,
        // so the version check below can expect 2.
        String key = "age" + UUID.randomUUID().toString().substring(0, 8);
        DecisionTableModelerScreen modeler = open(dmn(key));
        click(modeler, "deployBtn");
        Dialogs.OptionDialog dialog = lastDialog();
        // The first deploy of a key asks to deploy a new table, and the HTML message shows the key
        // in bold.
        assertEquals("Deploy the new decision table <b>" + key + "</b>?", dialog.getMessage());
        dialog.pick("yes");
        assertEquals("Decision table deployed", notifications.getShown().get(notifications.getShown().size() - 1).getCaption());
        // Evaluating age 20 right after deploying shows that the engine took the definition, since
        // the >= 18 rule answers "adult".
        assertEquals("adult", evaluate(key, 20));

        DataGrid<Rule> grid = grid(modeler);
        ((TextField<String>) grid.getCellValue(grid.getItems().getItems().get(0), "category")).setValue("grown-up");
        // After the first rule's output is edited, deploying the same key asks instead to confirm
        // an already deployed table.
        click(modeler, "deployBtn");
        dialog = lastDialog();
        assertTrue(dialog.getMessage().startsWith("A decision table <b>" + key + "</b> is deployed already"));
        dialog.pick("yes");
        // Confirming creates version 2 of the decision; evaluation by key uses the latest version,
        // so age 20 gives the edited output and age 10 still hits the unchanged < 18 rule.
        assertEquals(2, dmnRepositoryService.createDecisionQuery().decisionKey(key).latestVersion().singleResult().getVersion());
        assertEquals("grown-up", evaluate(key, 20));
        assertEquals("minor", evaluate(key, 10));

        // After the deploy the screen closes at once, with no dialog to answer.
        click(modeler, "closeBtn");
        assertFalse(screens.getOpenScreens().contains(modeler));
    }

    @Test
    void saveDraftOverwriteAndReopen() {
        // The draft's author is checked later, so a named user is registered and made current
        // before saving.
        userRepository.addUsers("drafter");
        currentAuthentication.setUser(userRepository.loadUserByUsername("drafter"));
        String key = "draft" + UUID.randomUUID().toString().substring(0, 8);
        DecisionTableModelerScreen modeler = open(dmn(key));
        // The first save of a draft opens ContentStorageEdit so it can be named; the second save
        // asks to overwrite it instead.
        click(modeler, "saveDraftBtn");
        ContentStorageEdit editor = last();
        this.<Field<String>>component(editor, "nameField").setValue(key);
        click(editor, "commitAndCloseBtn");

        DataGrid<Rule> grid = grid(modeler);
        ((TextField<String>) grid.getCellValue(grid.getItems().getItems().get(0), "category")).setValue("grown-up");
        click(modeler, "saveDraftBtn");
        Dialogs.OptionDialog dialog = lastDialog();
        assertEquals("Overwrite the draft <b>" + key + "</b>?", dialog.getMessage());
        dialog.pick("yes");
        click(modeler, "closeBtn");
        assertFalse(screens.getOpenScreens().contains(modeler));

        // A note with the same name but another type gives the draft browser's type filter
        // something to leave out.
        ContentStorage other = new ContentStorage();
        other.setId(UUID.randomUUID());
        other.setName(key);
        other.setType("note");
        dataManager.save(other);
        DecisionTableModelerScreen reopened = open(null);
        click(reopened, "openDraftBtn");
        ContentStorageBrowse browse = last();
        // openDraftBtn opens the content storage browser with a drafts caption, limited to the
        // decision-table-draft type.
        assertEquals("Decision table drafts", browse.getWindow().getCaption());
        List<ContentStorage> drafts = browse.getLookupComponent().getItems().getItems();
        assertTrue(drafts.stream().allMatch(d -> d.getType().equals("decision-table-draft")));
        ContentStorage draft = drafts.stream().filter(d -> d.getName().equals(key)).findFirst().orElseThrow();
        // The author was recorded at save time from the user set at the start.
        assertEquals("drafter", draft.getAuthor());
        browse.getLookupComponent().setSelected(draft);
        click(browse, "selectBtn");

        assertEquals(key, this.<Field<String>>component(reopened, "decisionIdField").getValue());
        grid = grid(reopened);
        // Column ids come from the loaded DMN: the input expression id age and the output id
        // category.
        assertEquals(List.of("hitPolicy", "age", "category"), grid.getColumns());
        // The overwritten draft holds the edited output, shown with quotes around the string.
        assertEquals("\"grown-up\"", ((TextField<String>) grid.getCellValue(grid.getItems().getItems().get(0), "category")).getValue());
        assertEquals("< 18", inputCell(grid, grid.getItems().getItems().get(1), "age").getValue());
        // Both rows are removed so that the draft and the note do not stay in the store used by
        // other tests.
        dataManager.remove(draft);
        dataManager.remove(other);
    }

    @Test
    void uploadDownloadAndCloseWithUnsavedChanges() {
        String key = "upload" + UUID.randomUUID().toString().substring(0, 8);
        DecisionTableModelerScreen modeler = open(null);
        // Uploading the XML bytes loads them into the modeler, and the decision id field then
        // holds the key.
        this.<FileUploadFieldImpl>component(modeler, "uploadDmnXmlBtn").upload(dmn(key).getBytes(StandardCharsets.UTF_8));
        assertEquals(key, this.<Field<String>>component(modeler, "decisionIdField").getValue());

        click(modeler, "downloadDmnXmlBtn");
        // Downloader records each download under its file name, which is the decision id plus
        // .dmn.xml.
        String downloaded = new String(downloader.getDownloaded().get(key + ".dmn.xml"), StandardCharsets.UTF_8);
        assertTrue(downloaded.contains("<decision id=\"" + key + "\""));
        assertTrue(downloaded.contains("<decisionTable id=\"t\""));
        assertTrue(downloaded.contains("<![CDATA[>= 18]]>"));

        DataGrid<Rule> grid = grid(modeler);
        // Editing a cell leaves unsaved changes, so the close below asks first.
        inputCell(grid, grid.getItems().getItems().get(0), "age").setValue(">= 21");
        click(modeler, "closeBtn");
        Dialogs.OptionDialog dialog = lastDialog();
        assertEquals("Unsaved changes", dialog.getCaption());
        assertTrue(screens.getOpenScreens().contains(modeler));
        // cancel keeps the modeler open with its edits; the second close picks closeApplication,
        // which closes the modeler.
        dialog.pick("cancel");
        assertTrue(screens.getOpenScreens().contains(modeler));
        click(modeler, "closeBtn");
        lastDialog().pick("closeApplication");
        assertFalse(screens.getOpenScreens().contains(modeler));
    }

    @Test
    void removeColumnAndMoveRuleKeepCellsAligned() {
        DecisionTableModelerScreen modeler = open(dmn("move"));
        // Button 2 on the age header adds an input column after it, so the columns become
        // hitPolicy, age, the new column, category.
        header(modeler, "age", 2).click();
        List<String> columns = grid(modeler).getColumns();
        DataGrid<Rule> grid = grid(modeler);
        // The new column's cell in the second rule gets a value, so the move below can be checked
        // cell by cell.
        inputCell(grid, grid.getItems().getItems().get(1), columns.get(2)).setValue("== 1");
        // Button 1 removes the age column; the remaining cells must stay under their own columns.
        header(modeler, "age", 1).click();
        grid = grid(modeler);
        assertEquals(List.of("hitPolicy", columns.get(2), "category"), grid.getColumns());
        // With only one input column left, its remove button is disabled.
        assertFalse(header(modeler, columns.get(2), 1).isEnabled());

        Rule second = grid.getItems().getItems().get(1);
        grid.setSelected(second);
        // Moving the second rule up makes it first: its number becomes 1 and its input and output
        // cells move with it.
        click(modeler, "moveRuleUpBtn");
        assertEquals("1", grid.getCellValue(second, "hitPolicy"));
        assertEquals("== 1", inputCell(grid, second, columns.get(2)).getValue());
        assertEquals("\"minor\"", ((TextField<String>) grid.getCellValue(second, "category")).getValue());
    }

    @Test
    void ruleActionsWaitForASelectedRule() {
        DecisionTableModelerScreen modeler = open(dmn("pick"));
        DataGrid<Rule> grid = grid(modeler);
        // removeRule, moveUp and moveDown stay disabled until a rule is selected.
        for (String action : List.of("removeRule", "moveUp", "moveDown")) {
            assertFalse(grid.getAction(action).isEnabled(), action);
        }
        grid.setSelected(grid.getItems().getItems().get(1));
        assertTrue(grid.getAction("moveUp").isEnabled());
    }

    @Test
    void cancelledColumnEditLeavesTheTableAsItWas() {
        DecisionTableModelerScreen modeler = open(dmn("cancel"));
        header(modeler, "age", 0).click();
        // The label is changed in InputDefinitionEdit and then discarded with closeBtn rather than
        // commitAndCloseBtn.
        this.<Field<String>>component(last(), "labelField").setValue("Years");
        click(last(), "closeBtn");
        assertEquals("Age", header(modeler, "age", 0).getCaption());
        // Nothing was changed, so the modeler closes without an unsaved-changes dialog.
        click(modeler, "closeBtn");
        assertFalse(screens.getOpenScreens().contains(modeler));
    }

    @Test
    void emptyDecisionIdIsRefusedBeforeDeployAndSave() {
        DecisionTableModelerScreen modeler = open(null);
        this.<Field<String>>component(modeler, "decisionNameField").setValue("No id");
        // The decision, dialog and ContentStorage counts are taken before each action, so the test
        // only asserts that nothing was added, whatever other tests have left behind.
        long decisions = dmnRepositoryService.createDecisionQuery().count();
        int dialogsOpen = dialogs.getOpenDialogs().size();
        click(modeler, "deployBtn");
        assertEquals("Decision id is required", notifications.getShown().get(notifications.getShown().size() - 1).getDescription());
        // Deploy is refused before its confirmation dialog opens and before anything reaches the
        // engine.
        assertEquals(dialogsOpen, dialogs.getOpenDialogs().size());
        assertEquals(decisions, dmnRepositoryService.createDecisionQuery().count());

        int drafts = dataManager.load(ContentStorage.class).query("select s from bpm_ContentStorage s").list().size();
        click(modeler, "saveDraftBtn");
        // Saving a draft is refused before ContentStorageEdit opens, so the modeler is still the
        // newest screen.
        assertSame(modeler, last());
        assertEquals("Decision id is required", notifications.getShown().get(notifications.getShown().size() - 1).getDescription());
        assertEquals(drafts, dataManager.load(ContentStorage.class).query("select s from bpm_ContentStorage s").list().size());
    }

    private Object evaluate(String key, int age) {
        // Runs the latest deployed version of the key with the single variable age and returns the
        // category output of the one result.
        return dmnDecisionService.createExecuteDecisionBuilder().decisionKey(key).variable("age", age)
                .executeWithSingleResult().get("category");
    }

    private DecisionTableModelerScreen open(String dmnXml) {
        DecisionTableModelerScreen modeler = screens.create("bpm_DecisionTableModelerScreen");
        // setDmnXml is called before show; passing null leaves the blank table.
        if (dmnXml != null) {
            modeler.setDmnXml(dmnXml);
        }
        modeler.show();
        return modeler;
    }

    private void editColumn(DecisionTableModelerScreen modeler, String columnId, String label, String expression, String type) {
        header(modeler, columnId, 0).click();
        InputDefinitionEdit editor = last();
        fill(editor, label, expression, type);
        click(editor, "commitAndCloseBtn");
        assertEquals(label, header(modeler, columnId, 0).getCaption());
    }

    private void fill(Screen editor, String label, String expression, String type) {
        this.<Field<String>>component(editor, "labelField").setValue(label);
        this.<Field<String>>component(editor, "expressionField").setValue(expression);
        this.<Field<String>>component(editor, "typeField").setValue(type);
    }

    /** The header's link (0), remove (1) or add (2) button of a column. */
    private ButtonImpl header(DecisionTableModelerScreen modeler, String columnId, int index) {
        // Each header cell holds a container of buttons; the link at position 0 is wrapped in a
        // further container, so its first child is taken.
        ComponentContainer box = (ComponentContainer) grid(modeler).getDefaultHeaderRow().getCell(columnId).getComponent();
        Object part = new ArrayList<>(box.getComponents()).get(index);
        return (ButtonImpl) (index == 0 ? ((ComponentContainer) part).getComponents().iterator().next() : part);
    }

    @SuppressWarnings("unchecked")
    private TextField<String> inputCell(DataGrid<Rule> grid, Rule rule, String columnId) {
        // An input cell is a container whose first child is the expression text field; the button
        // next to it is skipped.
        return (TextField<String>) ((ComponentContainer) grid.getCellValue(rule, columnId)).getComponents().iterator().next();
    }

    @SuppressWarnings("unchecked")
    private DataGrid<Rule> grid(DecisionTableModelerScreen modeler) {
        // The grid is the first child of gridContainer and is looked up again on each call, so
        // callers get the current grid after column changes.
        return (DataGrid<Rule>) this.<ComponentContainer>component(modeler, "gridContainer").getComponents().iterator().next();
    }

    private Dialogs.OptionDialog lastDialog() {
        // The newest dialog is taken from the end of the open-dialog list.
        return dialogs.getOpenDialogs().get(dialogs.getOpenDialogs().size() - 1);
    }

    @SuppressWarnings("unchecked")
    private <S extends Screen> S last() {
        List<Screen> open = screens.getOpenScreens();
        // The generic return lets a caller assign the newest screen straight to its concrete type;
        // a screen of another type fails with a ClassCastException at that assignment.
        return (S) open.get(open.size() - 1);
    }

    private void click(Screen screen, String buttonId) {
        this.<ButtonImpl>component(screen, buttonId).click();
    }

    @SuppressWarnings("unchecked")
    private <T> T component(Screen screen, String id) {
        return (T) screen.getWindow().getComponent(id);
    }
}
