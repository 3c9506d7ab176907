/*
 * Lets a user pick which message a message event refers to. A combo box lists the message
 * definitions parsed from the modeler's current BPMN XML, plus a create-new entry. Picking an
 * existing message sends an update command to the modeler. Picking create-new opens a dialog
 * editor, and a committed result is added to the diagram as a root message element and then
 * selected. setModeler must be called before setParentElement, since building the option list
 * reads the modeler's XML.
 */
package io.jmix.bpmui.screen.modeler.properties.messageref;

import io.jmix.bpmui.model.HasMessageRefModel;
import io.jmix.bpmui.model.MessageDefinitionModel;
import io.jmix.bpmui.model.MessageRefModel;
import io.jmix.bpmui.parser.BpmnXmlParser;
import io.jmix.bpmui.screen.modeler.properties.messagedefinition.MessageDefinitionEdit;
import io.jmix.bpmui.uicomponent.bpmnmodeler.BpmnModeler;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateRootElementCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.UpdateEventDefinitionCmd;
import io.jmix.core.Metadata;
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
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;

@UiController("bpm_MessageRefPropertiesFragment")
@UiDescriptor("message-ref-properties-fragment.xml")
@SuppressWarnings("rawtypes")
public class MessageRefPropertiesFragment extends ScreenFragment {

    /**
     * Sentinel value for the create-new option. The change listener intercepts it, so it is never
     * sent to the modeler as a message reference.
     */
    protected static final String CREATE_NEW_DEFINITION_ID = "__createNewDefinition";

    @Autowired
    protected InstanceContainer<MessageRefModel> messageRefModelDc;
    @Autowired
    protected ComboBox<String> messageLookup;

    @Autowired
    protected BpmnXmlParser bpmnXmlParser;
    @Autowired
    protected MetadataTools metadataTools;
    @Autowired
    protected Metadata metadata;
    @Autowired
    protected MessageBundle messageBundle;
    @Autowired
    protected ScreenBuilders screenBuilders;
    @Autowired
    protected DataContext dataContext;

    protected BpmnModeler modeler;

    protected HasMessageRefModel parentElement;

    public void setParentElement(HasMessageRefModel parentElement) {
        this.parentElement = parentElement;

        // The options are rebuilt every time a parent element is set, so they reflect the diagram
        // as it is at that moment.
        initMessageLookup();

        messageRefModelDc.setItem(parentElement.getMessageRefModel());
    }

    public void setModeler(BpmnModeler modeler) {
        this.modeler = modeler;
    }

    @SuppressWarnings("unchecked")
    @Subscribe(id = "messageRefModelDc", target = Target.DATA_CONTAINER)
    protected void onMessageRefModelDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<MessageRefModel> event) {
        // Only messageRef changes are handled. When the new value is the sentinel, the previous
        // value is passed along so a cancelled dialog can restore it.
        if ("messageRef".equals(event.getProperty())) {
            String value = (String) event.getValue();
            if (CREATE_NEW_DEFINITION_ID.equals(value)) {
                showNewMessageDefinitionEditor((String) event.getPrevValue());
            } else {
                // Sets the messageRef attribute of this element's bpmn:MessageEventDefinition to
                // the chosen message id. A null value from a cleared selection is passed through
                // unchanged.
                modeler.updateEventDefinition(
                        new UpdateEventDefinitionCmd(
                                parentElement.getBusinessId(), "bpmn:MessageEventDefinition",
                                "bpmn:Message", (String) event.getValue(), "messageRef"
                        ));

            }
        }
    }

    @SuppressWarnings("unchecked")
    protected void showNewMessageDefinitionEditor(String previousMessageRef) {
        // The dialog edits a new entity in a data context nested under this fragment's context, so
        // committing it goes into that parent context.
        screenBuilders.editor(MessageDefinitionModel.class, this)
                .newEntity()
                .withScreenClass(MessageDefinitionEdit.class)
                .withOpenMode(OpenMode.DIALOG)
                .withParentDataContext(dataContext)
                .withAfterCloseListener(afterCloseEvent -> {
                    // Only commit-and-close adds anything; any other close leaves the options
                    // unchanged and puts the previous reference back, so create-new can be picked again.
                    if (afterCloseEvent.getCloseAction() == MessageDefinitionEdit.WINDOW_COMMIT_AND_CLOSE_ACTION) {
                        // The committed entity's business id becomes both the bpmn:Message id and
                        // the new option value, and its name is copied onto the message element.
                        MessageDefinitionEdit editor = afterCloseEvent.getSource();

                        Map<String, Object> properties = new HashMap<>();
                        MessageDefinitionModel newMessageDefinition = editor.getEditedEntity();
                        properties.put("id", newMessageDefinition.getBusinessId());
                        properties.put("name", newMessageDefinition.getName());

                        modeler.createOrUpdateRootElement(
                                new CreateOrUpdateRootElementCmd(
                                        newMessageDefinition.getBusinessId(), "bpmn:Message",
                                        properties
                                )
                        );

                        Map<String, String> optionsMap = ((MapOptions) Objects.requireNonNull(messageLookup.getOptions())).getItemsCollection();

                        // The create-new entry is removed and put back after the new message, so
                        // in an insertion-ordered map it stays last. For example, A, B, create-new
                        // becomes A, B, C, create-new. The new message is appended, not sorted
                        // into place.
                        optionsMap.remove(messageBundle.getMessage("createNew"));
                        // Options are keyed by display name, so a new message whose instance name
                        // matches an existing one replaces that entry's id.
                        optionsMap.put(metadataTools.getInstanceName(newMessageDefinition), newMessageDefinition.getBusinessId());
                        optionsMap.put(messageBundle.getMessage("createNew"), CREATE_NEW_DEFINITION_ID);

                        // The options are updated before the new id is selected, so the value is
                        // already one of the choices.
                        messageLookup.setOptionsMap(optionsMap);
                        messageLookup.setValue(newMessageDefinition.getBusinessId());
                    } else {
                        messageLookup.setValue(previousMessageRef);
                    }
                })
                .build()
                .show();
    }

    protected void initMessageLookup() {
        // Returns the message definitions currently in the diagram XML; the list is sorted in
        // place below.
        List<MessageDefinitionModel> messageDefinitions = bpmnXmlParser.getMessageDefinitions(modeler.getBpmnXmlFromState());

        Map<String, String> optionsMap = new LinkedHashMap<>();

        // Sorting by instance name gives alphabetical options. Because the map is keyed by that
        // name, two definitions with the same name collapse into one entry that holds the later
        // definition's id.
        messageDefinitions.sort(Comparator.comparing(o -> metadataTools.getInstanceName(o)));

        for (MessageDefinitionModel messageDefinition : messageDefinitions) {
            optionsMap.put(metadataTools.getInstanceName(messageDefinition), messageDefinition.getBusinessId());
        }
        // Added after every message, so create-new is always the last choice.
        optionsMap.put(messageBundle.getMessage("createNew"), CREATE_NEW_DEFINITION_ID);

        messageLookup.setOptionsMap(optionsMap);
    }

}
