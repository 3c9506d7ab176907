/*
 * Shows FieldModel rows in a table and opens FieldEdit to create or edit them, committing into
 * this fragment's data context. initForDelegateClassInfo rebuilds the list from the matching
 * delegate class, adding one field per expression field name with only its name set.
 */
package io.jmix.bpmui.screen.modeler.properties.field;

import com.google.common.base.Strings;

import io.jmix.bpm.scanner.DelegateClassInfo;
import io.jmix.bpmui.model.FieldModel;
import io.jmix.core.Metadata;
import io.jmix.ui.ScreenBuilders;
import io.jmix.ui.action.Action;
import io.jmix.ui.component.Table;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.model.DataContext;
import io.jmix.ui.screen.ScreenFragment;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@UiController("bpm_FieldsFragment")
@UiDescriptor("fields-fragment.xml")
public class FieldsFragment extends ScreenFragment {

    @Autowired
    protected Table<FieldModel> fieldsTable;
    @Autowired
    protected ScreenBuilders screenBuilders;
    @Autowired
    protected DataContext dataContext;
    @Autowired
    protected CollectionContainer<FieldModel> fieldsDc;

    @Autowired
    protected Metadata metadata;

    @Subscribe("fieldsTable.create")
    protected void onFieldsTableCreate(final Action.ActionPerformedEvent event) {
        // After commit, the new instance is added to fieldsDc through the table.
        FieldEdit fieldEdit = screenBuilders.editor(fieldsTable)
                .withScreenClass(FieldEdit.class)
                .newEntity()
                .withParentDataContext(dataContext)
                .build();
        fieldEdit.show();
    }

    @Subscribe("fieldsTable.edit")
    protected void onFieldsTableEdit(final Action.ActionPerformedEvent event) {
        FieldModel fieldModel = fieldsTable.getSingleSelected();
        // The selected row is passed explicitly as the entity to edit.
        FieldEdit fieldEdit = screenBuilders.editor(fieldsTable)
                .editEntity(fieldModel)
                .withScreenClass(FieldEdit.class)
                .withParentDataContext(dataContext)
                .build();
        fieldEdit.show();
    }

    public void initForDelegateClassInfo(List<DelegateClassInfo> delegateClassInfoList,
                                         String delegateClassName) {
        // The list is cleared first, so a null or empty class name leaves the table empty.
        fieldsDc.getMutableItems().clear();

        if (Strings.isNullOrEmpty(delegateClassName)) {
            return;
        }

        delegateClassInfoList.stream()
                .filter(listenerInfo -> delegateClassName.equals(listenerInfo.getClassName()))
                .findAny()
                .ifPresent(delegateClassInfo -> {
                    for (String expressionFieldName : delegateClassInfo.getExpressionFieldNames()) {
                        // The instance returned by merge is the one the data context tracks, so
                        // that instance is the one added to the container.
                        FieldModel fieldModel = dataContext.merge(metadata.create(FieldModel.class));
                        fieldModel.setName(expressionFieldName);
                        fieldsDc.getMutableItems().add(fieldModel);
                    }
                });
    }
}
