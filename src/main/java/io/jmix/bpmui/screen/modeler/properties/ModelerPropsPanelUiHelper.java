/*
 * Shared helpers for the property panels: it turns edits of common element fields into modeler
 * commands, reorders items in container-backed tables, builds a readable caption for candidate
 * groups, and supplies localized type choices for form fields and process variables. No state is
 * kept between calls.
 */
package io.jmix.bpmui.screen.modeler.properties;

import com.google.common.base.Strings;

import io.jmix.bpm.entity.UserGroup;
import io.jmix.bpmui.model.CandidateGroupsSource;
import io.jmix.bpmui.model.HasBusinessId;
import io.jmix.bpmui.uicomponent.bpmnmodeler.BpmnModeler;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateAndSetListPropertyCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.UpdateElementPropertiesCmd;
import io.jmix.core.DataManager;
import io.jmix.core.Messages;
import io.jmix.ui.component.ListComponent;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.model.InstanceContainer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("bpm_ModelerPropsPanelUiHelper")
public class ModelerPropsPanelUiHelper {

    private static final Logger log = LoggerFactory.getLogger(ModelerPropsPanelUiHelper.class);

    @Autowired
    protected DataManager dataManager;

    @Autowired
    protected Messages messages;


    /**
     * Mirrors one property change of a panel's model item into the diagram; only businessId, name,
     * async and documentation are forwarded.
     */
    public void handleCommonPropertiesChanged(InstanceContainer.ItemPropertyChangeEvent<? extends HasBusinessId> event,
                                              BpmnModeler modeler) {
        String property = event.getProperty();
        Object value = event.getValue();
        String businessId = event.getItem().getBusinessId();
        Map<String, Object> elementProperties = new HashMap<>();
        switch (property) {
            // The diagram element still carries the old id, so it is addressed by the previous
            // value and given the new one as its id property.
            case "businessId":
                String prevId = (String) event.getPrevValue();
                elementProperties.put("id", value);
                modeler.updateElementProperties(
                        new UpdateElementPropertiesCmd(prevId, elementProperties));
                break;
            case "name":
            case "async":
                elementProperties.put(property, value);
                modeler.updateElementProperties(
                        new UpdateElementPropertiesCmd(businessId, elementProperties));
                break;
            // Documentation is written as a list holding one bpmn:Documentation object whose text
            // is the new value.
            case "documentation":
                Map<String, Object> documentationProperties = new HashMap<>();
                documentationProperties.put("text", value);
                List<Map<String, Object>> objects =
                        Arrays.asList(documentationProperties);

                modeler.createAndSetListProperty(
                        new CreateAndSetListPropertyCmd(businessId, "documentation",
                                "bpmn:Documentation", objects));
                break;
            default:
                log.debug("Changing property {} cannot be handled", property);
                break;
        }
    }

    /**
     * Expects the container's selected item to be in its list; the list is edited in place, so the
     * table shows the new order.
     */
    public <T> void moveTableItemUp(CollectionContainer<T> collectionContainer,
                                     ListComponent<T> table,
                                     Runnable afterMoveCommand) {
        List<T> items = collectionContainer.getMutableItems();
        T currentItem = collectionContainer.getItem();
        int idx = items.indexOf(currentItem);
        if (idx == 0) {
            return;
        }
        // Example: for [a, b, c] with c selected, idx is 2; removal leaves [a, b] and inserting at
        // 1 gives [a, c, b].
        items.remove(currentItem);
        items.add(idx - 1, currentItem);
        table.setSelected(currentItem);

        // The optional callback runs only when an item actually moved; at the edge the method has
        // already returned.
        if (afterMoveCommand != null) {
            afterMoveCommand.run();
        }
    }

    public <T> void moveTableItemDown(CollectionContainer<T> collectionContainer,
                                      ListComponent<T> table,
                                      Runnable afterMoveCommand) {
        List<T> items = collectionContainer.getMutableItems();
        T currentItem = collectionContainer.getItem();
        int idx = items.indexOf(currentItem);
        // The last item cannot move down. Example: for [a, b, c] with a selected, removal gives
        // [b, c] and inserting at 1 gives [b, a, c].
        if (idx == items.size() - 1) {
            return;
        }
        items.remove(currentItem);

        items.add(idx + 1, currentItem);
        table.setSelected(currentItem);

        if (afterMoveCommand != null) {
            afterMoveCommand.run();
        }
    }

    /**
     * For the user-groups source the value is a comma-separated list of group codes, e.g.
     * "sales,hr", which becomes the matching group names joined by ", ". Codes are not trimmed,
     * names follow the query's order, and codes without a group are dropped. Other sources, and a
     * null or empty value, return the value unchanged.
     */
    public String generateCandidateGroupFieldCaption(String candidateGroupsValue, CandidateGroupsSource candidateGroupsSource) {
        if (candidateGroupsSource == CandidateGroupsSource.USER_GROUPS) {
            if (!Strings.isNullOrEmpty(candidateGroupsValue)) {
                List<String> groupCodes = Arrays.stream(candidateGroupsValue.split(","))
                        .collect(Collectors.toList());
                return dataManager.load(UserGroup.class)
                        .query("select g from bpm_UserGroup g where g.code in :codes")
                        .parameter("codes", groupCodes)
                        .list()
                        .stream()
                        .map(UserGroup::getName)
                        .collect(Collectors.joining(", "));
            }
        }
        return candidateGroupsValue;
    }

    public Map<String, String> getFormFieldTypesOptionsMap() {
        // LinkedHashMap keeps the listed order for the options; keys are localized captions looked
        // up per type name, values are the type names themselves.
        Map<String, String> formFieldTypes = new LinkedHashMap<>();
        List<String> typeNames = Arrays.asList("string", "multilineString", "long", "double", "boolean",
                "date", "dateTime", "localdate", "localdatetime", "entity", "entity-list", "file-description",
                "platformEnum", "enum");
        for (String typeName : typeNames) {
            formFieldTypes.put(messages.getMessage(ModelerPropsPanelUiHelper.class, typeName), typeName);
        }
        return formFieldTypes;
    }

    public Map<String, String> getProcessVariableTypesOptionsMap() {
        // Same shape as the form field map, but this list adds object and leaves out
        // multilineString and enum.
        Map<String, String> formFieldTypes = new LinkedHashMap<>();
        List<String> typeNames = Arrays.asList("string", "long", "double", "boolean",
                "date", "dateTime", "localdate", "localdatetime", "entity", "entity-list", "file-description",
                "platformEnum", "object");
        for (String typeName : typeNames) {
            formFieldTypes.put(messages.getMessage(ModelerPropsPanelUiHelper.class, typeName), typeName);
        }
        return formFieldTypes;
    }
}
