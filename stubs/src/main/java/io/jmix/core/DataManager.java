// Part of the host stand-in.
package io.jmix.core;

import io.jmix.core.metamodel.model.MetaClass;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import javax.persistence.Id;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Keeps entities in memory, by class and id; loads and saves copies of them. */
@Component("core_DataManager")
public class DataManager {
    /**
     * Only a single-alias select with an optional where clause is read, unlike Jmix, which runs
     * JPQL against the database; any other query throws IllegalArgumentException.
     */
    private static final Pattern QUERY = Pattern.compile("select\\s+(\\w+)\\s+from\\s+(\\S+)\\s+\\1(?:\\s+where\\s+(.+))?", Pattern.CASE_INSENSITIVE);
    private static final Pattern CONDITION = Pattern.compile("(\\w+)\\.(\\w+)\\s*(=|in)\\s*:(\\w+)", Pattern.CASE_INSENSITIVE);

    /**
     * Entities live only in this map, by exact class and id, for as long as the bean does, unlike
     * Jmix, which stores them in the database.
     */
    private final Map<Class<?>, Map<Object, Object>> store = new ConcurrentHashMap<>();

    @Autowired
    protected Metadata metadata;

    public <E> FluentLoader<E> load(Class<E> entityClass) {
        return new FluentLoader<>(this, entityClass);
    }

    public <E> E save(E entity) {
        E copy = copy(entity);
        store.computeIfAbsent(entity.getClass(), c -> new LinkedHashMap<>()).put(getId(entity), copy);
        return copy(copy);
    }

    public void remove(Object entity) {
        Map<Object, Object> instances = store.get(entity.getClass());
        if (instances != null) {
            instances.remove(getId(entity));
        }
    }

    <E> E loadById(Class<E> entityClass, Object id) {
        Object entity = store.getOrDefault(entityClass, Map.of()).get(id);
        return entity == null ? null : copy(entityClass.cast(entity));
    }

    /** Runs "select e from entity_Name e [where e.p = :x and e.q in :y ...]". */
    <E> List<E> loadByQuery(Class<E> entityClass, String query, Map<String, Object> parameters) {
        Matcher matcher = QUERY.matcher(query.trim());
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Unsupported query: " + query);
        }
        MetaClass metaClass = metadata.getClass(matcher.group(2));
        List<E> result = new ArrayList<>();
        for (Object entity : store.getOrDefault(metaClass.getJavaClass(), Map.of()).values()) {
            if (matches(entity, matcher.group(1), matcher.group(3), parameters)) {
                result.add(copy(entityClass.cast(entity)));
            }
        }
        return result;
    }

    private boolean matches(Object entity, String alias, String where, Map<String, Object> parameters) {
        if (where == null) {
            return true;
        }
        BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(entity);
        // Conditions may only be joined by and, each "alias.property = :param" or "alias.property
        // in :param", and the parameter of in must be a collection.
        for (String condition : where.trim().split("(?i)\\s+and\\s+")) {
            Matcher matcher = CONDITION.matcher(condition.trim());
            if (!matcher.matches() || !matcher.group(1).equals(alias)) {
                throw new IllegalArgumentException("Unsupported condition: " + condition);
            }
            Object value = wrapper.getPropertyValue(matcher.group(2));
            Object parameter = parameters.get(matcher.group(4));
            if (matcher.group(3).equals("=") ? !Objects.equals(value, parameter) : !((Collection<?>) parameter).contains(value)) {
                return false;
            }
        }
        return true;
    }

    private <E> E copy(E entity) {
        @SuppressWarnings("unchecked")
        E copy = (E) BeanUtils.instantiateClass(entity.getClass());
        BeanUtils.copyProperties(entity, copy);
        return copy;
    }

    private Object getId(Object entity) {
        for (Class<?> c = entity.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Id.class)) {
                    field.setAccessible(true);
                    try {
                        return field.get(entity);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("No @Id in " + entity.getClass());
    }
}
