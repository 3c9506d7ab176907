// Part of the host stand-in.
package io.jmix.ui.component;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/** CSS properties set on components. */
@org.springframework.stereotype.Component("ui_HtmlAttributes")
public class HtmlAttributes {
    private final Map<Component, Map<String, String>> cssProperties = new WeakHashMap<>();

    /**
     * Properties are only stored here; Jmix applies them to the component in the browser.
     */
    public void setCssProperty(Component component, String name, String value) {
        cssProperties.computeIfAbsent(component, c -> new HashMap<>()).put(name, value);
    }
}
