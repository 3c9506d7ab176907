// Part of the host stand-in.
package io.jmix.ui.screen;

import io.jmix.core.DataManager;
import io.jmix.core.Messages;
import io.jmix.core.Metadata;
import io.jmix.ui.UiComponents;
import io.jmix.ui.UiEventPublisher;
import io.jmix.ui.component.ComponentContainer;
import io.jmix.ui.component.Fragment;
import io.jmix.ui.component.Window;
import io.jmix.ui.component.impl.FragmentImpl;
import io.jmix.ui.component.impl.WindowImpl;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.model.CollectionLoader;
import io.jmix.ui.model.CollectionPropertyContainer;
import io.jmix.ui.model.DataContext;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.model.InstancePropertyContainer;
import io.jmix.ui.model.ScreenData;
import io.jmix.ui.xml.layout.loader.AbstractComponentLoader.Context;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.ResolvableType;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Creates a screen or fragment: the controller, its descriptor (data, actions, layout), the injection of its
 * {@code @Autowired} fields, its {@code @Subscribe} and {@code @Install} methods; a screen then gets its
 * InitEvent and AfterInitEvent.
 */
@Component("ui_ScreenCreator")
public class ScreenCreator {
    @Autowired
    private ApplicationContext applicationContext;
    @Autowired
    private Messages messages;
    @Autowired
    private Metadata metadata;
    @Autowired
    private DataManager dataManager;
    @Autowired
    private UiComponents uiComponents;
    @Autowired
    private UiEventPublisher uiEventPublisher;

    public <T extends FrameOwner> T create(Class<T> controllerClass, FrameOwner host) {
        return create(controllerClass, host, null);
    }

    public <T extends FrameOwner> T create(Class<T> controllerClass, FrameOwner host, ScreenOptions options) {
        T owner = BeanUtils.instantiateClass(controllerClass);
        ScreenData data = new ScreenData(new DataContext(metadata, dataManager));
        ComponentContainer root;
        if (owner instanceof Screen) {
            Screen screen = (Screen) owner;
            screen.id = controllerClass.getAnnotation(UiController.class).value();
            screen.window = new WindowImpl();
            screen.screenData = data;
            root = screen.window;
        } else {
            ScreenFragment fragment = (ScreenFragment) owner;
            fragment.fragment = new FragmentImpl(owner);
            fragment.screenData = data;
            root = fragment.fragment;
        }
        Context context = new Context(owner, data, root, messages, uiComponents, applicationContext.getAutowireCapableBeanFactory());
        UiDescriptor descriptor = controllerClass.getAnnotation(UiDescriptor.class);
        if (descriptor != null) {
            loadDescriptor(readDescriptor(controllerClass, descriptor.value()), context, root, host);
        }
        inject(owner, context);
        wire(owner, host, context);
        uiEventPublisher.register(owner);
        // Only a screen gets InitEvent and AfterInitEvent here; a fragment gets no lifecycle
        // events, unlike Jmix, where ScreenFragment has its own InitEvent, AfterInitEvent and
        // attach events.
        if (owner instanceof Screen) {
            ((Screen) owner).fireEvent(new Screen.InitEvent((Screen) owner, options));
            ((Screen) owner).fireEvent(new Screen.AfterInitEvent((Screen) owner));
        }
        return owner;
    }

    private Element readDescriptor(Class<?> controllerClass, String path) {
        String resource = controllerClass.getPackageName().replace('.', '/') + "/" + path;
        try (InputStream stream = controllerClass.getClassLoader().getResourceAsStream(resource)) {
            if (stream == null) {
                throw new IllegalStateException("No descriptor " + resource);
            }
            return new SAXReader().read(stream).getRootElement();
        } catch (DocumentException | java.io.IOException e) {
            throw new IllegalStateException("Unable to read descriptor " + resource, e);
        }
    }

    private void loadDescriptor(Element descriptor, Context context, ComponentContainer root, FrameOwner host) {
        Element data = descriptor.element("data");
        for (Element element : data == null ? List.<Element>of() : data.elements()) {
            if ("true".equals(element.attributeValue("provided"))) {
                ScreenData hostData = host instanceof Screen ? ((Screen) host).getScreenData() : ((ScreenFragment) host).getScreenData();
                context.getScreenData().getContainers().put(element.attributeValue("id"), hostData.getContainer(element.attributeValue("id")));
            } else {
                loadContainer(element, null, context.getScreenData());
            }
        }
        root.setCaption(context.message(descriptor.attributeValue("caption")));
        Element actions = descriptor.element("actions");
        for (Element element : actions == null ? List.<Element>of() : actions.elements("action")) {
            ((Window) root).addAction(context.createAction(element));
        }
        Element layout = descriptor.element("layout");
        if (layout != null) {
            context.loadChildren(root, layout);
            String expand = layout.attributeValue("expand");
            if (expand != null && root instanceof Window) {
                context.defer(() -> ((Window) root).expand((io.jmix.ui.component.Component) context.find(expand)));
            }
        }
        context.runDeferred();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadContainer(Element element, InstanceContainer<?> master, ScreenData data) {
        boolean collection = element.getName().equals("collection");
        String property = element.attributeValue("property");
        InstanceContainer container;
        if (master == null) {
            Class<?> entityClass = ClassUtils.resolveClassName(element.attributeValue("class"), getClass().getClassLoader());
            container = collection ? new CollectionContainer<>(entityClass) : new InstanceContainer<>(entityClass);
        } else {
            ResolvableType type = ResolvableType.forField(ReflectionUtils.findField(master.getEntityClass(), property));
            container = collection ? new CollectionPropertyContainer<>(type.asCollection().resolveGeneric(0), master, property)
                    : new InstancePropertyContainer<>(type.resolve(), master, property);
        }
        DataContext dataContext = data.getDataContext();
        container.setDataContext(dataContext);
        container.addItemPropertyChangeListener(e -> dataContext.setModified(((InstanceContainer.ItemPropertyChangeEvent) e).getItem()));
        data.getContainers().put(element.attributeValue("id"), container);
        Element loader = element.element("loader");
        // Only a collection's loader is built; the loader element of an instance container is
        // ignored, unlike Jmix, which creates an InstanceLoader for it.
        if (loader != null && collection) {
            Element query = loader.element("query");
            List<String> conditions = new ArrayList<>();
            for (Element condition : query.elements("condition")) {
                conditions.add(condition.element("jpql").elementText("where").trim());
            }
            data.getLoaders().put(loader.attributeValue("id"), new CollectionLoader<>(dataManager, (CollectionContainer) container, query.getText().trim(), conditions));
        }
        for (Element child : element.elements()) {
            if (child.getName().equals("collection") || child.getName().equals("instance")) {
                loadContainer(child, container, data);
            }
        }
    }

    /**
     * Spring beans first, then by type MessageBundle and DataContext, then components (a fragment's controller
     * where the field is of its type), actions, containers, loaders by name; an optional field with none stays null.
     */
    private void inject(Object owner, Context context) {
        ScreenData data = context.getScreenData();
        ReflectionUtils.doWithFields(owner.getClass(), field -> {
            Class<?> type = field.getType();
            Object value = applicationContext.getBeanProvider(type).getIfUnique();
            if (value == null) {
                value = type == MessageBundle.class ? new MessageBundle(messages, owner.getClass().getPackageName())
                        : type == DataContext.class ? data.getDataContext()
                        : context.find(field.getName());
            }
            if (value instanceof Fragment && ScreenFragment.class.isAssignableFrom(type)) {
                value = ((Fragment) value).getFrameOwner();
            }
            if (value == null) {
                value = data.getContainers().containsKey(field.getName()) ? data.getContainers().get(field.getName())
                        : data.getLoaders().get(field.getName());
            }
            if (value == null && !field.getAnnotation(Autowired.class).required()) {
                return;
            }
            if (value == null) {
                throw new IllegalStateException("Nothing to inject into " + field);
            }
            ReflectionUtils.makeAccessible(field);
            ReflectionUtils.setField(field, owner, value);
        }, field -> field.isAnnotationPresent(Autowired.class));
    }

    private void wire(Object owner, FrameOwner host, Context context) {
        Set<String> overridden = new HashSet<>();
        for (Class<?> c = owner.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (!overridden.add(method.getName() + Arrays.toString(method.getParameterTypes()))) {
                    continue;
                }
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe != null) {
                    subscribe(owner, host, context, method, subscribe);
                }
                Install install = method.getAnnotation(Install.class);
                if (install != null) {
                    install(owner, context, method, install);
                }
            }
        }
    }

    private void subscribe(Object owner, FrameOwner host, Context context, Method method, Subscribe subscribe) {
        String id = subscribe.value().isEmpty() ? subscribe.id() : subscribe.value();
        Class<?> eventType = method.getParameterTypes()[0];
        Consumer<Object> handler = event -> invoke(method, owner, event);
        Object target;
        switch (subscribe.target()) {
            case DATA_CONTAINER:
                target = context.getScreenData().getContainer(id);
                break;
            case DATA_CONTEXT:
                target = context.getScreenData().getDataContext();
                break;
            case PARENT_CONTROLLER:
                target = host;
                break;
            default:
                target = id.isEmpty() ? owner : context.find(id);
        }
        if (target instanceof Screen && id.isEmpty()) {
            ((Screen) target).addListener(eventType, handler);
            return;
        }
        String adder = "add" + StringUtils.removeEnd(eventType.getSimpleName(), "Event") + "Listener";
        Method add = target == null ? null : ReflectionUtils.findMethod(target.getClass(), adder, Consumer.class);
        if (add == null) {
            throw new IllegalStateException("Cannot subscribe " + method + " to " + (target == null ? id : target));
        }
        ReflectionUtils.invokeMethod(add, target, handler);
    }

    private void install(Object owner, Context context, Method method, Install install) {
        Object target = install.to().isEmpty() ? owner : context.find(install.to());
        String setter = "set" + StringUtils.capitalize(install.subject());
        Method set = target == null ? null : Arrays.stream(target.getClass().getMethods())
                .filter(m -> m.getName().equals(setter) && m.getParameterCount() == 1).findFirst().orElse(null);
        if (set == null) {
            throw new IllegalStateException("Cannot install " + method + " to " + install.to());
        }
        Class<?> handlerType = set.getParameterTypes()[0];
        Object handler = Proxy.newProxyInstance(handlerType.getClassLoader(), new Class<?>[]{handlerType},
                (proxy, m, args) -> m.getDeclaringClass() == Object.class ? m.invoke(method, args) : invoke(method, owner, args));
        ReflectionUtils.invokeMethod(set, target, handler);
    }

    private static Object invoke(Method method, Object owner, Object... args) {
        try {
            ReflectionUtils.makeAccessible(method);
            return method.invoke(owner, args);
        } catch (InvocationTargetException e) {
            ReflectionUtils.rethrowRuntimeException(e.getTargetException());
            return null;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
