/*
 * Edits a single execution listener entry in a dialog. Before the screen shows, it collects
 * delegate classes from the classpath scanner and fills the class-name and delegate-expression
 * combo boxes. It then sets the event and type lookups, and the chosen type decides which of the
 * three value inputs is visible. Whenever the edited item's className or delegateExpression
 * changes, the fields fragment is reinitialized for the matching class, so both lookup sources
 * must be filled before such changes arrive.
 */
package io.jmix.bpmui.screen.modeler.properties.executionlistener;

import com.google.common.base.Strings;

import io.jmix.bpm.scanner.ClassPathScanner;
import io.jmix.bpm.scanner.DelegateClassInfo;
import io.jmix.bpmui.model.ExecutionListenerModel;
import io.jmix.bpmui.screen.modeler.properties.field.FieldsFragment;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.TextField;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.EditedEntityContainer;
import io.jmix.ui.screen.MessageBundle;
import io.jmix.ui.screen.PrimaryEditorScreen;
import io.jmix.ui.screen.StandardEditor;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.flowable.engine.delegate.ExecutionListener;
import org.flowable.engine.delegate.JavaDelegate;
import org.springframework.beans.factory.annotation.Autowired;

@UiController("ExecutionListenerModel.edit")
@UiDescriptor("execution-listener-edit.xml")
@PrimaryEditorScreen(ExecutionListenerModel.class)
@EditedEntityContainer("executionListenerDc")
public class ExecutionListenerEdit extends StandardEditor<ExecutionListenerModel> {

    @Autowired
    protected ComboBox<String> typeLookup;
    @Autowired
    protected ComboBox<String> classNameLookup;
    @Autowired
    protected ClassPathScanner classPathScanner;
    @Autowired
    protected ComboBox<String> eventLookup;
    @Autowired
    protected InstanceContainer<ExecutionListenerModel> executionListenerDc;
    @Autowired
    protected MessageBundle messageBundle;
    @Autowired
    protected TextField<String> expressionField;
    @Autowired
    protected ComboBox<String> delegateExpressionField;
    @Autowired
    protected FieldsFragment fieldsFragment;

    /**
     * Filled once in onBeforeShow from the execution-listener scan and then the Java-delegate
     * scan. It supplies the class-name options and is handed to the fields fragment so it can find
     * the selected class's info.
     */
    protected List<DelegateClassInfo> delegateClassInfoList = new ArrayList<>();
    /**
     * Maps bean name to implementing class name. Insertion order keeps the scan order in the
     * options, with execution listeners first. If a bean name appears in both scans, the
     * JavaDelegate class overwrites the value, but the key keeps its first position.
     */
    protected Map<String, String> delegateExpressionBeansWithImplClassNames = new LinkedHashMap<>();

    @Subscribe
    protected void onBeforeShow(BeforeShowEvent event) {
        delegateClassInfoList.addAll(classPathScanner.getDelegateClassInfoList(DelegateClassInfo.DelegateClassInfoType.EXECUTION_LISTENER));
        delegateClassInfoList.addAll(classPathScanner.getDelegateClassInfoList(DelegateClassInfo.DelegateClassInfoType.JAVA_DELEGATE));

        initClassNameLookup();
        initDelegateExpressionField();

        initEventLookup();
        initTypeLookup();
    }

    protected void initEventLookup() {
        eventLookup.setOptionsList(getEventLookupOptionsList());
        // Only a null or empty event gets the "start" default, so an existing listener keeps its
        // event.
        if (Strings.isNullOrEmpty(executionListenerDc.getItem().getEvent())) {
            eventLookup.setValue("start");
        }
    }

    protected void initTypeLookup() {
        typeLookup.setOptionsMap(getTypeLookupOptionsMap());
        String initialType = evaluateInitialTypeValue();
        // The value is set before the change listener below is added, so opening an existing
        // listener does not wipe its stored class, expression or delegate expression.
        typeLookup.setValue(initialType);
        initFieldsVisibility(initialType);

        // Switching type nulls all three value properties, so only the newly chosen kind can be
        // filled. For example, going from "class" to "expression" sets className to null, which
        // also reaches the property-change handler with a null class name.
        typeLookup.addValueChangeListener(e -> {
            executionListenerDc.getItem().setClassName(null);
            executionListenerDc.getItem().setExpression(null);
            executionListenerDc.getItem().setDelegateExpression(null);

            initFieldsVisibility(e.getValue());
        });
    }

    protected void initClassNameLookup() {
        List<String> optionsList = delegateClassInfoList.stream()
                .map(DelegateClassInfo::getClassName)
                .collect(Collectors.toList());

        classNameLookup.setOptionsList(optionsList);

        // Enter stores the typed text as className, so a class missing from the scanned options
        // can still be entered; the resulting property change reinitializes the fields fragment.
        classNameLookup.setEnterPressHandler(event ->
                executionListenerDc.getItem().setClassName(event.getText()));
    }


    protected void initDelegateExpressionField() {
        // Keys are bean names, and each option is wrapped as an expression: bean "myListener"
        // becomes "${myListener}".
        delegateExpressionBeansWithImplClassNames.putAll(classPathScanner.getBeanNamesWithImplementingClassNames(ExecutionListener.class));
        delegateExpressionBeansWithImplClassNames.putAll(classPathScanner.getBeanNamesWithImplementingClassNames(JavaDelegate.class));

        List<String> optionsList = delegateExpressionBeansWithImplClassNames.keySet()
                .stream()
                .map(beanName -> "${" + beanName + "}")
                .collect(Collectors.toList());

        delegateExpressionField.setOptionsList(optionsList);

        // Typed text is stored as is, so a value without "${...}" is accepted and is looked up
        // unwrapped in the change handler.
        delegateExpressionField.setEnterPressHandler(event ->
                executionListenerDc.getItem().setDelegateExpression(event.getText()));
    }

    /**
     * Derives the type from the values the item already holds. Expression is checked before
     * delegate expression, so if both are set the type is "expression"; with neither, as for a new
     * item, it is "class".
     */
    protected String evaluateInitialTypeValue() {
        String typeValue = "class";
        if (!Strings.isNullOrEmpty(executionListenerDc.getItem().getExpression())) {
            typeValue = "expression";
        } else if (!Strings.isNullOrEmpty(executionListenerDc.getItem().getDelegateExpression())) {
            typeValue = "delegateExpression";
        }
        return typeValue;
    }

    protected List<String> getEventLookupOptionsList() {
        return Arrays.asList("start", "end", "take");
    }

    /**
     * Keys are localized captions shown to the user and values are the type codes the rest of the
     * screen compares against; insertion order fixes the display order.
     */
    protected Map<String, String> getTypeLookupOptionsMap() {
        Map<String, String> options = new LinkedHashMap<>();

        options.put(messageBundle.getMessage("javaClass"), "class");
        options.put(messageBundle.getMessage("expression"), "expression");
        options.put(messageBundle.getMessage("delegateExpression"), "delegateExpression");

        return options;
    }

    /**
     * For any of the three known codes exactly one input is visible; for null or any other value
     * all three are hidden.
     */
    protected void initFieldsVisibility(String type) {
        classNameLookup.setVisible("class".equals(type));
        expressionField.setVisible("expression".equals(type));
        delegateExpressionField.setVisible("delegateExpression".equals(type));
    }

    @Subscribe(id = "executionListenerDc", target = Target.DATA_CONTAINER)
    protected void onExecutionListenerDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<ExecutionListenerModel> event) {
        // The new class name, including null after a type switch, is passed straight to the
        // fragment.
        if ("className".equals(event.getProperty())) {
            fieldsFragment.initForDelegateClassInfo(delegateClassInfoList, (String) event.getValue());
        } else if ("delegateExpression".equals(event.getProperty())) {
            String eventValue = (String) event.getValue();
            // Unlike the className branch, a cleared delegate expression leaves the fields
            // fragment as it was.
            if (Strings.isNullOrEmpty(eventValue)) {
                return;
            }
            // strip the surrounding "${" and "}" where they are
            String beanName = eventValue.startsWith("${") && eventValue.endsWith("}")
                    ? eventValue.substring(2, eventValue.length() - 1) : eventValue;
            // A bean name the scanner did not report yields null here, and that null is passed to
            // the fragment as the class name.
            String implClassName = delegateExpressionBeansWithImplClassNames.get(beanName);
            fieldsFragment.initForDelegateClassInfo(delegateClassInfoList, implClassName);
        }
    }
}
