// Part of the host stand-in.
package io.jmix.ui.component;

import java.util.EventObject;
import java.util.function.Consumer;

/** Tabs, each holding one component; one is selected. */
public interface TabSheet extends ComponentContainer {
    Tab addTab(String name, Component component);

    Tab getTab(String name);

    void setSelectedTab(String name);

    void addSelectedTabChangeListener(Consumer<SelectedTabChangeEvent> listener);

    interface Tab {
        String getName();

        String getCaption();

        void setCaption(String caption);
    }

    class SelectedTabChangeEvent extends EventObject {
        private final Tab selectedTab;

        public SelectedTabChangeEvent(TabSheet source, Tab selectedTab) {
            super(source);
            this.selectedTab = selectedTab;
        }

        public Tab getSelectedTab() {
            return selectedTab;
        }
    }
}
