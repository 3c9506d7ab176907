/*
 * Opens the screen named by the form data's screen id for the "jmix-screen" form type and passes
 * it a process form context. Both create paths require form data and take a context from the
 * factory. They then evaluate the form params and wrap the context, together with a process
 * variable map, into screen options. Next they build the screen with those options and record the
 * screen as the context's frame owner. Last, they inject the variables and params into the
 * screen's annotated fields. The start path supplies an empty variable map, while the task path
 * supplies the task execution's variables.
 */
package io.jmix.bpmui.processform.screencreator.impl;

import com.google.common.base.Strings;

import io.jmix.bpm.data.form.FormData;
import io.jmix.bpm.data.form.FormParam;
import io.jmix.bpm.data.form.FormParamValueSource;
import io.jmix.bpmui.processform.ProcessFormContext;
import io.jmix.bpmui.processform.ProcessFormContextObjectFactory;
import io.jmix.bpmui.processform.ProcessFormScreenOptions;
import io.jmix.bpmui.processform.ProcessFormVariablesCollector;
import io.jmix.bpmui.processform.annotation.ProcessFormParam;
import io.jmix.bpmui.processform.annotation.ProcessVariable;
import io.jmix.bpmui.processform.screencreator.ProcessFormScreenCreator;
import io.jmix.ui.ScreenBuilders;
import io.jmix.ui.component.Fragment;
import io.jmix.ui.component.HasValue;
import io.jmix.ui.screen.FrameOwner;
import io.jmix.ui.screen.OpenMode;
import io.jmix.ui.screen.Screen;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ClassUtils;
import org.flowable.engine.RuntimeService;
import org.flowable.task.api.Task;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * Implementation of screen creator for {@code jmix-screen} form type.
 */
@Component("bpm_JmixScreenProcessFormScreenCreator")
@Order
public class JmixScreenProcessFormScreenCreator implements ProcessFormScreenCreator {

    private static final Logger log = LoggerFactory.getLogger(JmixScreenProcessFormScreenCreator.class);

    @Autowired
    private RuntimeService runtimeService;

    @Autowired
    private ScreenBuilders screenBuilders;

    @Autowired
    private ProcessFormContextObjectFactory processFormContextObjectFactory;

    @Override
    public String isApplicableFor() {
        return "jmix-screen";
    }

    @Override
    public Screen createStartProcessScreen(CreationContext creationContext) {
        FormData formData = creationContext.getFormData();
        if (formData == null) {
            // Unlike the other creators, this one needs form data, because the screen id and the
            // open mode both come from it.
            throw new IllegalStateException("Unable to create start process screen cause formData is null");
        }

        ProcessFormContext processFormContext = processFormContextObjectFactory.getPrototype();
        processFormContext.setProcessDefinition(creationContext.getProcessDefinition());
        // Params are evaluated before the context goes into the options, so evaluated values are
        // already in place when the builder receives them.
        fillFormParamValuesForStartForm(formData);
        processFormContext.setFormData(formData);

        // With no task on hand at start, the variable map is empty, so every @ProcessVariable
        // field keeps its value.
        ProcessFormScreenOptions processFormScreenOptions =
                new ProcessFormScreenOptions(processFormContext, Collections.emptyMap());

        Screen screen = screenBuilders.screen(creationContext.getFrameOwner())
                .withScreenId(formData.getScreenId())
                .withOpenMode(getOpenMode(formData))
                .withOptions(processFormScreenOptions)
                .build();
        processFormContext.setFrameOwner(screen);
        fillProcessFormFields(screen, processFormScreenOptions);
        return screen;
    }

    @Override
    public Screen createUserTaskScreen(CreationContext creationContext) {
        FormData formData = creationContext.getFormData();
        if (formData == null) {
            throw new IllegalStateException("Unable to create user task screen cause formData is null");
        }

        ProcessFormContext processFormContext = processFormContextObjectFactory.getPrototype();

        Task task = creationContext.getTask();
        processFormContext.setTask(task);
        fillFormParamValuesForTaskForm(formData, task.getExecutionId());
        processFormContext.setFormData(formData);

        // This map of the execution's variables feeds the @ProcessVariable fields.
        ProcessFormScreenOptions processFormScreenOptions =
                new ProcessFormScreenOptions(processFormContext,
                        runtimeService.getVariables(task.getExecutionId()));

        Screen screen = screenBuilders.screen(creationContext.getFrameOwner())
                .withScreenId(formData.getScreenId())
                .withOpenMode(getOpenMode(formData))
                .withOptions(processFormScreenOptions)
                .build();
        processFormContext.setFrameOwner(screen);
        fillProcessFormFields(screen, processFormScreenOptions);
        return screen;
    }

    /**
     * Sets the {@link ProcessVariable} fields (a component's value, or the field) of the frame owner's class
     * hierarchy and of the fragments that {@link ProcessFormVariablesCollector} visits from the options'
     * process variables, and the {@link ProcessFormParam} fields from the evaluated form params. A field
     * whose variable or param is not there keeps its value.
     */
    @SuppressWarnings("unchecked")
    protected void fillProcessFormFields(FrameOwner frameOwner, ProcessFormScreenOptions options) {
        // Fragments among the window's components are filled first, each through its own frame
        // owner and with the same options. This branch runs only when the frame owner is a Screen.
        if (frameOwner instanceof Screen) {
            ((Screen) frameOwner).getWindow().getComponents().stream()
                    .filter(component -> component instanceof Fragment)
                    .forEach(fragment -> fillProcessFormFields(((Fragment) fragment).getFrameOwner(), options));
        }
        // Maps each param name to its evaluated value, and a later param with the same name
        // overwrites an earlier one. A param that was never evaluated still has its key, so its
        // field gets whatever getEvaluatedValue holds instead of being skipped.
        Map<String, Object> params = new HashMap<>();
        options.getProcessFormContext().getFormData().getFormParams()
                .forEach(formParam -> params.put(formParam.getName(), formParam.getEvaluatedValue()));
        // The concrete class goes first, then its superclasses upward, so annotated fields at
        // every level are filled.
        List<Class<?>> classes = ClassUtils.getAllSuperclasses(frameOwner.getClass());
        classes.add(0, frameOwner.getClass());
        for (Class<?> aClass : classes) {
            for (Field field : aClass.getDeclaredFields()) {
                ProcessVariable variable = field.getAnnotation(ProcessVariable.class);
                ProcessFormParam param = field.getAnnotation(ProcessFormParam.class);
                if (variable == null && param == null) {
                    continue;
                }
                // When a field has both annotations, @ProcessVariable wins. An empty name falls
                // back to the field name: a field amount marked @ProcessVariable() reads the
                // variable "amount".
                Map<String, Object> values = variable != null ? options.getProcessVariables() : params;
                String name = variable != null ? variable.name() : param.name();
                name = name.isEmpty() ? field.getName() : name;
                // Only a missing key skips the field; a key mapped to null still writes null.
                if (!values.containsKey(name)) {
                    continue;
                }
                Object value = values.get(name);
                try {
                    field.setAccessible(true);
                    // For a component field, the component's value is set rather than the field,
                    // and an unassigned component is left alone. Other fields are assigned
                    // directly; a value of the wrong type makes Field.set throw
                    // IllegalArgumentException, which is not caught here.
                    if (HasValue.class.isAssignableFrom(field.getType())) {
                        HasValue<Object> component = (HasValue<Object>) field.get(frameOwner);
                        if (component != null) {
                            component.setValue(value);
                        }
                    } else {
                        field.set(frameOwner, value);
                    }
                } catch (IllegalAccessException e) {
                    log.error("Cannot set process form field value", e);
                }
            }
        }
    }

    /**
     * Only direct values can be resolved here. Params sourced from a process variable keep their
     * prior evaluated value.
     */
    private void fillFormParamValuesForStartForm(FormData formData) {
        for (FormParam formParam : formData.getFormParams()) {
            if (formParam.getValueSource() == FormParamValueSource.DIRECT_VALUE) {
                formParam.setEvaluatedValue(formParam.getValue());
            }
        }
    }

    /**
     * A process-variable param whose value is "orderId" gets
     * runtimeService.getVariable(executionId, "orderId"). One with an empty value, or with any
     * other source, is left untouched. Direct values are copied as they are.
     */
    private void fillFormParamValuesForTaskForm(FormData formData, String executionId) {
        for (FormParam formParam : formData.getFormParams()) {
            if (formParam.getValueSource() == FormParamValueSource.PROCESS_VARIABLE &&
                    !Strings.isNullOrEmpty(formParam.getValue())) {

                formParam.setEvaluatedValue(runtimeService.getVariable(executionId, formParam.getValue()));
            } else if (formParam.getValueSource() == FormParamValueSource.DIRECT_VALUE) {
                formParam.setEvaluatedValue(formParam.getValue());
            }
        }
    }

    /**
     * The stored text must match an OpenMode constant name exactly, e.g. "DIALOG" gives
     * OpenMode.DIALOG; any other text makes valueOf throw IllegalArgumentException. Null or empty
     * text falls back to THIS_TAB.
     */
    private OpenMode getOpenMode(FormData formData) {
        return !Strings.isNullOrEmpty(formData.getOpenMode())
                ? OpenMode.valueOf(formData.getOpenMode())
                : OpenMode.THIS_TAB;
    }
}
