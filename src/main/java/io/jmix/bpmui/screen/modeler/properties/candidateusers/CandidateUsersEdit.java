/*
 * Edits how an assignment gets its candidate users, from one of three sources: an expression, a
 * user-list provider bean method, or an explicit list of usernames. onBeforeShow sets which inputs
 * are visible and loads the stored value into the input for the current source. Value-change and
 * collection-change handlers then write candidateUsersValue and candidateUsers back onto the
 * edited entity. For the provider source, choosing a bean and method rebuilds the parameter fields
 * and replaces that bean's method entry. It also sends a create-or-update command to the modeler,
 * and removes the previous bean when the selection changes, so setModeler and
 * setParentModelElementBusinessId must be called before a provider is picked.
 */
package io.jmix.bpmui.screen.modeler.properties.candidateusers;

import com.google.common.base.Strings;

import io.jmix.bpm.entity.BeanMethodModel;
import io.jmix.bpm.entity.BeanMethodParamModel;
import io.jmix.bpm.entity.UserModel;
import io.jmix.bpm.reflection.MethodInfo;
import io.jmix.bpm.scanner.ClassPathScanner;
import io.jmix.bpmui.model.AssignmentDetailsModel;
import io.jmix.bpmui.model.CandidateUsersSource;
import io.jmix.bpmui.uicomponent.bpmnmodeler.BpmnModeler;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateSpringBeanCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.RemoveSpringBeanCmd;
import io.jmix.bpmui.util.BeanMethodModelHelper;
import io.jmix.core.Metadata;
import io.jmix.core.security.UserRepository;
import io.jmix.ui.component.Button;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.GroupBoxLayout;
import io.jmix.ui.component.HasValue;
import io.jmix.ui.component.SuggestionField;
import io.jmix.ui.component.Table;
import io.jmix.ui.component.TextField;
import io.jmix.ui.model.CollectionChangeType;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.EditedEntityContainer;
import io.jmix.ui.screen.StandardEditor;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

@UiController("bpm_CandidateUsersEdit")
@UiDescriptor("candidate-users-edit.xml")
@EditedEntityContainer("assignmentDetailsModelDc")
public class CandidateUsersEdit extends StandardEditor<AssignmentDetailsModel> {

    @Autowired
    protected TextField<String> candidateUsersExpressionField;
    @Autowired
    protected ComboBox<CandidateUsersSource> candidateUsersSourceLookup;

    @Autowired
    protected ComboBox<String> userListProviderLookup;
    @Autowired
    protected ComboBox<MethodInfo> userListProviderMethodNameField;
    @Autowired
    protected GroupBoxLayout userListProviderMethodParamsBox;

    @Autowired
    protected ClassPathScanner classPathScanner;

    @Autowired
    protected CollectionContainer<UserModel> usernamesDc;
    @Autowired
    protected Table<UserModel> usersTable;

    @Autowired
    protected Metadata metadata;
    @Autowired
    protected UserRepository userRepository;
    @Autowired
    protected SuggestionField<String> userSuggestionField;
    @Autowired
    protected Button usernameAddBtnId;
    @Autowired
    protected BeanMethodModelHelper beanMethodModelHelper;

    /**
     * Optional restriction of the selectable sources; it is read only in onBeforeShow, so it has
     * to be set before the screen is shown.
     */
    protected List<CandidateUsersSource> candidateUsersSourceList;
    private BpmnModeler modeler;
    /**
     * Identifies the modeler element that the create and remove spring bean commands target.
     */
    private String parentModelElementBusinessId;

    public void setParentModelElementBusinessId(String parentModelElementBusinessId) {
        this.parentModelElementBusinessId = parentModelElementBusinessId;
    }

    public void setModeler(BpmnModeler modeler) {
        this.modeler = modeler;
    }

    @Subscribe
    protected void onBeforeShow(BeforeShowEvent event) {
        initComponentsVisibility();
        initUserListProviderLookup();
        initUserSuggestionField();

        // Only the input matching the current source receives the stored value; for USERS the
        // stored value is a comma-separated username string that is split into container items.
        switch (getEditedEntity().getCandidateUsersSource()) {
            case EXPRESSION:
                candidateUsersExpressionField.setValue(getEditedEntity().getCandidateUsersValue());
                break;
            case USER_LIST_PROVIDER:
                userListProviderLookup.setValue(getEditedEntity().getCandidateUsersValue());
                break;
            case USERS:
                usernamesDc.setItems(candidateUsersValueToUserList(getEditedEntity().getCandidateUsersValue()));
                break;
            default:
                // do nothing
        }

        // When no list was supplied, the lookup keeps the options it already has.
        if (candidateUsersSourceList != null) {
            candidateUsersSourceLookup.setOptionsList(candidateUsersSourceList);
        }
    }

    protected void initUserSuggestionField() {
        // Suggestions are the usernames returned by a "like" lookup on the typed text.
        userSuggestionField.setSearchExecutor((searchString, searchParams) ->
                userRepository.getByUsernameLike(searchString).stream()
                        .map(UserDetails::getUsername)
                        .collect(Collectors.toList())
        );

        // Enter adds the typed name only if the repository can load that user; an unknown name
        // throws UsernameNotFoundException, which is swallowed, so the text stays in the field and
        // nothing is added.
        userSuggestionField.setEnterPressHandler(enterPressEvent -> {
            if (!Strings.isNullOrEmpty(enterPressEvent.getText())) {
                try {
                    userRepository.loadUserByUsername(enterPressEvent.getText());
                    addCandidateUser(enterPressEvent.getText());
                    userSuggestionField.clear();
                } catch (UsernameNotFoundException e) {
                    // do nothing
                }
            }
        });

        // The add button is enabled only while the suggestion field holds a non-empty value.
        userSuggestionField.addValueChangeListener(event ->
                usernameAddBtnId.setEnabled(!Strings.isNullOrEmpty(event.getValue())));
    }

    protected void addCandidateUser(String username) {
        // The duplicate check reads the entity's candidateUsers string, not the container; e.g.
        // "alice,bob" splits into [alice, bob], so adding "bob" does nothing. A null string
        // becomes "" and splits to a single empty name. Each add fires ADD_ITEMS, which rebuilds
        // the string, keeping this check in step with the table.
        List<String> currentUsernames = Arrays.asList(
                Optional.ofNullable(getEditedEntity().getCandidateUsers()).orElse("")
                        .split(","));

        if (!currentUsernames.contains(username)) {
            UserModel userModel = metadata.create(UserModel.class);
            userModel.setUsername(username);
            usernamesDc.getMutableItems().add(userModel);
        }
    }

    @Subscribe(target = Target.DATA_CONTAINER, id = "assignmentDetailsModelDc")
    protected void onAssignmentDetailsModelDcItemPropertyChange(
            InstanceContainer.ItemPropertyChangeEvent<AssignmentDetailsModel> event) {

        // On a source switch, all three inputs are cleared so a value from the old source is not
        // carried over to the new one.
        if ("candidateUsersSource".equals(event.getProperty())) {
            initComponentsVisibility();

            usernamesDc.getMutableItems().clear();
            candidateUsersExpressionField.setValue(null);
            userListProviderLookup.setValue(null);
        }
    }

    /**
     * Each input is shown only for its own source; a source matching none of the three hides all
     * of them.
     */
    protected void initComponentsVisibility() {
        usersTable.setVisible(getEditedEntity().getCandidateUsersSource() == CandidateUsersSource.USERS);

        candidateUsersExpressionField.setVisible(getEditedEntity().getCandidateUsersSource() == CandidateUsersSource.EXPRESSION);

        userListProviderLookup.setVisible(getEditedEntity().getCandidateUsersSource() == CandidateUsersSource.USER_LIST_PROVIDER);
    }

    protected void initUserListProviderLookup() {
        // Maps a display label to the bean name, sorted by label through the TreeMap. For example,
        // bean "myProvider" with description "Sales team" is listed as "myProvider (Sales team)"
        // and stores "myProvider". With an empty description the label is just the bean name. Two
        // entries producing the same label throw IllegalStateException.
        Map<String, String> userProviderOptionsMap = classPathScanner.getUserListProviderBeanNamesWithDescription()
                .entrySet().stream()
                .collect(Collectors.toMap(
                        entry -> Strings.isNullOrEmpty(entry.getValue()) ? entry.getKey() : entry.getKey() + " (" + entry.getValue() + ")",
                        Map.Entry::getKey,
                        (u, v) -> {
                            throw new IllegalStateException(String.format("Duplicate key %s", u));
                        },
                        TreeMap::new));

        userListProviderLookup.setOptionsMap(userProviderOptionsMap);
    }

    @Subscribe("candidateUsersExpressionField")
    protected void onCandidateUsersExpressionFieldValueChange(HasValue.ValueChangeEvent<String> event) {
        updateUserCandidatesValue();
    }

    @Subscribe("userListProviderLookup")
    protected void onUserListProviderLookupValueChange(HasValue.ValueChangeEvent<String> event) {
        // The previously chosen bean is removed from the modeler before the new one is set up, so
        // the element does not keep a stale bean.
        if (!Strings.isNullOrEmpty(event.getPrevValue())) {
            modeler.removeSpringBean(new RemoveSpringBeanCmd(parentModelElementBusinessId, event.getPrevValue()));
        }

        // The helper fills the method combo and parameter box for the newly chosen bean, using the
        // entity's existing bean methods.
        beanMethodModelHelper.initSpringBeanFields(userListProviderMethodNameField, userListProviderMethodParamsBox, event.getValue(), getEditedEntity().getBeanMethods());

        // Clearing the provider also clears both stored values.
        if (Strings.isNullOrEmpty(event.getValue())) {
            getEditedEntity().setCandidateUsersValue(null);
            getEditedEntity().setCandidateUsers(null);
        }
    }

    @Subscribe("userListProviderMethodNameField")
    public void onUserListProviderMethodNameFieldValueChange(HasValue.ValueChangeEvent<MethodInfo> event) {
        MethodInfo methodInfo = event.getValue();
        String providerBeanName = userListProviderLookup.getValue();

        // Without both a method and a provider bean there is nothing to call, so the parameter
        // fields are dropped and the entity is left unchanged.
        if (methodInfo == null || Strings.isNullOrEmpty(providerBeanName)) {
            userListProviderMethodParamsBox.removeAll();
            return;
        }

        String methodName = methodInfo.getName();
        List<BeanMethodParamModel> beanMethodParamModels =
                beanMethodModelHelper.getBeanMethodParamModels(providerBeanName, methodInfo, getEditedEntity().getBeanMethods());

        // Both callbacks recompute the model on any parameter edit. beanMethodParamModels is the
        // list the fields were built from, so each recompute resends that same list.
        beanMethodModelHelper.initBeanMethodParamsGroupBox(userListProviderMethodParamsBox, beanMethodParamModels,
                getValueChangeEventConsumer(providerBeanName, methodName, beanMethodParamModels)::accept,
                getValueChangeEventConsumer(providerBeanName, methodName, beanMethodParamModels)::accept);

        // Writes straight away, so a method without parameters is stored even though no parameter
        // field will ever fire.
        updateAssignmentDetailsModel(providerBeanName, methodName, beanMethodParamModels);
    }

    protected Consumer<HasValue.ValueChangeEvent> getValueChangeEventConsumer(String providerBeanName, String methodName, List<BeanMethodParamModel> beanMethodParamModels) {
        // Captures bean, method and parameter list, so every later field change rebuilds the model
        // for this exact selection.
        return valueChangeEvent -> updateAssignmentDetailsModel(providerBeanName, methodName, beanMethodParamModels);
    }

    /**
     * Replaces the first entry for this bean with a fresh one. Because every update goes through
     * this replacement, these updates leave at most one entry per provider bean.
     * candidateUsersValue holds the bean name, while candidateUsers holds the call expression
     * built by the helper. The modeler then receives the same bean, method and parameters.
     */
    protected void updateAssignmentDetailsModel(String providerBeanName, String methodName, List<BeanMethodParamModel> beanMethodParamModels) {
        // Update model
        getEditedEntity().getBeanMethods().stream()
                .filter(beanMethodModel -> providerBeanName.equals(beanMethodModel.getBeanName()))
                .findFirst()
                .ifPresent(existedBeanMethod -> getEditedEntity().getBeanMethods().remove(existedBeanMethod));

        BeanMethodModel beanMethod = metadata.create(BeanMethodModel.class);
        beanMethod.setBeanName(providerBeanName);
        beanMethod.setMethodName(methodName);
        beanMethod.setMethodParams(beanMethodParamModels);
        getEditedEntity().getBeanMethods().add(beanMethod);

        getEditedEntity().setCandidateUsersValue(providerBeanName);
        getEditedEntity().setCandidateUsers(beanMethodModelHelper.buildCallSpringBeanMethodExpression(providerBeanName, methodName, beanMethodParamModels));

        // Update spring bean in the modeler
        modeler.createOrUpdateSpringBean(new CreateOrUpdateSpringBeanCmd(parentModelElementBusinessId, providerBeanName, methodName, beanMethodParamModels));
    }

    @Subscribe(id = "usernamesDc", target = Target.DATA_CONTAINER)
    protected void onUsersDcCollectionChange(CollectionContainer.CollectionChangeEvent<UserModel> event) {
        // Only additions and removals rebuild the value; other change types leave the entity as it
        // is.
        if (event.getChangeType() == CollectionChangeType.ADD_ITEMS
                || event.getChangeType() == CollectionChangeType.REMOVE_ITEMS) {

            updateUserCandidatesValue();
        }
    }

    /**
     * For USERS the usernames are joined with commas, e.g. [alice, bob] gives "alice,bob", stored
     * in both fields. For EXPRESSION the typed text is copied into both. USER_LIST_PROVIDER is not
     * handled here; updateAssignmentDetailsModel writes its values.
     */
    protected void updateUserCandidatesValue() {
        CandidateUsersSource candidateUsersSource = getEditedEntity().getCandidateUsersSource();
        if (candidateUsersSource == CandidateUsersSource.USERS) {
            String value = usernamesDc.getItems().stream()
                    .map(UserModel::getUsername)
                    .collect(Collectors.joining(","));

            getEditedEntity().setCandidateUsersValue(value);
            getEditedEntity().setCandidateUsers(value);
        } else if (candidateUsersSource == CandidateUsersSource.EXPRESSION) {
            getEditedEntity().setCandidateUsersValue(candidateUsersExpressionField.getValue());
            getEditedEntity().setCandidateUsers(candidateUsersExpressionField.getValue());
        }
    }

    /**
     * Reverses the comma join. A null or empty value yields an empty list. Parts are not trimmed,
     * so "alice, bob" produces the username " bob" with a leading space.
     */
    protected List<UserModel> candidateUsersValueToUserList(String value) {
        List<UserModel> users = new ArrayList<>();
        if (!Strings.isNullOrEmpty(value)) {
            users = Arrays.stream(value.split(","))
                    .map(username -> {
                        UserModel userModel = metadata.create(UserModel.class);
                        userModel.setUsername(username);
                        return userModel;
                    })
                    .collect(Collectors.toList());
        }

        return users;
    }

    public void setCandidateUsersSourceList(List<CandidateUsersSource> candidateUsersSourceList) {
        this.candidateUsersSourceList = candidateUsersSourceList;
    }

    @Subscribe("usernameAddBtnId")
    public void onUsernameAddBtnIdClick(Button.ClickEvent event) {
        // Adds the selected suggestion and clears the field; an empty value is ignored.
        if (!Strings.isNullOrEmpty(userSuggestionField.getValue())) {
            addCandidateUser(userSuggestionField.getValue());
            userSuggestionField.clear();
        }
    }
}
