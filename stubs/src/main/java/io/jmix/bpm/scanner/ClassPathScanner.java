// Part of the host stand-in.
package io.jmix.bpm.scanner;

import io.jmix.bpm.provider.UserGroupListProvider;
import io.jmix.bpm.provider.UserListProvider;
import io.jmix.bpm.provider.UserProvider;
import org.flowable.common.engine.api.delegate.Expression;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.type.filter.AssignableTypeFilter;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.*;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Finds the delegate classes and beans a process may name. Classes are looked for in the packages
 * of the application's configuration classes; provider beans are those marked with the annotations
 * of io.jmix.bpm.provider.
 */
@Component("bpm_ClassPathScanner")
public class ClassPathScanner {
    @Autowired
    protected ApplicationContext applicationContext;

    public Collection<String> getBeanNamesForType(Class<?> type) {
        return Arrays.asList(applicationContext.getBeanNamesForType(type));
    }

    /** Bean names mapped to their classes' names. */
    public Map<String, String> getBeanNamesWithImplementingClassNames(Class<?> type) {
        return getBeanNamesForType(type).stream().collect(Collectors.toMap(Function.identity(),
                name -> ClassUtils.getUserClass(applicationContext.getType(name)).getName(), (a, b) -> a, TreeMap::new));
    }

    public Collection<String> getClassNamesImplementingInterface(DelegateClassInfo.DelegateClassInfoType type) {
        return findClasses(type).stream().map(Class::getName).collect(Collectors.toList());
    }

    public List<DelegateClassInfo> getDelegateClassInfoList(DelegateClassInfo.DelegateClassInfoType type) {
        return findClasses(type).stream()
                .map(c -> new DelegateClassInfo(c.getName(), Arrays.stream(c.getDeclaredFields())
                        .filter(f -> Expression.class.isAssignableFrom(f.getType()))
                        .map(Field::getName)
                        .collect(Collectors.toList())))
                .collect(Collectors.toList());
    }

    public Map<String, String> getUserProviderBeanNamesWithDescription() {
        return getProviderBeans(UserProvider.class, UserProvider::value);
    }

    public Map<String, String> getUserListProviderBeanNamesWithDescription() {
        return getProviderBeans(UserListProvider.class, UserListProvider::value);
    }

    public Map<String, String> getUserGroupListProviderBeanNamesWithDescription() {
        return getProviderBeans(UserGroupListProvider.class, UserGroupListProvider::value);
    }

    protected <A extends Annotation> Map<String, String> getProviderBeans(Class<A> annotation, Function<A, String> description) {
        return Arrays.stream(applicationContext.getBeanNamesForAnnotation(annotation)).collect(Collectors.toMap(
                Function.identity(),
                name -> description.apply(AnnotationUtils.findAnnotation(applicationContext.getType(name), annotation)),
                (a, b) -> a, TreeMap::new));
    }

    protected List<Class<?>> findClasses(DelegateClassInfo.DelegateClassInfoType type) {
        ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
        provider.addIncludeFilter(new AssignableTypeFilter(type.getInterfaceClass()));
        return Arrays.stream(applicationContext.getBeanNamesForAnnotation(Configuration.class))
                .map(name -> ClassUtils.getUserClass(applicationContext.getType(name)).getPackageName())
                .distinct()
                .flatMap(p -> provider.findCandidateComponents(p).stream())
                .map(d -> ClassUtils.resolveClassName(d.getBeanClassName(), getClass().getClassLoader()))
                .distinct()
                .sorted(Comparator.comparing(Class::getName))
                .collect(Collectors.toList());
    }
}
