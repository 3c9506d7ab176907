/*
 * Gathers process variable values from a frame owner by reflection over fields annotated with
 * ProcessVariable, keyed by variable name. For a Screen it first collects values from the Fragment
 * components of its window, through the same public method. It then walks the owner's class
 * hierarchy from the topmost superclass down to the concrete class and reads each annotated field.
 * Later puts overwrite earlier ones, so the owner's values replace fragment values of the same
 * name, and subclass fields replace superclass fields.
 */
package io.jmix.bpmui.processform;

import com.google.common.base.Strings;

import io.jmix.bpmui.processform.annotation.ProcessVariable;
import io.jmix.ui.component.Fragment;
import io.jmix.ui.component.HasValue;
import io.jmix.ui.component.Window;
import io.jmix.ui.screen.FrameOwner;
import io.jmix.ui.screen.Screen;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Default implementation of {@link ProcessFormVariablesCollector}.
 */
@Component("bpm_ProcessFormVariablesCollector")
public class ProcessFormVariablesCollectorImpl implements ProcessFormVariablesCollector {

    private static final Logger log = LoggerFactory.getLogger(ProcessFormVariablesCollectorImpl.class);

    @Override
    public Map<String, Object> collectInjectedProcessVariables(FrameOwner frameOwner) {
        Map<String, Object> processVariables = new HashMap<>();

        if (frameOwner instanceof Screen) {
            // collect process variables from nested frames
            Map<String, Object> processVariablesFromNestedScreenFragments =
                    collectProcessVariablesFromNestedScreenFragments((Screen) frameOwner);
            processVariables.putAll(processVariablesFromNestedScreenFragments);
        }

        // @ProcessVariable fields may be in parent class, so we handle whole class hierarchy
        List<Class<?>> classes = ClassUtils.getAllSuperclasses(frameOwner.getClass());
        // getAllSuperclasses lists the nearest superclass first, so for class C extends B this
        // gives [B, Object], then [C, B, Object] after the insert, and [Object, B, C] after
        // reversing, so that subclass values are written last.
        classes.add(0, frameOwner.getClass());
        Collections.reverse(classes);

        for (Class<?> aClass : classes) {
            for (Field field : aClass.getDeclaredFields()) {
                if (field.isAnnotationPresent(ProcessVariable.class)) {
                    String variableName = field.getAnnotation(ProcessVariable.class).name();
                    // An empty annotation name falls back to the Java field name.
                    if (Strings.isNullOrEmpty(variableName)) {
                        variableName = field.getName();
                    }

                    try {
                        // Needed because annotated fields are usually private or protected;
                        // without it get() would throw IllegalAccessException.
                        field.setAccessible(true);
                        Object variableValue = null;
                        // For a component field the variable is the component's current value, not
                        // the component itself; a null component gives a null variable.
                        if (HasValue.class.isAssignableFrom(field.getType())) {
                            HasValue component = (HasValue) field.get(frameOwner);
                            if (component != null) {
                                variableValue = component.getValue();
                            }
                        } else {
                            variableValue = field.get(frameOwner);
                        }
                        // The name is put even when the value is null, so the map can hold a key
                        // with a null value.
                        processVariables.put(variableName, variableValue);
                    } catch (IllegalAccessException e) {
                        // A failed read is logged and only that field is skipped; the other fields
                        // are still collected.
                        log.error("Cannot read @ProcessVariable field value", e);
                    }
                }
            }
        }

        return processVariables;
    }

    /**
     * Extracts process variables from the nested screen fragments.
     *
     * @param hostScreen parent screen
     * @return process variables from the specified frame-owner and its frame-owners in the screen.
     */
    protected Map<String, Object> collectProcessVariablesFromNestedScreenFragments(Screen hostScreen) {
        Map<String, Object> processVariables = new HashMap<>();
        Window window = hostScreen.getWindow();

        // Each Fragment is collected through the public method with the fragment's own frame
        // owner; if two fragments yield the same name, the one processed later wins.
        window.getComponents().stream()
                .filter(component -> (component instanceof Fragment))
                .forEach((fragment) -> {
                    Map<String, Object> processVariablesFromFragment =
                            collectInjectedProcessVariables(((Fragment) fragment).getFrameOwner());
                    processVariables.putAll(processVariablesFromFragment);
                });

        return processVariables;
    }
}
