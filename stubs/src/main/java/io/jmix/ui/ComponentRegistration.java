// Part of the host stand-in.
package io.jmix.ui;

import io.jmix.ui.component.Component;
import io.jmix.ui.xml.layout.loader.AbstractComponentLoader;

/**
 * A descriptor tag whose component does not follow the convention (tag "fooBar", interface
 * io.jmix.ui.component.FooBar or FooBarLayout, implementation io.jmix.ui.component.impl.FooBarImpl, loader
 * io.jmix.ui.xml.layout.loader.FooBarLoader or the generic one). A configuration declares it as a bean.
 */
public class ComponentRegistration {
    private final String tag;
    private final Class<? extends Component> componentClass;
    private final Class<? extends AbstractComponentLoader<?>> loaderClass;
    private final Class<? extends Component> implementationClass;

    /** The loader class may be null: the generic loader is used then. */
    public ComponentRegistration(String tag, Class<? extends Component> componentClass,
                                 Class<? extends AbstractComponentLoader<?>> loaderClass,
                                 Class<? extends Component> implementationClass) {
        this.tag = tag;
        this.componentClass = componentClass;
        this.loaderClass = loaderClass;
        this.implementationClass = implementationClass;
    }

    public String getTag() {
        return tag;
    }

    public Class<? extends Component> getComponentClass() {
        return componentClass;
    }

    public Class<? extends AbstractComponentLoader<?>> getLoaderClass() {
        return loaderClass;
    }

    public Class<? extends Component> getImplementationClass() {
        return implementationClass;
    }
}
