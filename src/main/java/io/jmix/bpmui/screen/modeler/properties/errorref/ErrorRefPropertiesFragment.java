/*
 * Lets the user choose which BPMN error an error event definition refers to, or create a new one.
 * The lookup options come from the error definitions parsed out of the modeler's current BPMN XML,
 * plus a sentinel create-new entry. Choosing a real id sends an update command to the modeler,
 * while choosing the sentinel opens an ErrorDefinitionEdit dialog whose result is added to the
 * diagram and to the options. setModeler must be called before setParentElement, since the latter
 * reads the XML through the modeler.
 */
package io.jmix.bpmui.screen.modeler.properties.errorref;

import io.jmix.bpmui.model.ErrorDefinitionModel;
import io.jmix.bpmui.model.ErrorRefModel;
import io.jmix.bpmui.model.HasErrorRefModel;
import io.jmix.bpmui.parser.BpmnXmlParser;
import io.jmix.bpmui.screen.modeler.properties.errordefinition.ErrorDefinitionEdit;
import io.jmix.bpmui.uicomponent.bpmnmodeler.BpmnModeler;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateRootElementCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.UpdateEventDefinitionCmd;
import io.jmix.core.MetadataTools;
import io.jmix.ui.ScreenBuilders;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.data.options.MapOptions;
import io.jmix.ui.model.DataContext;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.MessageBundle;
import io.jmix.ui.screen.OpenMode;
import io.jmix.ui.screen.ScreenFragment;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

@UiController("bpm_ErrorRefPropertiesFragment")
@UiDescriptor("error-ref-properties-fragment.xml")
public class ErrorRefPropertiesFragment extends ScreenFragment {

    /**
     * Option value of the create-new entry; when errorRef takes this value the editor dialog opens
     * and no update command is sent to the modeler.
     */
    protected static final String CREATE_NEW_DEFINITION_ID = "__createNewDefinition";

    @Autowired
    protected InstanceContainer<ErrorRefModel> errorRefModelDc;
    @Autowired
    protected ComboBox<String> errorLookup;

    @Autowired
    protected BpmnXmlParser bpmnXmlParser;
    @Autowired
    protected MetadataTools metadataTools;
    @Autowired
    protected ScreenBuilders screenBuilders;
    @Autowired
    protected DataContext dataContext;

    @Autowired
    protected MessageBundle messageBundle;

    protected HasErrorRefModel parentElement;
    protected BpmnModeler modeler;

    public void setParentElement(HasErrorRefModel parentElement) {
        this.parentElement = parentElement;
        // The lookup is filled before the container gets its item, so the current errorRef id can
        // already match one of the options.
        initErrorLookup();
        errorRefModelDc.setItem(parentElement.getErrorRefModel());
    }

    public void setModeler(BpmnModeler modeler) {
        this.modeler = modeler;
    }

    @Subscribe(id = "errorRefModelDc", target = Target.DATA_CONTAINER)
    public void onErrorRefModelDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<ErrorRefModel> event) {
        // Only changes to errorRef matter here; changes to any other property of the item are
        // ignored.
        if ("errorRef".equals(event.getProperty())) {
            String value = (String) event.getValue();
            if (CREATE_NEW_DEFINITION_ID.equals(value)) {
                // The previous value is passed on so the close listener can put it back if the
                // dialog is not committed.
                showNewErrorDefinitionEditor((String) event.getPrevValue());
            } else {
                // Points the errorRef attribute of the element's bpmn:ErrorEventDefinition at the
                // chosen bpmn:Error id.
                modeler.updateEventDefinition(
                        new UpdateEventDefinitionCmd(parentElement.getBusinessId(),
                                "bpmn:ErrorEventDefinition", "bpmn:Error",
                                (String) event.getValue(), "errorRef")
                );
            }
        }
    }

    protected void showNewErrorDefinitionEditor(String previousErrorRef) {
        // The dialog edits a new entity whose DataContext is nested in this fragment's
        // DataContext.
        ErrorDefinitionEdit errorEdit = screenBuilders.editor(ErrorDefinitionModel.class, this)
                .newEntity()
                .withScreenClass(ErrorDefinitionEdit.class)
                .withOpenMode(OpenMode.DIALOG)
                .withParentDataContext(dataContext)
                .withAfterCloseListener(afterCloseEvent -> {
                    // Any close other than commit puts the previous reference back into the lookup,
                    // so create-new can be picked again.
                    if (afterCloseEvent.getCloseAction() == WINDOW_COMMIT_AND_CLOSE_ACTION) {
                        ErrorDefinitionEdit editor = afterCloseEvent.getSource();

                        // The committed definition is written into the diagram as a root
                        // bpmn:Error element keyed by its business id, with id, name and errorCode
                        // attributes.
                        Map<String, Object> properties = new HashMap<>();

                        ErrorDefinitionModel editedEntity = editor.getEditedEntity();
                        properties.put("id", editedEntity.getBusinessId());
                        properties.put("name", editedEntity.getName());
                        properties.put("errorCode", editedEntity.getErrorCode());

                        modeler.createOrUpdateRootElement(
                                new CreateOrUpdateRootElementCmd(editedEntity.getBusinessId(),
                                        "bpmn:Error", properties)
                        );

                        Map<String, String> optionsMap = ((MapOptions<String, String>) errorLookup.getOptions())
                                .getItemsCollection();
                        // Removing and re-adding the create-new entry moves it behind the new
                        // definition in an insertion-ordered map, e.g. [A, B, Create new] becomes
                        // [A, B, New, Create new]. Keys are display names, so a new definition
                        // with an existing name replaces that option's id.
                        optionsMap.remove(messageBundle.getMessage("createNew"));
                        optionsMap.put(metadataTools.getInstanceName(editedEntity), editedEntity.getBusinessId());
                        optionsMap.put(messageBundle.getMessage("createNew"), CREATE_NEW_DEFINITION_ID);

                        errorLookup.setOptionsMap(optionsMap);
                        errorLookup.setValue(editedEntity.getBusinessId());

                    } else {
                        errorLookup.setValue(previousErrorRef);
                    }
                })
                .build();
        errorEdit.show();
    }

    protected void initErrorLookup() {
        String bpmnXml = modeler.getBpmnXmlFromState();
        // Definitions are sorted by instance name, so the options appear in that order, with
        // create-new added last.
        List<ErrorDefinitionModel> errorDefinitions = bpmnXmlParser.getErrorDefinitions(bpmnXml);

        Map<String, String> optionsMap = new LinkedHashMap<>();

        errorDefinitions.sort(Comparator.comparing(metadataTools::getInstanceName));
        for (ErrorDefinitionModel errorDefinition : errorDefinitions) {
            // Two definitions with the same instance name collapse into one option, and the id of
            // the later one in sorted order wins.
            optionsMap.put(metadataTools.getInstanceName(errorDefinition), errorDefinition.getBusinessId());
        }
        optionsMap.put(messageBundle.getMessage("createNew"), CREATE_NEW_DEFINITION_ID);
        errorLookup.setOptionsMap(optionsMap);
    }
}
