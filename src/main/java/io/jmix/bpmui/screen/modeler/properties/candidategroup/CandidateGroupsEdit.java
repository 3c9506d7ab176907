/*
 * Edits an assignment's candidate groups from one of three sources: user groups picked in a table,
 * a free expression, or a provider bean whose method and parameters are chosen. Before show, the
 * stored source value is decoded into the matching control. Each control's change listener writes
 * two properties back to the edited entity: candidateGroupsValue, the form read back on reopening,
 * and candidateGroups, the final value. For provider beans it also keeps a BeanMethodModel in the
 * entity's bean methods and mirrors each change into the BPMN modeler through Spring bean
 * commands. The modeler and parent element id must be set before those listeners fire.
 */
package io.jmix.bpmui.screen.modeler.properties.candidategroup;

import com.google.common.base.Strings;

import io.jmix.bpm.entity.BeanMethodModel;
import io.jmix.bpm.entity.BeanMethodParamModel;
import io.jmix.bpm.entity.UserGroup;
import io.jmix.bpm.reflection.MethodInfo;
import io.jmix.bpm.scanner.ClassPathScanner;
import io.jmix.bpmui.model.AssignmentDetailsModel;
import io.jmix.bpmui.model.CandidateGroupsSource;
import io.jmix.bpmui.uicomponent.bpmnmodeler.BpmnModeler;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateSpringBeanCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.RemoveSpringBeanCmd;
import io.jmix.bpmui.util.BeanMethodModelHelper;
import io.jmix.core.DataManager;
import io.jmix.core.Metadata;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.GroupBoxLayout;
import io.jmix.ui.component.HasValue;
import io.jmix.ui.component.Table;
import io.jmix.ui.component.TextField;
import io.jmix.ui.model.CollectionChangeType;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.EditedEntityContainer;
import io.jmix.ui.screen.Screen;
import io.jmix.ui.screen.StandardEditor;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

@UiController("bpm_GroupCandidatesEdit")
@UiDescriptor("candidate-groups-edit.xml")
@EditedEntityContainer("assignmentDetailsModelDc")
public class CandidateGroupsEdit extends StandardEditor<AssignmentDetailsModel> {

    @Autowired
    protected CollectionContainer<UserGroup> userGroupsDc;

    @Autowired
    protected DataManager dataManager;

    @Autowired
    protected ClassPathScanner classPathScanner;

    @Autowired
    protected BeanMethodModelHelper beanMethodModelHelper;

    @Autowired
    protected TextField<String> candidateGroupsExpressionField;

    @Autowired
    protected Table<UserGroup> userGroupsTable;

    @Autowired
    protected ComboBox<String> userGroupListProviderLookup;

    @Autowired
    protected ComboBox<CandidateGroupsSource> candidateGroupsSourceLookup;

    @Autowired
    protected GroupBoxLayout userGroupListProviderMethodParamsBox;

    @Autowired
    protected ComboBox<MethodInfo> userGroupListProviderMethodNameLookup;

    @Autowired
    protected Metadata metadata;

    /**
     * Optional restriction of the source lookup's options; when null, the lookup keeps its default
     * options.
     */
    protected List<CandidateGroupsSource> availableCandidateGroupSourceList;

    private BpmnModeler modeler;
    /**
     * Business id of the BPMN element that owns the assignment; passed to every modeler command so
     * the Spring bean is attached to that element.
     */
    private String parentModelElementBusinessId;

    public void setParentModelElementBusinessId(String parentModelElementBusinessId) {
        this.parentModelElementBusinessId = parentModelElementBusinessId;
    }

    public void setModeler(BpmnModeler modeler) {
        this.modeler = modeler;
    }

    @Subscribe
    protected void onBeforeShow(Screen.BeforeShowEvent event) {
        initUserGroupListProviderLookup();
        initComponentsVisibility();

        // The edited entity must already have a source; a null source makes this enum switch throw
        // a NullPointerException.
        switch (getEditedEntity().getCandidateGroupsSource()) {
            case USER_GROUPS:
                // In this source the stored value is a comma-separated list of group codes, loaded
                // back as entities for the table.
                List<UserGroup> userGroups = candidateGroupsValueToUserGroupList(getEditedEntity().getCandidateGroupsValue());
                userGroupsDc.setItems(userGroups);
                break;
            case EXPRESSION:
                candidateGroupsExpressionField.setValue(getEditedEntity().getCandidateGroupsValue());
                break;
            case USER_GROUP_LIST_PROVIDER:
                // Setting the value fires the lookup's change listener, which rebuilds the method
                // and parameter fields from the saved bean methods.
                userGroupListProviderLookup.setValue(getEditedEntity().getCandidateGroupsValue());
                break;
        }
        if (availableCandidateGroupSourceList != null) {
            candidateGroupsSourceLookup.setOptionsList(availableCandidateGroupSourceList);
        }
    }

    /**
     * Only the controls for the current source are shown; the provider source shows three
     * controls: the bean, its method and its parameters.
     */
    protected void initComponentsVisibility() {
        userGroupsTable.setVisible(getEditedEntity().getCandidateGroupsSource() == CandidateGroupsSource.USER_GROUPS);
        candidateGroupsExpressionField.setVisible(getEditedEntity().getCandidateGroupsSource() == CandidateGroupsSource.EXPRESSION);
        boolean isUserGroupListProvider = getEditedEntity().getCandidateGroupsSource() == CandidateGroupsSource.USER_GROUP_LIST_PROVIDER;
        userGroupListProviderLookup.setVisible(isUserGroupListProvider);
        userGroupListProviderMethodNameLookup.setVisible(isUserGroupListProvider);
        userGroupListProviderMethodParamsBox.setVisible(isUserGroupListProvider);
    }

    @Subscribe(id = "assignmentDetailsModelDc", target = Target.DATA_CONTAINER)
    protected void onAssignmentDetailsModelDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<AssignmentDetailsModel> event) {
        // A source switch clears every input so that no value from the previous source survives;
        // nulling the provider lookup also fires its listener, which removes the old bean from the
        // modeler.
        if ("candidateGroupsSource".equals(event.getProperty())) {
            initComponentsVisibility();
            userGroupsDc.getMutableItems().clear();
            candidateGroupsExpressionField.setValue(null);
            userGroupListProviderLookup.setValue(null);
        }
    }

    @Subscribe("userGroupListProviderLookup")
    protected void onUserGroupListProviderLookupValueChange(HasValue.ValueChangeEvent<String> event) {
        // Only the previously selected bean is removed, so at most the current provider stays
        // registered on the element.
        if (!Strings.isNullOrEmpty(event.getPrevValue())) {
            modeler.removeSpringBean(new RemoveSpringBeanCmd(parentModelElementBusinessId, event.getPrevValue()));
        }
        // Rebuilds the method choice and parameter fields for the new bean, restoring a selection
        // stored in the entity's bean methods.
        beanMethodModelHelper.initSpringBeanFields(userGroupListProviderMethodNameLookup, userGroupListProviderMethodParamsBox,
                event.getValue(), getEditedEntity().getBeanMethods());

        // Clearing the provider leaves no candidate groups at all.
        if (Strings.isNullOrEmpty(event.getValue())) {
            getEditedEntity().setCandidateGroupsValue(null);
            getEditedEntity().setCandidateGroups(null);
        }
    }

    @Subscribe("candidateGroupsExpressionField")
    protected void onCandidateGroupsExpressionFieldValueChange(HasValue.ValueChangeEvent<String> event) {
        updateCandidateGroupsValue();
    }

    @Subscribe(id = "userGroupsDc", target = Target.DATA_CONTAINER)
    protected void onUserGroupsDcCollectionChange(CollectionContainer.CollectionChangeEvent<UserGroup> event) {
        // Other change types are ignored, so only user edits to the table rewrite the value.
        if (event.getChangeType() == CollectionChangeType.ADD_ITEMS || event.getChangeType() == CollectionChangeType.REMOVE_ITEMS) {
            updateCandidateGroupsValue();
        }
    }

    /**
     * The provider source is not handled here; updateAssignmentDetailsModel writes its values. For
     * example, groups with codes managers and hr give "managers,hr" in both properties.
     */
    protected void updateCandidateGroupsValue() {
        CandidateGroupsSource candidateGroupsSource = getEditedEntity().getCandidateGroupsSource();
        if (candidateGroupsSource == CandidateGroupsSource.USER_GROUPS) {
            String value = userGroupsDc.getItems().stream().map(UserGroup::getCode).collect(Collectors.joining(","));
            getEditedEntity().setCandidateGroupsValue(value);
            getEditedEntity().setCandidateGroups(value);
        } else if (candidateGroupsSource == CandidateGroupsSource.EXPRESSION) {
            getEditedEntity().setCandidateGroupsValue(candidateGroupsExpressionField.getValue());
            getEditedEntity().setCandidateGroups(candidateGroupsExpressionField.getValue());
        }
    }

    /**
     * Inverse of the joining in updateCandidateGroupsValue; null or empty input gives an empty
     * list, and codes with no matching group are dropped.
     */
    protected List<UserGroup> candidateGroupsValueToUserGroupList(String value) {
        List<UserGroup> userGroups = new ArrayList<>();
        if (!Strings.isNullOrEmpty(value)) {
            // Parts are not trimmed, so "a, b" yields the codes "a" and " b".
            List<String> groupCodes = Arrays.stream(value.split(","))
                    .collect(Collectors.toList());

            // The query has no ordering, so the loaded order need not match the order of codes in
            // the string.
            userGroups = dataManager.load(UserGroup.class)
                    .query("select g from bpm_UserGroup g where g.code in :codes")
                    .parameter("codes", groupCodes)
                    .list();
        }
        return userGroups;
    }

    protected void initUserGroupListProviderLookup() {
        // Maps a caption to a bean name: a bean myProvider with description Sales is shown as
        // "myProvider (Sales)", and one without a description just as "myProvider". The TreeMap
        // sorts the options by caption.
        Map<String, String> userProviderOptionsMap = classPathScanner.getUserGroupListProviderBeanNamesWithDescription()
                .entrySet().stream()
                .collect(Collectors.toMap(
                        entry -> Strings.isNullOrEmpty(entry.getValue())
                                ? entry.getKey()
                                : entry.getKey() + " (" + entry.getValue() + ")",
                        Map.Entry::getKey,
                        (u, v) -> {
                            // Reached only when two beans produce the same caption.
                            throw new IllegalStateException(String.format("Duplicate key %s", u));
                        },
                        TreeMap::new
                ));
        userGroupListProviderLookup.setOptionsMap(userProviderOptionsMap);
    }

    /**
     * Must be called before the screen is shown, since onBeforeShow is the only place the list is
     * applied.
     */
    public void setAvailableCandidateGroupSourceList(List<CandidateGroupsSource> availableCandidateGroupSourceList) {
        this.availableCandidateGroupSourceList = availableCandidateGroupSourceList;
    }

    @Subscribe("userGroupListProviderMethodNameLookup")
    public void onUserGroupListProviderMethodNameFieldValueChange(HasValue.ValueChangeEvent<MethodInfo> event) {
        MethodInfo methodInfo = event.getValue();
        String providerBeanName = userGroupListProviderLookup.getValue();
        // Both a method and a bean are needed; otherwise the parameter fields are removed and
        // nothing is saved.
        if (methodInfo != null && !Strings.isNullOrEmpty(providerBeanName)) {
            String methodName = methodInfo.getName();
            List<BeanMethodParamModel> beanMethodParamModels = beanMethodModelHelper.getBeanMethodParamModels(providerBeanName, methodInfo, getEditedEntity().getBeanMethods());

            // Both callbacks share one handler, so any parameter edit re-saves the bean, method
            // and parameters together.
            beanMethodModelHelper.initBeanMethodParamsGroupBox(userGroupListProviderMethodParamsBox, beanMethodParamModels,
                    getValueChangeEventConsumer(providerBeanName, methodName, beanMethodParamModels)::accept,
                    getValueChangeEventConsumer(providerBeanName, methodName, beanMethodParamModels)::accept);

            // Saved at once so that choosing a method without touching its parameters is still
            // recorded.
            updateAssignmentDetailsModel(providerBeanName, methodName, beanMethodParamModels);

        } else {
            userGroupListProviderMethodParamsBox.removeAll();
        }
    }

    /**
     * Captures the bean, method and parameter list so that a later field change re-saves exactly
     * this selection.
     */
    protected Consumer<HasValue.ValueChangeEvent> getValueChangeEventConsumer(String providerBeanName,
                                                                              String methodName,
                                                                              List<BeanMethodParamModel> beanMethodParamModels) {
        return (valueChangeEvent -> updateAssignmentDetailsModel(providerBeanName, methodName, beanMethodParamModels));
    }

    protected void updateAssignmentDetailsModel(String providerBeanName,
                                                String methodName,
                                                List<BeanMethodParamModel> beanMethodParamModels) {
        // Removes the first entry for this bean before adding a new one, so entries added only
        // through here stay at one per bean.
        getEditedEntity().getBeanMethods().stream()
                .filter(beanMethodModel -> providerBeanName.equals(beanMethodModel.getBeanName()))
                .findFirst()
                .ifPresent(existedBeanMethod -> getEditedEntity().getBeanMethods().remove(existedBeanMethod));

        BeanMethodModel beanMethod = metadata.create(BeanMethodModel.class);
        beanMethod.setBeanName(providerBeanName);
        beanMethod.setMethodName(methodName);
        beanMethod.setMethodParams(beanMethodParamModels);
        getEditedEntity().getBeanMethods().add(beanMethod);

        // The value keeps just the bean name, which onBeforeShow puts back into the lookup, while
        // candidateGroups gets the built method call expression.
        getEditedEntity().setCandidateGroupsValue(providerBeanName);
        getEditedEntity().setCandidateGroups(beanMethodModelHelper.buildCallSpringBeanMethodExpression(providerBeanName, methodName, beanMethodParamModels));

        // Called on every change, so the modeler's bean definition follows the latest method and
        // parameters.
        modeler.createOrUpdateSpringBean(new CreateOrUpdateSpringBeanCmd(parentModelElementBusinessId, providerBeanName, methodName, beanMethodParamModels));
    }
}
