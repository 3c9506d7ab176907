/*
 * Lists attribute assignments for one entity, named by setEntityName, and opens
 * EntityAttributeEdit to create or edit a row, with the fragment's DataContext as the editor's
 * parent. Before each editor opens, the fragment computes which attribute names it may offer.
 * These are the non-system properties of the entity's meta class, minus names already in the
 * table, except the row being edited.
 */
package io.jmix.bpmui.screen.modeler.properties.entityattribute;

import com.google.common.base.Strings;

import io.jmix.bpm.entity.EntityAttributeModel;
import io.jmix.core.Metadata;
import io.jmix.core.MetadataTools;
import io.jmix.core.metamodel.model.MetaClass;
import io.jmix.core.metamodel.model.MetaProperty;
import io.jmix.core.metamodel.model.MetadataObject;
import io.jmix.ui.ScreenBuilders;
import io.jmix.ui.action.Action;
import io.jmix.ui.component.Table;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.model.DataContext;
import io.jmix.ui.screen.ScreenFragment;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;

@UiController("bpm_EntityAttributesFragment")
@UiDescriptor("entity-attributes-fragment.xml")
public class EntityAttributesFragment extends ScreenFragment {

    @Autowired
    protected ScreenBuilders screenBuilders;
    @Autowired
    protected DataContext dataContext;
    @Autowired
    protected Metadata metadata;
    @Autowired
    protected MetadataTools metadataTools;

    @Autowired
    private CollectionContainer<EntityAttributeModel> entityAttributesDc;
    @Autowired
    private Table<EntityAttributeModel> entityAttributesTable;

    /**
     * Name of the meta class whose properties are offered. When it is null or empty, the editor
     * gets no names at all.
     */
    protected String entityName;

    /**
     * Changing the entity clears the list, because the existing rows name attributes of the
     * previous entity.
     */
    public void setEntityName(String entityName) {
        this.entityName = entityName;

        entityAttributesDc.getMutableItems().clear();
    }

    @Subscribe("entityAttributesTable.create")
    protected void onEntityAttributeTableCreate(Action.ActionPerformedEvent event) {
        EntityAttributeEdit attributeEditScreen = screenBuilders.editor(entityAttributesTable)
                .withScreenClass(EntityAttributeEdit.class)
                .newEntity()
                .withParentDataContext(dataContext)
                .build();

        // Passing null excludes no name from the filter, so every attribute not yet used is
        // offered.
        attributeEditScreen.setEntityAttributes(getEntityAttributesWithMetaClass(null));

        attributeEditScreen.show();
    }

    @Subscribe("entityAttributesTable.edit")
    protected void onEntityAttributeTableEdit(Action.ActionPerformedEvent event) {
        EntityAttributeModel singleSelected = entityAttributesTable.getSingleSelected();
        // With no row selected, the edit action does nothing.
        if (singleSelected == null) {
            return;
        }
        EntityAttributeEdit attributeEditScreen = screenBuilders.editor(entityAttributesTable)
                .editEntity(singleSelected)
                .withScreenClass(EntityAttributeEdit.class)
                .withParentDataContext(dataContext)
                .build();

        // Passes the row's own name, so its current attribute stays in the editor's name options.
        attributeEditScreen.setEntityAttributes(getEntityAttributesWithMetaClass(singleSelected.getName()));

        attributeEditScreen.show();
    }

    /**
     * Example: an entity has non-system properties name, status and amount, and the table holds
     * name and status. Editing the status row yields status and amount. Creating a row yields only
     * amount.
     */
    protected Map<String, MetaProperty> getEntityAttributesWithMetaClass(@Nullable String editedAttributeName) {
        if (Strings.isNullOrEmpty(entityName)) {
            return Collections.emptyMap();
        }


        // Names of rows already in the table, except the one being edited, to be removed from the
        // offered set.
        List<String> alreadyAdded = entityAttributesDc.getItems().stream()
                .map(EntityAttributeModel::getName)
                .filter(attributeName -> !attributeName.equals(editedAttributeName))
                .collect(Collectors.toList());

        MetaClass metaClass = metadata.getClass(entityName);
        // System properties are left out. The result is keyed by property name, which is the map
        // EntityAttributeEdit uses for its name options.
        return metaClass.getProperties().stream()
                .filter(metaProperty -> !metadataTools.isSystem(metaProperty))
                .filter(metaProperty -> !alreadyAdded.contains(metaProperty.getName()))
                .collect(Collectors.toMap(MetadataObject::getName, Function.identity()));
    }
}
