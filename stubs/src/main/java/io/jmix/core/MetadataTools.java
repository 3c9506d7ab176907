// Part of the host stand-in.
package io.jmix.core;

import io.jmix.core.metamodel.annotation.InstanceName;
import io.jmix.core.metamodel.datatype.impl.EnumClass;
import io.jmix.core.metamodel.model.MetaClass;
import io.jmix.core.metamodel.model.MetaProperty;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

@Component("core_MetadataTools")
public class MetadataTools {
    private static final Set<String> SYSTEM_PROPERTIES = Set.of("id", "version", "createdBy", "createdDate",
            "lastModifiedBy", "lastModifiedDate", "deletedBy", "deletedDate");

    @Autowired
    protected Metadata metadata;

    public String getInstanceName(Object instance) {
        if (instance == null) {
            return "";
        }
        try {
            for (Class<?> c = instance.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    if (method.isAnnotationPresent(InstanceName.class)) {
                        return String.valueOf(access(method).invoke(instance));
                    }
                }
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(InstanceName.class)) {
                        return String.valueOf(access(field).get(instance));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Unable to get instance name of " + instance, e);
        }
        return instance.toString();
    }

    private static <T extends AccessibleObject> T access(T member) {
        member.setAccessible(true);
        return member;
    }

    @SuppressWarnings("rawtypes")
    public Collection<Class> getAllEnums() {
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AssignableTypeFilter(EnumClass.class));
        return scanner.findCandidateComponents(Metadata.ENTITY_PACKAGES).stream()
                .map(d -> (Class) ClassUtils.resolveClassName(d.getBeanClassName(), getClass().getClassLoader()))
                .filter(Class::isEnum)
                .collect(Collectors.toList());
    }

    public Collection<MetaClass> getAllJpaEntityMetaClasses() {
        return metadata.getClasses().stream().filter(this::isJpaEntity).collect(Collectors.toList());
    }

    public boolean isJpaEntity(MetaClass metaClass) {
        return metaClass.getJavaClass().isAnnotationPresent(javax.persistence.Entity.class);
    }

    /**
     * This stub matches on fixed property names only, whereas Jmix decides from the id, version
     * and audit annotations of the property.
     */
    public boolean isSystem(MetaProperty metaProperty) {
        return SYSTEM_PROPERTIES.contains(metaProperty.getName());
    }

    /** Entities of the framework itself are system level; the application's are not. */
    public boolean isSystemLevel(MetaClass metaClass) {
        // Jmix reads the @SystemLevel annotation of the entity instead; this stub goes by the
        // package prefix of the class alone.
        return metaClass.getJavaClass().getName().startsWith(Metadata.ENTITY_PACKAGES + ".");
    }
}
