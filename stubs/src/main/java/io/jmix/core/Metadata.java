// Part of the host stand-in.
package io.jmix.core;

import io.jmix.core.entity.annotation.JmixGeneratedValue;
import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.model.MetaClass;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

import javax.persistence.Id;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * Registry of the entity classes found on the class path (under io.jmix and in the packages of the application's
 * configuration classes), and their factory.
 */
@Component("core_Metadata")
public class Metadata implements SmartInitializingSingleton {
    public static final String ENTITY_PACKAGES = "io.jmix";

    private final Map<Class<?>, MetaClass> classes = new LinkedHashMap<>();
    @Autowired
    private ApplicationContext applicationContext;

    @Override
    public void afterSingletonsInstantiated() {
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(JmixEntity.class));
        scanner.addIncludeFilter(new AnnotationTypeFilter(javax.persistence.Entity.class));
        Stream.concat(Stream.of(ENTITY_PACKAGES), Arrays.stream(applicationContext.getBeanNamesForAnnotation(Configuration.class))
                        .map(name -> ClassUtils.getUserClass(applicationContext.getType(name)).getPackageName())
                        .filter(name -> !name.startsWith(ENTITY_PACKAGES + ".")))
                .distinct()
                .flatMap(name -> scanner.findCandidateComponents(name).stream())
                .forEach(definition -> {
                    Class<?> javaClass = ClassUtils.resolveClassName(definition.getBeanClassName(), getClass().getClassLoader());
                    classes.put(javaClass, new MetaClass(javaClass));
                });
    }

    public <T> T create(Class<T> entityClass) {
        try {
            // This stub never calls entity @PostConstruct methods, unlike Jmix's Metadata.create,
            // which calls them on the new instance.
            T entity = entityClass.getDeclaredConstructor().newInstance();
            for (Class<?> c = entityClass; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.getType() == UUID.class
                            && (field.isAnnotationPresent(JmixGeneratedValue.class) || field.isAnnotationPresent(Id.class))) {
                        field.setAccessible(true);
                        field.set(entity, UUID.randomUUID());
                    }
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Unable to create an instance of " + entityClass, e);
        }
    }

    public MetaClass findClass(Class<?> javaClass) {
        return classes.get(javaClass);
    }

    public MetaClass findClass(String name) {
        return classes.values().stream().filter(c -> c.getName().equals(name)).findFirst().orElse(null);
    }

    public MetaClass getClass(Class<?> javaClass) {
        MetaClass metaClass = findClass(javaClass);
        if (metaClass == null) {
            throw new IllegalArgumentException("Unable to find metaclass for " + javaClass);
        }
        return metaClass;
    }

    public MetaClass getClass(String name) {
        MetaClass metaClass = findClass(name);
        if (metaClass == null) {
            throw new IllegalArgumentException("Unable to find metaclass: " + name);
        }
        return metaClass;
    }

    public Collection<MetaClass> getClasses() {
        return classes.values();
    }
}
