// Part of the host stand-in.
package io.jmix.ui.model;

import io.jmix.core.DataManager;
import io.jmix.core.FluentLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads its container's items by a query. A condition of the query is added only when every parameter it names
 * has a value.
 */
public class CollectionLoader<E> {
    private static final Pattern PARAMETER = Pattern.compile(":(\\w+)");

    private final DataManager dataManager;
    private final CollectionContainer<E> container;
    private final String query;
    private final List<String> conditions;
    private final Map<String, Object> parameters = new HashMap<>();

    public CollectionLoader(DataManager dataManager, CollectionContainer<E> container, String query, List<String> conditions) {
        this.dataManager = dataManager;
        this.container = container;
        this.query = query;
        this.conditions = conditions;
    }

    public void setParameter(String name, Object value) {
        parameters.put(name, value);
    }

    public void load() {
        List<String> where = new ArrayList<>();
        for (String condition : conditions) {
            boolean complete = true;
            for (Matcher m = PARAMETER.matcher(condition); m.find(); ) {
                complete &= parameters.get(m.group(1)) != null;
            }
            if (complete) {
                where.add(condition);
            }
        }
        String text = query;
        if (!where.isEmpty()) {
            text += (query.toLowerCase().contains(" where ") ? " and " : " where ") + String.join(" and ", where);
        }
        FluentLoader.ByQuery<E> loader = dataManager.load(container.getEntityClass()).query(text);
        parameters.forEach(loader::parameter);
        container.setItems(loader.list());
    }
}
