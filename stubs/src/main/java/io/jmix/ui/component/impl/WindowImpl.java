// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.action.Action;
import io.jmix.ui.component.Window;

import java.util.LinkedHashMap;
import java.util.Map;

public class WindowImpl extends AbstractContainer implements Window {
    private final Map<String, Action> actions = new LinkedHashMap<>();

    @Override
    public void addAction(Action action) {
        actions.put(action.getId(), action);
    }

    @Override
    public Action getAction(String id) {
        return actions.get(id);
    }
}
