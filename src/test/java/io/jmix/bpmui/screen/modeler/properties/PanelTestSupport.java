/*
 * Runs property panels in tests without a real browser. open builds a modeler, loads BPMN XML into
 * it through Browser.call, and creates the panel fragment with that modeler and a model element
 * parsed from JSON. Tests then change fields, press buttons and run list actions on the panel or
 * on the screen opened last. They read back, through sent, the modeler calls recorded since the
 * previous read. Each open replaces the shared modeler and panel fields, so every helper acts on
 * the panel opened most recently.
 */
package io.jmix.bpmui.screen.modeler.properties;

import io.jmix.bpm.BpmConfiguration;
import io.jmix.bpmui.BpmUiConfiguration;
import io.jmix.bpmui.uicomponent.Browser;
import io.jmix.bpmui.uicomponent.bpmnmodeler.BpmnModeler;
import io.jmix.ui.Dialogs;
import io.jmix.ui.Fragments;
import io.jmix.ui.Screens;
import io.jmix.ui.UiComponents;
import io.jmix.ui.component.Component;
import io.jmix.ui.component.Field;
import io.jmix.ui.component.ListComponent;
import io.jmix.ui.component.impl.ButtonImpl;
import io.jmix.ui.screen.Screen;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Opens a panel as the dispatcher does and plays the user and the browser on it. */
@SpringJUnitConfig({BpmConfiguration.class, BpmUiConfiguration.class})
abstract class PanelTestSupport {
    // Default diagram: process p1 whose start event declares the variable amount of type long,
    // which panels offering process variables pick up.
    static final String XML = "<bpmn:definitions xmlns:bpmn=\"http://www.omg.org/spec/BPMN/20100524/MODEL\" "
            + "xmlns:jmix=\"urn:bpmui:bpmn\"><bpmn:process id=\"p1\"><bpmn:startEvent id=\"start\"><bpmn:extensionElements>"
            + "<jmix:ProcessVariables><jmix:ProcessVariable name=\"amount\" type=\"long\"/></jmix:ProcessVariables>"
            + "</bpmn:extensionElements></bpmn:startEvent></bpmn:process></bpmn:definitions>";

    @Autowired
    Fragments fragments;
    @Autowired
    UiComponents uiComponents;
    @Autowired
    Screens screens;
    @Autowired
    Dialogs dialogs;
    @Autowired
    ModelElementsCreator modelElementsCreator;

    BpmnModeler modeler;
    AbstractElementPropertiesFragment<?> panel;

    @SuppressWarnings("rawtypes")
    void open(Class<? extends AbstractElementPropertiesFragment> panelClass, String json) {
        open(panelClass, json, XML);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void open(Class<? extends AbstractElementPropertiesFragment> panelClass, String json, String bpmnXml) {
        // The diagram is loaded before the panel is created, so it is already in the modeler when
        // the panel receives it.
        modeler = uiComponents.create(BpmnModeler.class);
        Browser.call(modeler, "setBpmnXmlServerState", bpmnXml);
        panel = fragments.create(null, panelClass).init();
        // The modeler is handed over before the model element; the raw cast lets the element built
        // for getInstanceClass pass the wildcard type.
        panel.setModeler(modeler);
        ((AbstractElementPropertiesFragment) panel).setModelElement(modelElementsCreator.createModelElement(panel.getInstanceClass(), json));
    }

    @SuppressWarnings("unchecked")
    <T> T component(String id) {
        return (T) panel.getFragment().getComponent(id);
    }

    /** A component of the dialog opened last. */
    @SuppressWarnings("unchecked")
    <T> T dialog(String id) {
        // Looks only in the top screen's window, so it finds a dialog's component only while that
        // dialog is the last open screen.
        return (T) last().getWindow().getComponent(id);
    }

    void set(String fieldId, Object value) {
        // A programmatic setValue still fires the field's value change listeners, which is how
        // panels come to send modeler calls in these tests.
        this.<Field<Object>>component(fieldId).setValue(value);
    }

    void setInDialog(String fieldId, Object value) {
        this.<Field<Object>>dialog(fieldId).setValue(value);
    }

    void click(Component button) {
        ((ButtonImpl) button).click();
    }

    void commitDialog() {
        click(dialog("commitAndCloseBtn"));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void perform(ListComponent list, String actionId, Object... selected) {
        // Rows are selected first because edit and remove act on the selection; with no rows
        // passed, the selection becomes empty, as create needs.
        list.setSelected(List.of(selected));
        list.getAction(actionId).actionPerform(list);
    }

    Screen last() {
        List<Screen> open = screens.getOpenScreens();
        // Throws IndexOutOfBoundsException when no screen is open.
        return open.get(open.size() - 1);
    }

    /** The calls the modeler sent since the last look. */
    List<String> sent() {
        return Browser.sent(modeler);
    }

    static void assertSent(List<String> sent, String function, String... parts) {
        // A single call must start with the function name and a space and contain every part as a
        // plain substring, so parts can match anywhere in its argument text.
        assertTrue(sent.stream().anyMatch(call -> call.startsWith(function + " ")
                && List.of(parts).stream().allMatch(call::contains)), function + " " + List.of(parts) + " not in " + sent);
    }
}
