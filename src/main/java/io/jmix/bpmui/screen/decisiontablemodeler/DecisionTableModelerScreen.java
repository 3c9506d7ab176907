/*
 * Edits a DMN decision table as an in-memory model that is shown as a grid of rules, with one
 * column per input and per output definition. The model comes from an empty template, from DMN XML
 * passed in before showing, from an uploaded file or from a stored draft. Every one of these
 * passes through onNewDecisionTableModelAppeared, which merges the model into the data context,
 * rebuilds the grid and records a baseline XML. Deploying, saving a draft, downloading and the XML
 * tab all regenerate DMN XML from the model. Unsaved changes are found by comparing freshly
 * generated XML with that baseline.
 */
package io.jmix.bpmui.screen.decisiontablemodeler;

import io.jmix.bpm.entity.ContentStorage;
import io.jmix.bpm.entity.DmnDecisionData;
import io.jmix.bpm.util.FlowableEntitiesConverter;
import io.jmix.bpmui.model.dmn.ColumnDefinition;
import io.jmix.bpmui.model.dmn.DecisionTableModel;
import io.jmix.bpmui.model.dmn.HitPolicy;
import io.jmix.bpmui.model.dmn.InputDefinition;
import io.jmix.bpmui.model.dmn.InputEntry;
import io.jmix.bpmui.model.dmn.OutputDefinition;
import io.jmix.bpmui.model.dmn.OutputEntry;
import io.jmix.bpmui.model.dmn.Rule;
import io.jmix.bpmui.parser.DmnXmlParser;
import io.jmix.bpmui.screen.contentstorage.ContentStorageBrowse;
import io.jmix.bpmui.screen.contentstorage.ContentStorageEdit;
import io.jmix.bpmui.screen.decisiontablemodeler.hitpolicy.HitPolicySelectScreen;
import io.jmix.bpmui.screen.decisiontablemodeler.inputdefinition.InputDefinitionEdit;
import io.jmix.bpmui.screen.decisiontablemodeler.inputentry.InputEntryEdit;
import io.jmix.bpmui.screen.decisiontablemodeler.outputdefinition.OutputDefinitionEdit;
import io.jmix.bpmui.screen.modeler.properties.ModelerPropsPanelUiHelper;
import io.jmix.core.DataManager;
import io.jmix.core.Messages;
import io.jmix.core.usersubstitution.CurrentUserSubstitution;
import io.jmix.ui.Dialogs;
import io.jmix.ui.Notifications;
import io.jmix.ui.ScreenBuilders;
import io.jmix.ui.UiComponents;
import io.jmix.ui.action.Action;
import io.jmix.ui.action.BaseAction;
import io.jmix.ui.action.DialogAction;
import io.jmix.ui.action.ItemTrackingAction;
import io.jmix.ui.action.ListAction;
import io.jmix.ui.component.Button;
import io.jmix.ui.component.Component;
import io.jmix.ui.component.ContentMode;
import io.jmix.ui.component.DataGrid;
import io.jmix.ui.component.FileUploadField;
import io.jmix.ui.component.HBoxLayout;
import io.jmix.ui.component.HtmlAttributes;
import io.jmix.ui.component.Label;
import io.jmix.ui.component.LinkButton;
import io.jmix.ui.component.SingleFileUploadField;
import io.jmix.ui.component.SourceCodeEditor;
import io.jmix.ui.component.TabSheet;
import io.jmix.ui.component.TextField;
import io.jmix.ui.component.VBoxLayout;
import io.jmix.ui.component.ValidationErrors;
import io.jmix.ui.component.data.datagrid.ContainerDataGridItems;
import io.jmix.ui.download.ByteArrayDataProvider;
import io.jmix.ui.download.Downloader;
import io.jmix.ui.icon.Icons;
import io.jmix.ui.icon.JmixIcon;
import io.jmix.ui.model.CollectionPropertyContainer;
import io.jmix.ui.model.DataContext;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.ChangeTracker;
import io.jmix.ui.screen.ChangeTrackerCloseAction;
import io.jmix.ui.screen.CloseAction;
import io.jmix.ui.screen.MessageBundle;
import io.jmix.ui.screen.MultipleOpen;
import io.jmix.ui.screen.OpenMode;
import io.jmix.ui.screen.Screen;
import io.jmix.ui.screen.ScreenValidation;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.flowable.dmn.api.DmnRepositoryService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Screen for building, deploying and drafting a single decision table. Several copies can be open
 * at once, and it reports unsaved changes through ChangeTracker.
 */
@UiController("bpm_DecisionTableModelerScreen")
@UiDescriptor("decision-table-modeler-screen.xml")
@MultipleOpen
public class DecisionTableModelerScreen extends Screen implements ChangeTracker {

    private static final Logger log = LoggerFactory.getLogger(DecisionTableModelerScreen.class);

    @Autowired
    protected DmnRepositoryService dmnRepositoryService;
    @Autowired
    protected FlowableEntitiesConverter entitiesConverter;
    @Autowired
    protected DmnXmlParser dmnXmlParser;
    @Autowired
    protected Notifications notifications;
    @Autowired
    protected MessageBundle messageBundle;
    @Autowired
    protected ScreenBuilders screenBuilders;
    @Autowired
    protected DataContext dataContext;
    @Autowired
    protected UiComponents uiComponents;
    @Autowired
    protected Dialogs dialogs;
    @Autowired
    protected Messages messages;
    @Autowired
    protected ScreenValidation screenValidation;
    @Autowired
    protected ModelerPropsPanelUiHelper modelerPropsPanelUiHelper;
    @Autowired
    protected Downloader downloader;
    @Autowired
    protected CurrentUserSubstitution currentUserSubstitution;
    @Autowired
    protected ComponentRendererProvider componentRendererProvider;
    @Autowired
    protected VBoxLayout gridContainer;
    @Autowired
    protected CollectionPropertyContainer<Rule> rulesDc;
    @Autowired
    protected InstanceContainer<DecisionTableModel> decisionTableModelDc;
    @Autowired
    protected Button addRuleBtn;
    @Autowired
    protected Button removeRuleBtn;
    @Autowired
    protected Icons icons;
    @Autowired
    protected Button moveRuleDownBtn;
    @Autowired
    protected Button moveRuleUpBtn;
    @Autowired
    protected SourceCodeEditor xmlEditor;
    @Autowired
    protected FileUploadField uploadDmnXmlBtn;
    @Autowired
    protected DataManager dataManager;
    @Autowired
    private HtmlAttributes htmlAttributes;

    /**
     * Current rule grid. It is replaced whenever the set of columns changes, because its columns
     * are fixed when it is built.
     */
    protected DataGrid<Rule> grid;

    /**
     * Model being edited. After onNewDecisionTableModelAppeared this holds the instance returned
     * by the data context merge, not the instance that was parsed.
     */
    protected DecisionTableModel decisionTableModel;

    /**
     * Baseline XML used by hasUnsavedChanges. It is reset on load, after deploy and after each
     * draft save, and it must be non-null before the first comparison.
     */
    protected String initialDmnXml;

    /**
     * Draft last opened or saved from this screen. While it is set, Save draft overwrites this
     * record instead of creating a new one.
     */
    protected ContentStorage decisionTableDraft;

    /**
     * Must be called before the screen is shown to take effect. onBeforeShow then keeps this
     * parsed model instead of building the empty template.
     */
    public void setDmnXml(String dmnXml) {
        this.decisionTableModel = dmnXmlParser.generateDecisionTableModel(dmnXml);
    }

    @Subscribe
    protected void onBeforeShow(Screen.BeforeShowEvent event) {
        // No XML was supplied, so start from a one-input, one-output, one-rule table. This
        // satisfies the grid's need for at least one column of each kind.
        if (decisionTableModel == null) {
            decisionTableModel = createEmptyDecisionTableModel();
        }
        onNewDecisionTableModelAppeared();
        // Caption is set from the container's item, which is the merged model, so it reflects the
        // decision id that was actually loaded.
        updateModelerScreenCaption(decisionTableModelDc.getItem().getDecisionId());
    }

    @Subscribe(id = "decisionTableModelDc", target = Target.DATA_CONTAINER)
    private void onDecisionTableModelDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<DecisionTableModel> event) {
        // Keeps the window caption in step when the decision id is edited through the bound
        // container.
        if ("decisionId".equals(event.getProperty())) {
            updateModelerScreenCaption((String) event.getValue());
        }
    }

    private void onNewDecisionTableModelAppeared() {
        // Merging makes the data context track later edits. The returned instance replaces the
        // field so that the grid, the container and XML generation all use the tracked copy.
        decisionTableModel = getScreenData().getDataContext().merge(decisionTableModel);
        decisionTableModelDc.setItem(decisionTableModel);
        grid = createDataGrid(decisionTableModel);
        gridContainer.removeAll();
        gridContainer.add(grid);
        // Baseline is taken right after loading, so a freshly opened table reports no unsaved
        // changes until something is edited.
        initialDmnXml = dmnXmlParser.generateDmnXml(decisionTableModel);
    }

    /**
     * Builds the starting table: hit policy UNIQUE, one string input "input_1", one string output
     * "output_1" and one rule with blank entries. The rule's entry lists match the definition
     * lists one-to-one, which the grid's index-based cells rely on.
     */
    protected DecisionTableModel createEmptyDecisionTableModel() {
        DecisionTableModel decisionTableModel = dataContext.create(DecisionTableModel.class);
        decisionTableModel.setHitPolicy(HitPolicy.UNIQUE);

        InputDefinition inputDefinition = dataContext.create(InputDefinition.class);
        inputDefinition.setDefinitionId(generateInputDefinitionId());
        inputDefinition.setLabel("Input 1");
        inputDefinition.setType("string");
        inputDefinition.setExpression("input_1");
        decisionTableModel.getInputDefinitions().add(inputDefinition);

        OutputDefinition outputDefinition = dataContext.create(OutputDefinition.class);
        outputDefinition.setDefinitionId(generateOutputDefinitionId());
        outputDefinition.setLabel("Output 1");
        outputDefinition.setType("string");
        outputDefinition.setExpression("output_1");
        decisionTableModel.getOutputDefinitions().add(outputDefinition);

        Rule rule = dataContext.create(Rule.class);
        InputEntry inputEntry = dataContext.create(InputEntry.class);
        inputEntry.setId(generateInputEntryId());
        inputEntry.setText("");
        rule.getInputEntries().add(inputEntry);
        OutputEntry outputEntry = dataContext.create(OutputEntry.class);
        outputEntry.setId(generateOutputEntryId());
        outputEntry.setText("");
        rule.getOutputEntries().add(outputEntry);

        decisionTableModel.getRules().add(rule);

        return decisionTableModel;
    }

    /**
     * Builds a grid over rulesDc. The grid has a numbering column whose header holds the
     * hit-policy link, then one generated column per input definition, then one per output
     * definition, all keyed by definition id. A prepended header row groups these columns under
     * "input" and "output" captions. Cells find their entry by position, so each rule's input and
     * output entry lists must stay aligned with the definition lists.
     */
    public DataGrid<Rule> createDataGrid(DecisionTableModel decisionTableModel) {
        DataGrid<Rule> grid = uiComponents.create(DataGrid.NAME);
        grid.setColumnsCollapsingAllowed(false);
        grid.setColumnReorderingAllowed(false);
        grid.setHeight("100%");
        grid.setWidth("100%");
        DataGrid.HeaderRow mainHeaderRow = grid.getDefaultHeaderRow();
        grid.setItems(new ContainerDataGridItems<>(rulesDc));
        // Shows the rule's 1-based position in the model's rule list; for example, the third rule
        // shows "3". The numbers update when rules are moved or removed because the grid
        // re-renders.
        DataGrid.Column<Rule> hitPolicyColumn = grid.addGeneratedColumn("hitPolicy", event -> {
            return String.valueOf(decisionTableModel.getRules().indexOf(event.getItem()) + 1);
        });

        hitPolicyColumn.setWidth(50);
        DataGrid.HeaderCell hitPolicyHeaderCell = mainHeaderRow.getCell(hitPolicyColumn.getId());
        hitPolicyHeaderCell.setComponent(createHitPolicyComponent(decisionTableModel));
        for (int i = 0; i < decisionTableModel.getInputDefinitions().size(); i++) {
            // The loop index is copied into an effectively final local so each column's lambda
            // reads its own entry position.
            int idx = i;
            InputDefinition inputDefinition = decisionTableModel.getInputDefinitions().get(idx);
            String columnId = inputDefinition.getDefinitionId();
            DataGrid.Column<Rule> column = grid.addGeneratedColumn(columnId, event -> {
                HBoxLayout hbox = uiComponents.create(HBoxLayout.class);
                TextField<String> textField = uiComponents.create(TextField.NAME);
                // Entry i of a rule belongs to input definition i; for example, with inputs [age,
                // country], column "country" reads getInputEntries().get(1).
                InputEntry inputEntry = event.getItem().getInputEntries().get(idx);
                textField.setValue(inputEntry.getText());
                // Typing writes straight into the entry entity, so no separate save step is needed
                // for cell edits.
                textField.addValueChangeListener(stringValueChangeEvent -> {
                    inputEntry.setText(stringValueChangeEvent.getValue());
                });
                textField.setInputPrompt("-");
                hbox.add(textField);
                Button editBtn = uiComponents.create(Button.class);
                editBtn.setIcon("font-icon:EDIT");
                editBtn.setAction(new BaseAction("openInputEntryEditor")
                        .withHandler(actionPerformedEvent -> {
                            InputEntryEdit inputEntryEdit = screenBuilders.screen(DecisionTableModelerScreen.this)
                                    .withScreenClass(InputEntryEdit.class)
                                    .withOpenMode(OpenMode.DIALOG)
                                    .build();
                            inputEntryEdit.setType(inputDefinition.getType());
                            inputEntryEdit.setExpression(inputEntry.getText());
                            inputEntryEdit.addAfterCloseListener(dtEntryEditAfterScreenCloseEvent -> {
                                // Only a committed close applies the built expression. Setting the
                                // text field value fires the listener above, which writes the
                                // expression into the entry.
                                if (dtEntryEditAfterScreenCloseEvent.getCloseAction() == WINDOW_COMMIT_AND_CLOSE_ACTION) {
                                    textField.setValue(inputEntryEdit.buildExpression());
                                }
                            });
                            inputEntryEdit.show();
                        }));
                hbox.add(editBtn);
                hbox.expand(textField);
                hbox.setHeight("100%");
                hbox.setWidth("100%");
                // Keeps room for the text field next to the edit button in narrow columns.
                htmlAttributes.setCssProperty(hbox, "min-width", "210px");
                return hbox;
            });

            // Generated columns return components, so they need the component renderer to be drawn
            // as widgets rather than text.
            column.setRenderer(componentRendererProvider.getComponentRendererPrototype());
            DataGrid.HeaderCell headerCell = mainHeaderRow.getCell(columnId);
            headerCell.setComponent(createColumnDefinitionHeaderComponent(
                    inputDefinition,
                    decisionTableModel.getInputDefinitions()));
        }

        for (int i = 0; i < decisionTableModel.getOutputDefinitions().size(); i++) {
            int idx = i;
            OutputDefinition outputDefinition = decisionTableModel.getOutputDefinitions().get(idx);
            String columnId = outputDefinition.getDefinitionId();
            DataGrid.Column<Rule> column = grid.addGeneratedColumn(columnId, event -> {
                TextField<String> textField = uiComponents.create(TextField.NAME);
                OutputEntry outputEntry = event.getItem().getOutputEntries().get(idx);
                textField.setValue(outputEntry.getText());
                textField.setInputPrompt("-");
                textField.addValueChangeListener(stringValueChangeEvent -> {
                    outputEntry.setText(stringValueChangeEvent.getValue());
                });
                textField.setWidth("100%");
                textField.setHeight("100%");
                return textField;
            });

            column.setRenderer(componentRendererProvider.getComponentRendererPrototype());
            DataGrid.HeaderCell headerCell = mainHeaderRow.getCell(columnId);
            headerCell.setComponent(createColumnDefinitionHeaderComponent(
                    outputDefinition, decisionTableModel.getOutputDefinitions()));
        }

        // Group header row above the definition headers. Joining needs two or more cells, so a
        // single column just uses its own cell.
        DataGrid.HeaderRow joiningHeader = grid.prependHeaderRow();
        String[] inputColumnIds = decisionTableModel.getInputDefinitions().stream()
                .map(ColumnDefinition::getDefinitionId).toArray(String[]::new);
        DataGrid.HeaderCell inputJoiningHeader = inputColumnIds.length > 1 ?
                joiningHeader.join(inputColumnIds) :
                joiningHeader.getCell(inputColumnIds[0]);
        inputJoiningHeader.setComponent(createJoiningHeaderCell("input"));
        String[] outputColumnIds = decisionTableModel.getOutputDefinitions().stream()
                .map(ColumnDefinition::getDefinitionId).toArray(String[]::new);
        DataGrid.HeaderCell outputJoiningHeader = outputColumnIds.length > 1 ?
                joiningHeader.join(outputColumnIds) : joiningHeader.getCell(outputColumnIds[0]);
        outputJoiningHeader.setComponent(createJoiningHeaderCell("output"));
        grid.removeColumn("description");

        // Action buttons are re-bound to each newly built grid, because the previous grid and its
        // actions are discarded.
        createGridActionButtons(grid);

        return grid;
    }

    protected void createGridActionButtons(DataGrid<Rule> grid) {
        ListAction addRuleAction = new ListAction("addRule")
                .withHandler(actionPerformedEvent -> addRule())
                .withDescription(messageBundle.getMessage("addRule"))
                .withCaption(messageBundle.getMessage("addRule"))
                .withIcon("font-icon:PLUS");
        grid.addAction(addRuleAction);
        addRuleBtn.setAction(addRuleAction);

        // As an ItemTrackingAction it stays disabled until rows are selected. Removing from the
        // mutable items updates both the container and the grid.
        ListAction removeRuleAction = new ItemTrackingAction("removeRule")
                .withHandler(actionPerformedEvent -> {
                    Set<Rule> selectedRules = grid.getSelected();
                    rulesDc.getMutableItems().removeAll(selectedRules);
                })
                .withDescription(messageBundle.getMessage("removeRule"))
                .withCaption(messageBundle.getMessage("removeRule"))
                .withIcon("font-icon:MINUS");
        grid.addAction(removeRuleAction);
        removeRuleBtn.setAction(removeRuleAction);

        // Reordering goes through the shared helper on rulesDc. The empty callback means no extra
        // work is done after a move.
        ListAction moveUpAction = new ItemTrackingAction("moveUp")
                .withHandler(actionPerformedEvent ->
                        modelerPropsPanelUiHelper.moveTableItemUp(rulesDc, grid, () -> {
                        }))
                .withIcon("font-icon:CARET_UP")
                .withCaption(messageBundle.getMessage("moveRuleUp"))
                .withDescription(messageBundle.getMessage("moveRuleUp"));
        grid.addAction(moveUpAction);
        moveRuleUpBtn.setAction(moveUpAction);

        ListAction moveDownAction = new ItemTrackingAction("moveDown")
                .withHandler(actionPerformedEvent ->
                        modelerPropsPanelUiHelper.moveTableItemDown(rulesDc, grid, () -> {
                        }))
                .withIcon("font-icon:CARET_DOWN")
                .withCaption(messageBundle.getMessage("moveRuleDown"))
                .withDescription(messageBundle.getMessage("moveRuleDown"));
        grid.addAction(moveDownAction);
        moveRuleDownBtn.setAction(moveDownAction);
    }

    /**
     * Builds a centered caption box for the group header row; the argument is a message key in
     * this screen's bundle.
     */
    protected HBoxLayout createJoiningHeaderCell(String captionMessageKey) {
        HBoxLayout headerBox = uiComponents.create(HBoxLayout.class);
        headerBox.setWidth("100%");
        Label<String> header = uiComponents.create(Label.TYPE_DEFAULT);
        header.setValue(messageBundle.getMessage(captionMessageKey));
        header.setAlignment(Component.Alignment.MIDDLE_CENTER);
        headerBox.add(header);
        headerBox.setHeight("100%");
        return headerBox;
    }

    /**
     * Hit-policy header link. Its caption comes from the model, and clicking it opens a selection
     * dialog preloaded with the current policy and aggregation.
     */
    protected Component createHitPolicyComponent(
            DecisionTableModel decisionTableModel) {
        LinkButton linkButton = uiComponents.create(LinkButton.class);
        linkButton.setCaption(decisionTableModel.getHitPolicyCaption());
        linkButton.addClickListener(clickEvent -> {
            HitPolicySelectScreen screen = screenBuilders.screen(this)
                    .withScreenClass(HitPolicySelectScreen.class)
                    .withOpenMode(OpenMode.DIALOG)
                    .withAfterCloseListener(afterCloseEvent -> {
                        // Only a committed dialog updates the model. The caption is then refreshed
                        // so that it matches the new policy and aggregation.
                        if (afterCloseEvent.getCloseAction() == WINDOW_COMMIT_AND_CLOSE_ACTION) {
                            HitPolicySelectScreen hitPolicyScreen =
                                    (HitPolicySelectScreen) afterCloseEvent.getSource();
                            HitPolicy hitPolicy = hitPolicyScreen.getHitPolicy();
                            decisionTableModel.setHitPolicy(hitPolicy);
                            decisionTableModel.setAggregation(hitPolicyScreen.getAggregation());
                            linkButton.setCaption(decisionTableModel.getHitPolicyCaption());
                        }
                    })
                    .build();
            screen.setHitPolicy(decisionTableModel.getHitPolicy());
            screen.setAggregation(decisionTableModel.getAggregation());
            screen.show();
        });
        return linkButton;
    }

    /**
     * Header for one definition column. It has an editing link, a remove button and an add button
     * that inserts a new column right after this one. The collection argument is the model's own
     * input or output list, so removal and index lookups act on the live model.
     */
    protected Component createColumnDefinitionHeaderComponent(ColumnDefinition columnDefinition,
                                                              List<? extends ColumnDefinition> columnDefinitionCollection) {
        boolean isInputDefinition = columnDefinition instanceof InputDefinition;
        HBoxLayout hbox = uiComponents.create(HBoxLayout.NAME);
        hbox.setWidth("100%");
        LinkButton linkButton = uiComponents.create(LinkButton.class);
        linkButton.setCaption(columnDefinition.getLabel());
        linkButton.setDescription(columnDefinition.getDescription());
        linkButton.addClickListener(clickEvent -> {
            if (isInputDefinition) {
                InputDefinitionEdit inputDefinitionEdit = screenBuilders.editor(InputDefinition.class, this)
                        .withScreenClass(InputDefinitionEdit.class)
                        .withOpenMode(OpenMode.DIALOG)
                        .editEntity((InputDefinition) columnDefinition)
                        .withParentDataContext(dataContext)
                        .withAfterCloseListener(closeEvent -> {
                            // Refreshes after any close. On cancel it simply shows the unchanged
                            // label and description again.
                            linkButton.setCaption(columnDefinition.getLabel());
                            linkButton.setDescription(columnDefinition.getDescription());
                        })
                        .build();
                inputDefinitionEdit.show();
            } else {
                OutputDefinitionEdit outputDefinitionEdit = screenBuilders.editor(OutputDefinition.class, this)
                        .withScreenClass(OutputDefinitionEdit.class)
                        .withOpenMode(OpenMode.DIALOG)
                        .editEntity((OutputDefinition) columnDefinition)
                        .withParentDataContext(dataContext)
                        .withAfterCloseListener(closeEvent -> {
                            linkButton.setCaption(columnDefinition.getLabel());
                            linkButton.setDescription(columnDefinition.getDescription());
                        })
                        .build();
                outputDefinitionEdit.show();
            }
        });
        HBoxLayout linkButtonContainer = uiComponents.create(HBoxLayout.class);
        linkButton.setAlignment(Component.Alignment.MIDDLE_CENTER);
        linkButtonContainer.add(linkButton);
        hbox.add(linkButtonContainer);

        Button removeColumnBtn = uiComponents.create(Button.class);
        removeColumnBtn.setIcon("font-icon:MINUS");
        removeColumnBtn.setStyleName("borderless");
        removeColumnBtn.setAlignment(Component.Alignment.MIDDLE_RIGHT);
        removeColumnBtn.setDescription(messageBundle.getMessage("removeColumn"));
        removeColumnBtn.addClickListener(clickEvent -> {
            removeColumnDefinition(columnDefinition, columnDefinitionCollection);
        });
        // A table keeps at least one input and one output, which the group header code relies on.
        removeColumnBtn.setEnabled(columnDefinitionCollection.size() > 1);
        hbox.add(removeColumnBtn);

        Button addColumnBtn = uiComponents.create(Button.class);
        addColumnBtn.setIcon("font-icon:PLUS");
        addColumnBtn.setStyleName("borderless");
        addColumnBtn.setAlignment(Component.Alignment.MIDDLE_RIGHT);
        addColumnBtn.setDescription(messageBundle.getMessage("addColumn"));
        addColumnBtn.addClickListener(clickEvent -> {
            if (columnDefinition instanceof InputDefinition) {
                // Inserts after the clicked column; for example, clicking plus on the second of
                // three inputs adds the new input at index 2, making it the third column.
                addInputDefinition(columnDefinitionCollection.indexOf(columnDefinition) + 1);
            } else {
                addOutputDefinition(columnDefinitionCollection.indexOf(columnDefinition) + 1);
            }
        });
        hbox.add(addColumnBtn);

        hbox.expand(linkButtonContainer);
        return hbox;
    }

    /**
     * New rule gets one blank entry per current input and output definition, in definition order,
     * so that positional cell lookup works.
     */
    protected void addRule() {
        Rule rule = dataContext.create(Rule.class);
        for (int i = 0; i < decisionTableModel.getInputDefinitions().size(); i++) {
            InputEntry inputEntry = dataContext.create(InputEntry.class);
            inputEntry.setId(generateInputEntryId());
            inputEntry.setText("");
            rule.getInputEntries().add(inputEntry);
        }
        for (int i = 0; i < decisionTableModel.getOutputDefinitions().size(); i++) {
            OutputEntry outputEntry = dataContext.create(OutputEntry.class);
            outputEntry.setId(generateOutputEntryId());
            outputEntry.setText("");
            rule.getOutputEntries().add(outputEntry);
        }
        rulesDc.getMutableItems().add(rule);
    }

    /**
     * Inserts a string-typed input at the given position. Its id, label and expression share one
     * random five-character suffix, so the id and expression are the same string. Every existing
     * rule gets a blank entry at the same index to keep entries aligned. The grid is rebuilt
     * because columns cannot be inserted into the existing one.
     */
    protected void addInputDefinition(int index) {
        String randomString = generateRandomString();
        InputDefinition inputDefinition = dataContext.create(InputDefinition.class);
        inputDefinition.setType("string");
        String inputDefinitionId = "input_" + randomString;
        inputDefinition.setDefinitionId(inputDefinitionId);
        inputDefinition.setLabel("Input " + randomString);
        inputDefinition.setExpression("input_" + randomString);
        decisionTableModel.getInputDefinitions().add(index, inputDefinition);
        for (int i = 0; i < decisionTableModel.getRules().size(); i++) {
            Rule rule = decisionTableModel.getRules().get(i);
            InputEntry inputEntry = dataContext.create(InputEntry.class);
            inputEntry.setId(generateInputEntryId());
            inputEntry.setText("");
            rule.getInputEntries().add(index, inputEntry);
        }
        grid = createDataGrid(decisionTableModel);
        gridContainer.removeAll();
        gridContainer.add(grid);
    }

    /**
     * Output counterpart of addInputDefinition: inserts the definition and a blank entry in every
     * rule at the same index, then rebuilds the grid.
     */
    protected void addOutputDefinition(int index) {
        String randomString = generateRandomString();
        OutputDefinition outputDefinition = dataContext.create(OutputDefinition.class);
        outputDefinition.setType("string");
        String outputDefinitionId = "output_" + randomString;
        outputDefinition.setDefinitionId(outputDefinitionId);
        outputDefinition.setLabel("Output " + randomString);
        outputDefinition.setExpression("output_" + randomString);
        decisionTableModel.getOutputDefinitions().add(index, outputDefinition);
        for (int i = 0; i < decisionTableModel.getRules().size(); i++) {
            Rule rule = decisionTableModel.getRules().get(i);
            OutputEntry outputEntry = dataContext.create(OutputEntry.class);
            outputEntry.setId(generateOutputEntryId());
            outputEntry.setText("");
            rule.getOutputEntries().add(index, outputEntry);
        }
        grid = createDataGrid(decisionTableModel);
        gridContainer.removeAll();
        gridContainer.add(grid);
    }

    protected void removeColumnDefinition(ColumnDefinition columnDefinition,
                                          List<? extends ColumnDefinition> columnDefinitionCollection) {
        // Position must be read before removal, because indexOf afterwards no longer finds the
        // definition. For example, removing the second of three inputs gives idx 1, and each rule
        // then drops input entry 1.
        int idx = columnDefinitionCollection.indexOf(columnDefinition);
        columnDefinitionCollection.remove(columnDefinition);
        for (int i = 0; i < decisionTableModel.getRules().size(); i++) {
            Rule rule = decisionTableModel.getRules().get(i);
            if (columnDefinition instanceof InputDefinition) {
                rule.getInputEntries().remove(idx);
            } else if (columnDefinition instanceof OutputDefinition) {
                rule.getOutputEntries().remove(idx);
            }
        }
        grid = createDataGrid(decisionTableModel);
        gridContainer.removeAll();
        gridContainer.add(grid);
    }

    @Subscribe("deployBtn")
    protected void onDeployBtnClick(Button.ClickEvent event) {
        // Validation errors stop deployment and are shown to the user.
        if (!validateScreen()) {
            return;
        }
        String decisionTableKey = decisionTableModel.getDecisionId();
        // Looks up the latest deployed version for this decision key. A null result selects the
        // new-table message; otherwise the message says an existing table will get a new version.
        DmnDecisionData existingDmnDecisionData = entitiesConverter.createDmnDecisionTableData(
                dmnRepositoryService.createDecisionQuery()
                        .decisionKey(decisionTableKey)
                        .latestVersion()
                        .singleResult());
        String deploymentDialogMessage = existingDmnDecisionData == null
                ? messageBundle.formatMessage("deployDecisionTableDialog.newDecisionTable.msg", decisionTableKey)
                : messageBundle.formatMessage("deployDecisionTableDialog.existingDecisionTable.msg", decisionTableKey);

        dialogs.createOptionDialog()
                .withCaption(messageBundle.getMessage("deployDecisionTableDialog.title"))
                .withMessage(deploymentDialogMessage)
                .withContentMode(ContentMode.HTML)
                .withActions(
                        new DialogAction(DialogAction.Type.YES, Action.Status.PRIMARY)
                                .withHandler(e -> {
                                    // XML is generated at confirmation time, so it includes any
                                    // edits made while the dialog was open.
                                    String dmnXml = dmnXmlParser.generateDmnXml(decisionTableModel);
                                    dmnRepositoryService.createDeployment()
                                            .addDmnBytes(createDmnFileName(), dmnXml.getBytes(StandardCharsets.UTF_8))
                                            .deploy();
                                    // After deploying, the deployed XML becomes the baseline, so
                                    // closing the screen no longer asks about unsaved changes.
                                    initialDmnXml = dmnXml;
                                    notifications.create()
                                            .withCaption(messageBundle.getMessage("decisionTableDeployed"))
                                            .show();
                                }),
                        new DialogAction(DialogAction.Type.NO, Action.Status.NORMAL)).show();
    }

    /**
     * Resource name used for deployment and download; for example, decision id "approval" gives
     * "approval.dmn.xml".
     */
    protected String createDmnFileName() {
        return decisionTableModel.getDecisionId() + ".dmn.xml";
    }

    @Subscribe("closeBtn")
    protected void onCloseBtnClick(Button.ClickEvent event) {
        closeWithDefaultAction();
    }

    /**
     * Compares freshly generated XML with the baseline, so an edit that is later reverted to
     * identical XML counts as unchanged.
     */
    @Override
    public boolean hasUnsavedChanges() {
        String currentDmnXml = dmnXmlParser.generateDmnXml(decisionTableModel);
        return !initialDmnXml.equals(currentDmnXml);
    }

    @Subscribe
    protected void onBeforeClose(Screen.BeforeCloseEvent beforeCloseEvent) {
        CloseAction closeAction = beforeCloseEvent.getCloseAction();
        // Only close actions that request a change check are intercepted. The discard action below
        // closes with WINDOW_DISCARD_AND_CLOSE_ACTION, which does not request the check, so this
        // handler lets it through.
        if (closeAction instanceof ChangeTrackerCloseAction &&
                ((ChangeTrackerCloseAction) closeAction).isCheckForUnsavedChanges()) {
            if (hasUnsavedChanges()) {
                dialogs.createOptionDialog()
                        .withCaption(messages.getMessage("closeUnsaved.caption"))
                        .withMessage(messages.getMessage("discardChangesOnClose"))
                        .withActions(
                                new BaseAction("closeApplication")
                                        .withCaption(messages.getMessage("closeApplication"))
                                        .withIcon(icons.get(JmixIcon.DIALOG_OK))
                                        .withHandler(event -> close(WINDOW_DISCARD_AND_CLOSE_ACTION)),
                                new DialogAction(DialogAction.Type.CANCEL, Action.Status.PRIMARY)
                        )
                        .show();
                // Close is stopped here; the dialog's discard action closes the screen later, and
                // cancel leaves it open.
                beforeCloseEvent.preventWindowClose();
            }
        }
    }

    /**
     * Validates all UI components of the window and shows any errors. It returns true only when
     * there are none.
     */
    private boolean validateScreen() {
        ValidationErrors validationErrors = screenValidation.validateUiComponents(getWindow());
        if (!validationErrors.isEmpty()) {
            screenValidation.showValidationErrors(this, validationErrors);
            return false;
        }
        return true;
    }

    @Subscribe("tabsheet")
    protected void onTabsheetSelectedTabChange(TabSheet.SelectedTabChangeEvent event) {
        // Each time the XML tab is selected, the editor is refilled from the current model.
        if ("xmlTab".equals(event.getSelectedTab().getName())) {
            String dmnXml = dmnXmlParser.generateDmnXml(decisionTableModel);
            xmlEditor.setValue(dmnXml);
        }
    }

    @Subscribe("uploadDmnXmlBtn")
    protected void onUploadDmnXmlBtnFileUploadSucceed(
            SingleFileUploadField.FileUploadSucceedEvent event) {
        // Parses the uploaded file as UTF-8 and replaces the whole model. The grid and baseline
        // are reset by onNewDecisionTableModelAppeared.
        try {
            try (InputStream is = uploadDmnXmlBtn.getFileContent()) {
                String dmnXml = IOUtils.toString(is, StandardCharsets.UTF_8);
                decisionTableModel = dmnXmlParser.generateDecisionTableModel(dmnXml);
                onNewDecisionTableModelAppeared();
            }
        } catch (IOException e) {
            // A read failure is only logged, and the screen keeps the model it had.
            log.error("Cannot read file", e);
        }
    }

    @Subscribe("downloadDmnXmlBtn")
    protected void onDownloadDmnXmlBtnClick(Button.ClickEvent event) {
        // Downloads the XML generated from the current model, not the baseline and not the XML
        // editor's text.
        byte[] bytes = dmnXmlParser.generateDmnXml(decisionTableModel)
                .getBytes(StandardCharsets.UTF_8);
        downloader.download(new ByteArrayDataProvider(bytes, bytes.length, "dmns"),
                createDmnFileName());
    }

    @Subscribe("openDraftBtn")
    protected void onOpenDraftBtnClick(Button.ClickEvent event) {
        // Opens the content storage lookup in this tab, filtered to decision table drafts.
        ContentStorageBrowse contentStorageBrowse = screenBuilders.lookup(ContentStorage.class, this)
                .withScreenClass(ContentStorageBrowse.class)
                .withOpenMode(OpenMode.THIS_TAB)
                .withSelectHandler(contentStorages -> {
                    // Only the first selected record is used. It is reloaded by id so that its
                    // content is available before parsing.
                    ContentStorage cs = contentStorages.iterator().next();
                    decisionTableDraft = dataManager.load(ContentStorage.class)
                            .id(cs.getId())
                            .one();
                    byte[] content = decisionTableDraft.getContent();
                    decisionTableModel = dmnXmlParser.generateDecisionTableModel(new String(content, StandardCharsets.UTF_8));
                    // Loading a draft replaces the model and baseline, and remembers the draft so
                    // the next Save draft overwrites it.
                    onNewDecisionTableModelAppeared();
                })
                .build();
        contentStorageBrowse.setType("decision-table-draft");
        contentStorageBrowse.getWindow().setCaption(messageBundle.getMessage("decisionTableDrafts"));
        contentStorageBrowse.show();
    }

    @Subscribe("saveDraftBtn")
    protected void onSaveDraftBtnClick(Button.ClickEvent event) {
        if (!validateScreen()) {
            return;
        }
        // A draft opened or saved earlier is overwritten after the user confirms; otherwise a new
        // draft record is created through an editor.
        if (decisionTableDraft != null) {
            dialogs.createOptionDialog()
                    .withCaption(messageBundle.getMessage("overrideDraftDialog.title"))
                    .withMessage(messageBundle.formatMessage("overrideDraftDialog.message", decisionTableDraft.getName()))
                    .withContentMode(ContentMode.HTML)
                    .withActions(
                            new DialogAction(DialogAction.Type.YES)
                                    .withHandler(handler -> {
                                        String dmnXml = dmnXmlParser.generateDmnXml(decisionTableModel);
                                        decisionTableDraft.setContent(dmnXml.getBytes(StandardCharsets.UTF_8));
                                        // The saved instance returned by DataManager replaces the
                                        // field, so the next overwrite starts from the stored
                                        // state.
                                        decisionTableDraft = dataManager.save(decisionTableDraft);
                                        initialDmnXml = dmnXml;
                                    }),
                            new DialogAction(DialogAction.Type.NO))
                    .show();
        } else {
            // XML is captured when the button is clicked. The editor stores this snapshot, and it
            // becomes the baseline if the editor is committed.
            String dmnXml = dmnXmlParser.generateDmnXml(decisionTableModel);
            ContentStorageEdit contentStorageEdit = screenBuilders.editor(ContentStorage.class, this)
                    .withScreenClass(ContentStorageEdit.class)
                    .newEntity()
                    .withInitializer(cs -> {
                        // The draft's author is the effective user, taking user substitution into
                        // account.
                        cs.setAuthor(currentUserSubstitution.getEffectiveUser().getUsername());
                        cs.setContent(dmnXml.getBytes(StandardCharsets.UTF_8));
                        cs.setType("decision-table-draft");
                    })
                    .build();
            contentStorageEdit.getWindow().setCaption(messageBundle.getMessage("draft"));
            contentStorageEdit.show();
            // The listener is added after show; it still fires because the editor closes only
            // later, on user action.
            contentStorageEdit.addAfterCloseListener(afterCloseEvent -> {
                if (afterCloseEvent.getCloseAction() == WINDOW_COMMIT_AND_CLOSE_ACTION) {
                    initialDmnXml = dmnXml;
                    // Remembering the committed entity makes the next Save draft overwrite this
                    // record instead of creating another.
                    decisionTableDraft = contentStorageEdit.getEditedEntity();
                }
            });
        }
    }

    protected void updateModelerScreenCaption(String decisionId) {
        // A null decision id is formatted as an empty string rather than the text "null".
        getWindow().setCaption(messageBundle.formatMessage("caption", decisionId != null ? decisionId : ""));
    }

    protected String generateRandomString() {
        // Five random letters or digits used as suffixes for generated ids and labels, for example
        // "input_" plus five characters.
        return RandomStringUtils.randomAlphanumeric(5);
    }

    protected String generateInputDefinitionId() {
        return "input_" + generateRandomString();
    }

    /**
     * Entry ids use their own prefix so they can be told apart from definition ids such as
     * "input_" plus suffix.
     */
    protected String generateInputEntryId() {
        return "inputEntry_" + generateRandomString();
    }

    protected String generateOutputDefinitionId() {
        return "output_" + generateRandomString();
    }

    protected String generateOutputEntryId() {
        return "outputEntry_" + generateRandomString();
    }
}
