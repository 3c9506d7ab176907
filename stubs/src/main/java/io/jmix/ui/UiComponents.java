// Part of the host stand-in.
package io.jmix.ui;

import io.jmix.ui.component.Component;
import io.jmix.ui.xml.layout.loader.AbstractComponentLoader;
import io.jmix.ui.xml.layout.loader.ComponentLoader;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.ResolvableType;
import org.springframework.util.ClassUtils;

import java.util.List;

/**
 * Creates components by interface or by descriptor tag: the registrations first, then the convention
 * (see {@link ComponentRegistration}).
 */
@org.springframework.stereotype.Component("ui_UiComponents")
public class UiComponents {
    private static final String PACKAGE = Component.class.getPackageName();

    @Autowired
    private ApplicationContext applicationContext;
    @Autowired
    private List<ComponentRegistration> registrations;

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> type) {
        Class<?> implementation = registrations.stream().filter(r -> r.getComponentClass() == type).findFirst()
                .<Class<?>>map(ComponentRegistration::getImplementationClass)
                .orElseGet(() -> load(PACKAGE + ".impl." + type.getSimpleName() + "Impl"));
        if (implementation == null) {
            throw new IllegalArgumentException("No implementation of " + type.getName());
        }
        T component = (T) BeanUtils.instantiateClass(implementation);
        applicationContext.getAutowireCapableBeanFactory().autowireBean(component);
        return component;
    }

    public <T> T create(String tag) {
        return create(getComponentClass(tag));
    }

    @SuppressWarnings("unchecked")
    public <T> T create(ParameterizedTypeReference<T> type) {
        return (T) create(ResolvableType.forType(type).resolve());
    }

    @SuppressWarnings("unchecked")
    public <T> Class<T> getComponentClass(String tag) {
        Class<?> type = registrations.stream().filter(r -> r.getTag().equals(tag)).findFirst()
                .<Class<?>>map(ComponentRegistration::getComponentClass)
                .orElseGet(() -> {
                    String name = PACKAGE + "." + StringUtils.capitalize(tag);
                    Class<?> found = load(name);
                    return found != null ? found : load(name + "Layout");
                });
        if (type == null) {
            throw new IllegalArgumentException("Unknown component tag " + tag);
        }
        return (Class<T>) type;
    }

    /** The loader of a tag: registered, else io.jmix.ui.xml.layout.loader.[Interface]Loader, else the generic one. */
    public AbstractComponentLoader<?> getLoader(String tag) {
        Class<?> loader = registrations.stream().filter(r -> r.getTag().equals(tag) && r.getLoaderClass() != null)
                .findFirst().<Class<?>>map(ComponentRegistration::getLoaderClass)
                .orElseGet(() -> load(ComponentLoader.class.getPackageName() + "." + getComponentClass(tag).getSimpleName() + "Loader"));
        AbstractComponentLoader<?> result = (AbstractComponentLoader<?>) BeanUtils.instantiateClass((Class<?>) (loader == null ? ComponentLoader.class : loader));
        applicationContext.getAutowireCapableBeanFactory().autowireBean(result);
        return result;
    }

    private static Class<?> load(String className) {
        return ClassUtils.isPresent(className, UiComponents.class.getClassLoader())
                ? ClassUtils.resolveClassName(className, UiComponents.class.getClassLoader()) : null;
    }
}
