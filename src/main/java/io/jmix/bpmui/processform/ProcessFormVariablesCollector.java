package io.jmix.bpmui.processform;

import io.jmix.ui.screen.FrameOwner;

import java.util.Map;

/**
 * Extracts the variable values of field annotated with
 * {@link io.jmix.bpmui.processform.annotation.ProcessVariable}. Stores the variable values in the map
 * where the key is the variable name.
 */
public interface ProcessFormVariablesCollector {

    /**
     * Extracts process variables from the specified frame-owner and the fragments nested in its screen.
     *
     * @param frameOwner frame-owner of the screen from which variables are extracted
     * @return process variables
     */
    Map<String, Object> collectInjectedProcessVariables(FrameOwner frameOwner);
}
