// Part of the host stand-in.
package io.jmix.ui.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** The data part of a screen: its DataContext, containers and loaders by id. */
public class ScreenData {
    private final DataContext dataContext;
    private final Map<String, InstanceContainer<?>> containers = new LinkedHashMap<>();
    private final Map<String, Object> loaders = new LinkedHashMap<>();

    public ScreenData(DataContext dataContext) {
        this.dataContext = dataContext;
    }

    public DataContext getDataContext() {
        return dataContext;
    }

    public Map<String, InstanceContainer<?>> getContainers() {
        return containers;
    }

    public Map<String, Object> getLoaders() {
        return loaders;
    }

    @SuppressWarnings("unchecked")
    public <C extends InstanceContainer<?>> C getContainer(String id) {
        C container = (C) containers.get(id);
        if (container == null) {
            throw new IllegalArgumentException("No data container " + id);
        }
        return container;
    }
}
