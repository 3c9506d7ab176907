// Part of the host stand-in.
package io.jmix.ui.xml.layout.loader;

import io.jmix.core.Metadata;
import io.jmix.core.metamodel.model.MetaClass;
import io.jmix.core.metamodel.model.MetaProperty;
import io.jmix.ui.action.Action;
import io.jmix.ui.component.BoxLayout;
import io.jmix.ui.component.Button;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.Component;
import io.jmix.ui.component.ComponentContainer;
import io.jmix.ui.component.Field;
import io.jmix.ui.component.Label;
import io.jmix.ui.component.TextField;
import io.jmix.ui.model.InstanceContainer;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The loader of components following the convention: common attributes; a field's editable, required,
 * inputPrompt and binding (property of its or its parent's dataContainer; a mandatory property makes it
 * required; an enum property gives a combo box its options); a label's value; a button's action
 * and icon; a container's children and expand.
 */
public class ComponentLoader extends AbstractComponentLoader<Component> {
    @Autowired
    private Metadata metadata;

    @Override
    public void createComponent() {
        resultComponent = factory.create(element.getName());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void loadComponent() {
        loadComponentAttributes(resultComponent, element);
        if (resultComponent instanceof Field) {
            loadField((Field<?>) resultComponent);
        }
        if (resultComponent instanceof Button) {
            Button button = (Button) resultComponent;
            button.setIcon(element.attributeValue("icon"));
            String action = element.attributeValue("action");
            if (action != null) {
                context.defer(() -> button.setAction((Action) context.find(action)));
            }
        }
        if (resultComponent instanceof Label && element.attributeValue("value") != null) {
            ((Label<String>) resultComponent).setValue(context.message(element.attributeValue("value")));
        }
        if (resultComponent instanceof ComponentContainer) {
            context.loadChildren((ComponentContainer) resultComponent, element);
        }
        String expand = element.attributeValue("expand");
        if (expand != null && resultComponent instanceof BoxLayout) {
            context.defer(() -> ((BoxLayout) resultComponent).expand((Component) context.find(expand)));
        }
    }

    /**
     * In this stub a field reads only editable, required, inputPrompt and its data binding, while
     * the Jmix field loaders also read further attributes such as requiredMessage.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadField(Field<?> field) {
        field.setEditable(!"false".equals(element.attributeValue("editable")));
        field.setRequired("true".equals(element.attributeValue("required")));
        if (field instanceof TextField && element.attributeValue("inputPrompt") != null) {
            ((TextField<?>) field).setInputPrompt(context.message(element.attributeValue("inputPrompt")));
        }
        String property = element.attributeValue("property");
        String containerId = element.attributeValue("dataContainer", element.getParent().attributeValue("dataContainer"));
        if (property != null && containerId != null) {
            InstanceContainer<?> container = context.getScreenData().getContainer(containerId);
            MetaClass metaClass = metadata.findClass(container.getEntityClass());
            MetaProperty metaProperty = metaClass == null ? null : metaClass.findProperty(property);
            if (metaProperty != null && metaProperty.isMandatory()) {
                field.setRequired(true);
            }
            field.setValueSource(container, property);
            if (field instanceof ComboBox && metaProperty != null && metaProperty.getRange().isEnum()) {
                ((ComboBox) field).setOptionsEnum(metaProperty.getJavaType());
            }
        }
    }
}
