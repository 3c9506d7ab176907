/*
 * Keeps a BPMN modeler in step with the extension properties of one model element while the user
 * edits them in a table. setParentModelElement loads the element's property list into the
 * container. After that, adding or removing a row sends a create-or-update or remove command to
 * the modeler, and so does a change to a row's field. Each command is addressed by the element's
 * business id and a property name. setModeler must be called before any such change, because the
 * handlers use the modeler without a null check.
 */
package io.jmix.bpmui.screen.modeler.properties.extensionproperties;

import io.jmix.bpmui.model.ExtensionPropertyModel;
import io.jmix.bpmui.model.HasExtensionProperties;
import io.jmix.bpmui.uicomponent.bpmnmodeler.BpmnModeler;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateExtensionPropertyCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.RemoveExtensionPropertyCmd;
import io.jmix.ui.ScreenBuilders;
import io.jmix.ui.action.Action;
import io.jmix.ui.component.Table;
import io.jmix.ui.model.CollectionChangeType;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.model.DataContext;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.ScreenFragment;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

@UiController("bpm_ExtensionPropertiesFragment")
@UiDescriptor("extension-properties-fragment.xml")
public class ExtensionPropertiesFragment extends ScreenFragment {

    @Autowired
    protected Table<ExtensionPropertyModel> extensionPropertiesTable;
    @Autowired
    protected CollectionContainer<ExtensionPropertyModel> extensionPropertiesDc;
    @Autowired
    protected ScreenBuilders screenBuilders;
    @Autowired
    protected DataContext dataContext;

    /**
     * Receives every command produced by the container handlers below.
     */
    protected BpmnModeler modeler;

    /**
     * Supplies the business id that tells the modeler which element the property commands apply
     * to.
     */
    protected HasExtensionProperties parentModelElement;

    public void setModeler(BpmnModeler modeler) {
        this.modeler = modeler;
    }

    public void setParentModelElement(HasExtensionProperties parentModelElement) {
        this.parentModelElement = parentModelElement;
        // Loading items this way does not produce an add or remove change, so no commands reach
        // the modeler for properties it already has.
        extensionPropertiesDc.setItems(parentModelElement.getExtensionProperties());
    }

    @Subscribe(id = "extensionPropertiesDc", target = Target.DATA_CONTAINER)
    public void onExtensionPropertiesDcCollectionChange(CollectionContainer.CollectionChangeEvent<ExtensionPropertyModel> event) {
        // Only add and remove changes are forwarded, and any other change type is ignored.
        if (event.getChangeType() == CollectionChangeType.ADD_ITEMS ||
                event.getChangeType() == CollectionChangeType.REMOVE_ITEMS) {
            // Only the first changed item is read, so each event is treated as carrying a single
            // property.
            ExtensionPropertyModel extensionProperty = event.getChanges().iterator().next();
            CollectionChangeType changeType = event.getChangeType();
            if (changeType == CollectionChangeType.ADD_ITEMS) {
                // A new property is sent under its own name as the key, with its name and value as
                // the attributes to set.
                Map<String, Object> properties = new HashMap<>();
                properties.put("name", extensionProperty.getName());
                properties.put("value", extensionProperty.getValue());
                modeler.createOrUpdateExtensionProperty(
                        new CreateOrUpdateExtensionPropertyCmd(parentModelElement.getBusinessId(), extensionProperty.getName(), properties));
            } else if (changeType == CollectionChangeType.REMOVE_ITEMS) {
                // Removal names the property only, because the modeler identifies it by the
                // element id and that name.
                modeler.removeExtensionProperty(
                        new RemoveExtensionPropertyCmd(parentModelElement.getBusinessId(), extensionProperty.getName()));
            }
        }
    }

    @Subscribe(id = "extensionPropertiesDc", target = Target.DATA_CONTAINER)
    public void onExtensionPropertiesDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<ExtensionPropertyModel> event) {
        ExtensionPropertyModel extensionProperty = event.getItem();
        // when the name itself changes, the property is still known to the modeler by its previous name
        String propertyName = "name".equals(event.getProperty()) ?
                (String) event.getPrevValue() : extensionProperty.getName();

        // For example, renaming "a" to "b" sends key "a" with name "b", so the modeler updates the
        // existing entry rather than adding a second one.
        Map<String, Object> properties = new HashMap<>();
        properties.put("name", extensionProperty.getName());
        properties.put("value", extensionProperty.getValue());
        modeler.createOrUpdateExtensionProperty(
                new CreateOrUpdateExtensionPropertyCmd(parentModelElement.getBusinessId(), propertyName, properties));
    }

    /**
     * Opens the editor for a new instance, and once committed it is added to the table's
     * container, which raises the add change handled above.
     */
    @Subscribe("extensionPropertiesTable.create")
    public void onExtensionPropertiesTableCreate(Action.ActionPerformedEvent event) {
        ExtensionPropertyEdit extensionPropertyEdit =
                screenBuilders.editor(extensionPropertiesTable)
                        .newEntity()
                        .withScreenClass(ExtensionPropertyEdit.class)
                        .withParentDataContext(dataContext)
                        .build();
        extensionPropertyEdit.show();
    }

    /**
     * Without an explicit entity, the builder edits the table's selected row.
     */
    @Subscribe("extensionPropertiesTable.edit")
    public void onExtensionPropertiesTableEdit(Action.ActionPerformedEvent event) {
        ExtensionPropertyEdit extensionPropertyEdit =
                screenBuilders.editor(extensionPropertiesTable)
                        .withScreenClass(ExtensionPropertyEdit.class)
                        .withParentDataContext(dataContext)
                        .build();
        extensionPropertyEdit.show();
    }
}
