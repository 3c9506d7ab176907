// Part of the host stand-in.
package io.jmix.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The chain of DataManager.load(..): by id or by query. */
public class FluentLoader<E> {
    private final DataManager dataManager;
    private final Class<E> entityClass;

    FluentLoader(DataManager dataManager, Class<E> entityClass) {
        this.dataManager = dataManager;
        this.entityClass = entityClass;
    }

    public ById<E> id(Object id) {
        return new ById<>(this, id);
    }

    public ByQuery<E> query(String query) {
        return new ByQuery<>(this, query);
    }

    public static class ById<E> {
        private final FluentLoader<E> loader;
        private final Object id;

        ById(FluentLoader<E> loader, Object id) {
            this.loader = loader;
            this.id = id;
        }

        public E one() {
            E entity = loader.dataManager.loadById(loader.entityClass, id);
            if (entity == null) {
                throw new IllegalStateException("No " + loader.entityClass.getSimpleName() + " with id " + id);
            }
            return entity;
        }
    }

    /**
     * Offers only parameter and list, unlike Jmix, whose query loader also has one(), optional(),
     * paging and sorting.
     */
    public static class ByQuery<E> {
        private final FluentLoader<E> loader;
        private final String query;
        private final Map<String, Object> parameters = new HashMap<>();

        ByQuery(FluentLoader<E> loader, String query) {
            this.loader = loader;
            this.query = query;
        }

        public ByQuery<E> parameter(String name, Object value) {
            parameters.put(name, value);
            return this;
        }

        public List<E> list() {
            return loader.dataManager.loadByQuery(loader.entityClass, query, parameters);
        }
    }
}
