// Part of the host stand-in.
package io.jmix.ui.xml.layout.loader;

import io.jmix.core.Messages;
import io.jmix.ui.UiComponents;
import io.jmix.ui.action.Action;
import io.jmix.ui.action.BaseAction;
import io.jmix.ui.component.Component;
import io.jmix.ui.component.ComponentContainer;
import io.jmix.ui.component.ListComponent;
import io.jmix.ui.component.Window;
import io.jmix.ui.model.ScreenData;
import io.jmix.ui.screen.FrameOwner;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.util.ClassUtils;

import java.util.ArrayList;
import java.util.List;

/** Creates a component from its descriptor element, then loads the element's attributes and children into it. */
public abstract class AbstractComponentLoader<T extends Component> {
    protected Element element;
    protected UiComponents factory;
    protected T resultComponent;
    protected Context context;

    public abstract void createComponent();

    public abstract void loadComponent();

    protected void loadId(Component component, Element element) {
        component.setId(element.attributeValue("id"));
    }

    protected void loadWidth(Component component, Element element) {
        String width = element.attributeValue("width");
        if (width != null) {
            component.setWidth(width);
        }
    }

    protected void loadHeight(Component component, Element element) {
        String height = element.attributeValue("height");
        if (height != null) {
            component.setHeight(height);
        }
    }

    /** Loads the attributes every component has. */
    protected void loadComponentAttributes(Component component, Element element) {
        loadId(component, element);
        loadWidth(component, element);
        loadHeight(component, element);
        component.setCaption(context.message(element.attributeValue("caption")));
        component.setDescription(context.message(element.attributeValue("description")));
        component.setVisible(!"false".equals(element.attributeValue("visible")));
        component.setEnabled(!"false".equals(element.attributeValue("enable")));
        if (element.attributeValue("align") != null) {
            component.setAlignment(Component.Alignment.valueOf(element.attributeValue("align")));
        }
        if (element.attributeValue("stylename") != null) {
            component.setStyleName(element.attributeValue("stylename"));
        }
    }

    /** What a descriptor's components are loaded in: the screen or fragment, its data and root. */
    public static class Context {
        private final FrameOwner frameOwner;
        private final ScreenData screenData;
        private final ComponentContainer root;
        private final String messagesGroup;
        private final Messages messages;
        private final UiComponents uiComponents;
        private final AutowireCapableBeanFactory beanFactory;
        private final List<Runnable> deferred = new ArrayList<>();

        public Context(FrameOwner frameOwner, ScreenData screenData, ComponentContainer root, Messages messages,
                       UiComponents uiComponents, AutowireCapableBeanFactory beanFactory) {
            this.frameOwner = frameOwner;
            this.screenData = screenData;
            this.root = root;
            this.messagesGroup = frameOwner.getClass().getPackageName();
            this.messages = messages;
            this.uiComponents = uiComponents;
            this.beanFactory = beanFactory;
        }

        public FrameOwner getFrameOwner() {
            return frameOwner;
        }

        public ScreenData getScreenData() {
            return screenData;
        }

        /** "msg://key" in the controller's package, "msg://group/key", or the text itself. */
        public String message(String value) {
            if (value == null || !value.startsWith("msg://")) {
                return value;
            }
            String key = value.substring("msg://".length());
            return key.contains("/") ? messages.getMessage(key) : messages.getMessage(messagesGroup, key);
        }

        public Component loadComponent(Element element) {
            @SuppressWarnings("unchecked")
            AbstractComponentLoader<Component> loader = (AbstractComponentLoader<Component>) uiComponents.getLoader(element.getName());
            loader.element = element;
            loader.factory = uiComponents;
            loader.context = this;
            loader.createComponent();
            loader.loadComponent();
            return loader.resultComponent;
        }

        /** Loads each child element as a component of the container. */
        public void loadChildren(ComponentContainer container, Element element) {
            for (Element child : element.elements()) {
                container.add(loadComponent(child));
            }
        }

        /** An action element: type "fooBar" is io.jmix.ui.action.list.FooBarAction or io.jmix.ui.action.FooBarAction, else a BaseAction. */
        public Action createAction(Element element) {
            // The type becomes a class name, unlike Jmix, which looks actions up by registered ids
            // such as list_create; such an id capitalizes to an unknown class here, and
            // resolveClassName then throws IllegalArgumentException.
            String type = element.attributeValue("type");
            String name = StringUtils.capitalize(type) + "Action";
            String listName = BaseAction.class.getPackageName() + ".list." + name;
            Class<?> actionClass = type == null ? BaseAction.class : ClassUtils.resolveClassName(ClassUtils.isPresent(listName, getClass().getClassLoader())
                    ? listName : BaseAction.class.getPackageName() + "." + name, getClass().getClassLoader());
            Action action = (Action) BeanUtils.instantiateClass(BeanUtils.getResolvableConstructor(actionClass), element.attributeValue("id"));
            beanFactory.autowireBean(action);
            if (element.attributeValue("caption") != null) {
                action.setCaption(message(element.attributeValue("caption")));
            }
            return action;
        }

        /** A component, "listComponentId.actionId" or a window action by id; null if none. */
        public Object find(String id) {
            Component component = root.getComponent(id);
            int dot = id.lastIndexOf('.');
            if (component == null && dot > 0 && root.getComponent(id.substring(0, dot)) instanceof ListComponent) {
                return ((ListComponent<?>) root.getComponent(id.substring(0, dot))).getAction(id.substring(dot + 1));
            }
            return component != null || !(root instanceof Window) ? component : ((Window) root).getAction(id);
        }

        /** Work done once all components are loaded (references between them). */
        public void defer(Runnable task) {
            deferred.add(task);
        }

        public void runDeferred() {
            deferred.forEach(Runnable::run);
            deferred.clear();
        }
    }
}
