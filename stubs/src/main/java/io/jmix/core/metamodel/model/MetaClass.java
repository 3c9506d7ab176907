// Part of the host stand-in.
package io.jmix.core.metamodel.model;

import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Metadata of an entity class: its name and its declared properties. */
public class MetaClass implements MetadataObject {
    private final Class<?> javaClass;
    private final List<MetaProperty> properties = new ArrayList<>();

    public MetaClass(Class<?> javaClass) {
        this.javaClass = javaClass;
        for (Class<?> c = javaClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Unlike Jmix, which also makes properties of JPA association fields such as a
                // @ManyToOne without @Column, this stub takes only fields with one of these three
                // annotations.
                if (field.isAnnotationPresent(JmixProperty.class) || field.isAnnotationPresent(javax.persistence.Column.class)
                        || field.isAnnotationPresent(javax.persistence.Id.class)) {
                    properties.add(new MetaProperty(field));
                }
            }
        }
    }

    @Override
    public String getName() {
        JmixEntity jmixEntity = javaClass.getAnnotation(JmixEntity.class);
        if (jmixEntity != null && !jmixEntity.name().isEmpty()) {
            return jmixEntity.name();
        }
        javax.persistence.Entity entity = javaClass.getAnnotation(javax.persistence.Entity.class);
        return entity != null && !entity.name().isEmpty() ? entity.name() : javaClass.getSimpleName();
    }

    @SuppressWarnings("unchecked")
    public <T> Class<T> getJavaClass() {
        return (Class<T>) javaClass;
    }

    public Collection<MetaProperty> getProperties() {
        return properties;
    }

    public MetaProperty findProperty(String name) {
        return properties.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public String toString() {
        return getName();
    }
}
