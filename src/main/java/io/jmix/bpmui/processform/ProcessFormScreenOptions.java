/*
 * Carries a process form context and a map of process variables into a screen as its screen
 * options. Both are kept exactly as passed to the constructor, with no copy of the map, and are
 * returned through the getters.
 */
package io.jmix.bpmui.processform;

import io.jmix.ui.screen.ScreenOptions;

import java.util.Map;

/**
 * {@link ProcessFormContext} wrapper that implements {@link ScreenOptions}.
 */
public class ProcessFormScreenOptions implements ScreenOptions {

    protected final Map<String, Object> processVariables;
    protected final ProcessFormContext processFormContext;

    public ProcessFormScreenOptions(ProcessFormContext processFormContext,
                                    Map<String, Object> processVariables) {
        this.processFormContext = processFormContext;
        this.processVariables = processVariables;
    }

    public ProcessFormContext getProcessFormContext() {
        return processFormContext;
    }

    public Map<String, Object> getProcessVariables() {
        return processVariables;
    }
}
