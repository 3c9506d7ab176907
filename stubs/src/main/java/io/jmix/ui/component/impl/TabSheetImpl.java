// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.component.Component;
import io.jmix.ui.component.TabSheet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** The tabs' components are its children; the first tab added is selected. */
public class TabSheetImpl extends AbstractContainer implements TabSheet {
    private final Map<String, Tab> tabs = new LinkedHashMap<>();
    private final List<Consumer<SelectedTabChangeEvent>> listeners = new ArrayList<>();
    private Tab selectedTab;

    @Override
    public Tab addTab(String name, Component component) {
        Tab tab = new TabImpl(name);
        tabs.put(name, tab);
        add(component);
        if (selectedTab == null) {
            selectedTab = tab;
        }
        return tab;
    }

    @Override
    public Tab getTab(String name) {
        return tabs.get(name);
    }

    @Override
    public void setSelectedTab(String name) {
        Tab tab = tabs.get(name);
        if (tab == null) {
            throw new IllegalArgumentException("No tab " + name + " in " + this);
        }
        if (tab != selectedTab) {
            selectedTab = tab;
            SelectedTabChangeEvent event = new SelectedTabChangeEvent(this, tab);
            new ArrayList<>(listeners).forEach(l -> l.accept(event));
        }
    }

    @Override
    public void addSelectedTabChangeListener(Consumer<SelectedTabChangeEvent> listener) {
        listeners.add(listener);
    }

    private static class TabImpl implements Tab {
        private final String name;
        private String caption;

        TabImpl(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getCaption() {
            return caption;
        }

        @Override
        public void setCaption(String caption) {
            this.caption = caption;
        }
    }
}
