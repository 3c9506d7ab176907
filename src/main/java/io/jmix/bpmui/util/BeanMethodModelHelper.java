/*
 * Each method passes its output to the next step. getAvailableBeans supplies the classes that
 * initSpringBeanFields turns into method options, and it preselects a stored method if one
 * matches. getBeanMethodParamModels then builds a parameter list for the chosen method, filled
 * with stored values. initBeanMethodParamsGroupBox shows that list and writes every edit back into
 * the same param objects. buildCallSpringBeanMethodExpression reads those objects, so an
 * expression built after edits already contains them.
 */
package io.jmix.bpmui.util;

import com.google.common.base.Strings;
import io.jmix.bpm.entity.BeanMethodModel;
import io.jmix.bpm.entity.BeanMethodParamModel;
import io.jmix.bpm.reflection.MethodInfo;
import io.jmix.core.Metadata;
import io.jmix.ui.UiComponents;
import io.jmix.ui.component.CheckBox;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.Field;
import io.jmix.ui.component.GroupBoxLayout;
import io.jmix.ui.component.HasValue;
import io.jmix.ui.component.TextField;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

import javax.annotation.Nullable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.*;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * The application's Spring beans with their public methods, the fields for a method's parameters, and
 * the expression calling it: {@code ${bean.method('text', 1, true)}} (String values quoted, empty ones null).
 */
@Component("bpm_BeanMethodModelHelper")
public class BeanMethodModelHelper {

    @Autowired
    protected ConfigurableListableBeanFactory beanFactory;
    @Autowired
    protected UiComponents uiComponents;
    @Autowired
    protected Metadata metadata;

    /** Bean name to bean class, of the beans the application defines. */
    public Map<String, Class<?>> getAvailableBeans() {
        // A TreeMap keeps bean names sorted, so anything listed from this map comes out in
        // alphabetical order.
        Map<String, Class<?>> beans = new TreeMap<>();
        for (String name : beanFactory.getBeanDefinitionNames()) {
            BeanDefinition definition = beanFactory.getBeanDefinition(name);
            Class<?> type = beanFactory.getType(name);
            // Skips beans with support or infrastructure roles, abstract definitions, and beans
            // whose type the factory cannot determine, which getType reports as null.
            if (definition.getRole() == BeanDefinition.ROLE_APPLICATION && !definition.isAbstract() && type != null) {
                // getUserClass unwraps a CGLIB-generated subclass, so the class returned is the
                // user's own class rather than the generated one.
                beans.put(name, ClassUtils.getUserClass(type));
            }
        }
        return beans;
    }

    /**
     * Resets the method box and hides the emptied parameter box, then preselects the stored method
     * for this bean if one has the same name and parameter count. A null or unknown bean gives an
     * empty options list. Example: a stored reserve with two params matches reserve(String, long)
     * but not a one-argument reserve.
     */
    public void initSpringBeanFields(ComboBox<MethodInfo> methodField, GroupBoxLayout paramsBox,
                                     @Nullable String beanName, List<BeanMethodModel> beanMethods) {
        Class<?> beanClass = beanName == null ? null : getAvailableBeans().get(beanName);
        // getMethods includes inherited public methods; those declared by Object and static ones
        // are dropped. Sorting by name keeps overloads next to each other, in getMethods'
        // unspecified relative order.
        List<MethodInfo> methods = beanClass == null ? new ArrayList<>() : Arrays.stream(beanClass.getMethods())
                .filter(m -> m.getDeclaringClass() != Object.class && !Modifier.isStatic(m.getModifiers()))
                .sorted(Comparator.comparing(Method::getName))
                .map(MethodInfo::new)
                .collect(Collectors.toList());
        // The value is cleared before the new options are set, so a method from an earlier bean
        // cannot stay selected.
        methodField.setValue(null);
        methodField.setOptionsList(methods);
        paramsBox.removeAll();
        paramsBox.setVisible(false);
        // A null methodName makes findStored match on the bean name alone and take the first
        // stored entry for that bean.
        BeanMethodModel stored = findStored(beanName, null, beanMethods);
        if (stored != null) {
            // Null params count as zero, so a stored no-argument method still matches.
            int count = stored.getMethodParams() == null ? 0 : stored.getMethodParams().size();
            // The first method with a matching name and count wins; among overloads with the same
            // count, the first in sorted order is chosen even if its parameter types differ.
            methods.stream()
                    .filter(m -> m.getName().equals(stored.getMethodName()) && m.getMethod().getParameterCount() == count)
                    .findFirst()
                    .ifPresent(methodField::setValue);
        }
    }

    /** The method's parameters, with the values stored for the same bean method. */
    public List<BeanMethodParamModel> getBeanMethodParamModels(String beanName, MethodInfo methodInfo,
                                                               List<BeanMethodModel> beanMethods) {
        // Stored entries are matched by bean and method name only, not by parameter count, so an
        // overload can take values by parameter name.
        BeanMethodModel stored = findStored(beanName, methodInfo.getName(), beanMethods);
        List<BeanMethodParamModel> params = new ArrayList<>();
        for (Parameter parameter : methodInfo.getMethod().getParameters()) {
            BeanMethodParamModel param = metadata.create(BeanMethodParamModel.class);
            // getName returns the declared names only when the code was compiled with -parameters;
            // otherwise it returns arg0, arg1 and so on, and stored values must then use those
            // names.
            param.setName(parameter.getName());
            // Uses the Class.getName form, such as long for a primitive or java.lang.String, which
            // isBoolean and the expression builder compare against.
            param.setType(parameter.getType().getName());
            if (stored != null && stored.getMethodParams() != null) {
                stored.getMethodParams().stream()
                        .filter(p -> parameter.getName().equals(p.getName()))
                        .findFirst()
                        .ifPresent(p -> param.setValue(p.getValue()));
            }
            params.add(param);
        }
        return params;
    }

    /** A text field per parameter, or a check box for a boolean one; each edit stores the value, then tells the listener. */
    @SuppressWarnings("unchecked")
    public void initBeanMethodParamsGroupBox(GroupBoxLayout paramsBox, List<BeanMethodParamModel> params,
                                             Consumer<HasValue.ValueChangeEvent<String>> textValueListener,
                                             Consumer<HasValue.ValueChangeEvent<Boolean>> booleanValueListener) {
        // Old fields are removed first, so a second call for another method replaces the fields
        // instead of adding to them.
        paramsBox.removeAll();
        for (BeanMethodParamModel param : params) {
            Field<?> field;
            if (isBoolean(param.getType())) {
                CheckBox checkBox = uiComponents.create(CheckBox.class);
                // parseBoolean gives false for null and for any text other than true, ignoring
                // case.
                checkBox.setValue(Boolean.parseBoolean(param.getValue()));
                checkBox.addValueChangeListener(e -> {
                    // The value is written into the shared param object before the listener runs,
                    // so the listener already sees the updated list.
                    param.setValue(String.valueOf(e.getValue()));
                    booleanValueListener.accept(e);
                });
                field = checkBox;
            } else {
                TextField<String> textField = uiComponents.create(TextField.TYPE_STRING);
                textField.setValue(param.getValue());
                textField.addValueChangeListener(e -> {
                    param.setValue(e.getValue());
                    textValueListener.accept(e);
                });
                field = textField;
            }
            // The id is derived from the parameter name, for example orderIdParamField.
            field.setId(param.getName() + "ParamField");
            field.setCaption(param.getName());
            paramsBox.add(field);
        }
        // The box is hidden when the method takes no arguments.
        paramsBox.setVisible(!params.isEmpty());
    }

    /**
     * Example: params orderId (java.lang.String, A1) and quantity (long, 5) give
     * ${orders.reserve('A1', 5)}, and an empty quantity gives null in its place. Only
     * java.lang.String values get quotes; all other values are inserted as typed.
     */
    public String buildCallSpringBeanMethodExpression(String beanName, String methodName,
                                                      List<BeanMethodParamModel> params) {
        String args = params.stream().map(param -> {
            if (Strings.isNullOrEmpty(param.getValue())) {
                return "null";
            }
            return String.class.getName().equals(param.getType()) ? "'" + param.getValue() + "'" : param.getValue();
        }).collect(Collectors.joining(", "));
        return "${" + beanName + "." + methodName + "(" + args + ")}";
    }

    protected boolean isBoolean(String type) {
        // Covers both the primitive name and the boxed class name that Class.getName produces.
        return "boolean".equals(type) || Boolean.class.getName().equals(type);
    }

    @Nullable
    protected BeanMethodModel findStored(@Nullable String beanName, @Nullable String methodName,
                                         List<BeanMethodModel> beanMethods) {
        // A null list gives null. A null beanName matches entries whose bean name is also null,
        // through Objects.equals.
        return beanMethods == null ? null : beanMethods.stream()
                .filter(m -> Objects.equals(beanName, m.getBeanName())
                        && (methodName == null || methodName.equals(m.getMethodName())))
                .findFirst().orElse(null);
    }
}
