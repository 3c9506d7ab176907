/*
 * Checks how the bean method helper offers Spring beans, fills the method combo box and parameter
 * fields, and writes the call expression. String values are quoted with single quotes, long and
 * boolean values are written bare, and an empty value becomes null. The second test follows the
 * full UI path on the TestBeans beans. Stored parameter values pre-fill the fields, and editing a
 * field fires a listener and updates the parameter models, so the next expression carries the new
 * values. A null bean name then clears the combo box and hides the parameter group.
 */
package io.jmix.bpmui.util;

import hostapp.TestBeans;
import io.jmix.bpm.BpmConfiguration;
import io.jmix.bpm.entity.BeanMethodModel;
import io.jmix.bpm.entity.BeanMethodParamModel;
import io.jmix.bpm.reflection.MethodInfo;
import io.jmix.bpmui.BpmUiConfiguration;
import io.jmix.ui.UiComponents;
import io.jmix.ui.component.CheckBox;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.GroupBoxLayout;
import io.jmix.ui.component.TextField;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

@SpringJUnitConfig({BpmConfiguration.class, BpmUiConfiguration.class, TestBeans.class})
class BeanMethodModelHelperTest {
    @Autowired
    BeanMethodModelHelper helper;
    @Autowired
    UiComponents uiComponents;

    @Test
    void expressionQuotesStringsAndWritesNullForEmptyValues() {
        // A method without parameters still gets empty parentheses.
        assertEquals("${orders.list()}", helper.buildCallSpringBeanMethodExpression("orders", "list", List.of()));
        // Parameters keep their list order and are joined by a comma and a space.
        assertEquals("${orders.reserve('A-1', 5, null, true)}", helper.buildCallSpringBeanMethodExpression("orders", "reserve",
                List.of(param("id", "java.lang.String", "A-1"), param("n", "long", "5"),
                        param("note", "java.lang.String", ""), param("urgent", "boolean", "true"))));
    }

    @Test
    void applicationBeansAndStoredParametersAreOffered() {
        assertEquals(TestBeans.Orders.class, helper.getAvailableBeans().get("test_Orders"));
        // Only application beans are offered, so no name starting with org.springframework
        // appears.
        assertTrue(helper.getAvailableBeans().keySet().stream().noneMatch(name -> name.startsWith("org.springframework")));

        BeanMethodModel stored = new BeanMethodModel();
        stored.setBeanName("test_Approvers");
        stored.setMethodName("approvers");
        stored.setMethodParams(List.of(param("department", "java.lang.String", "sales"), param("seniorOnly", "boolean", null)));
        ComboBox<MethodInfo> methods = uiComponents.create(ComboBox.class);
        GroupBoxLayout params = uiComponents.create(GroupBoxLayout.class);
        // Given the bean name and the stored models, the helper selects the stored method in the
        // combo box.
        helper.initSpringBeanFields(methods, params, "test_Approvers", List.of(stored));
        assertEquals("approvers", methods.getValue().getName());

        // The stored value for department carries over into the returned models, which put
        // department first.
        List<BeanMethodParamModel> models = helper.getBeanMethodParamModels("test_Approvers", methods.getValue(), List.of(stored));
        assertEquals("sales", models.get(0).getValue());
        assertEquals("boolean", models.get(1).getType());
        List<Object> changes = new ArrayList<>();
        // Both listener slots feed one list, so the two edits below must add exactly two entries.
        // Field ids are the parameter name plus ParamField, and the boolean parameter gets a check
        // box.
        helper.initBeanMethodParamsGroupBox(params, models, changes::add, changes::add);
        ((CheckBox) params.getComponent("seniorOnlyParamField")).setValue(true);
        ((TextField<String>) params.getComponent("departmentParamField")).setValue("it");
        assertEquals(2, changes.size());
        assertEquals("${test_Approvers.approvers('it', true)}",
                helper.buildCallSpringBeanMethodExpression("test_Approvers", "approvers", models));

        helper.initSpringBeanFields(methods, params, null, List.of(stored));
        assertNull(methods.getValue());
        assertEquals(0, methods.getOptions().getOptions().count());
        assertFalse(params.isVisible());
    }

    // Builds a parameter model with its type given as a class or primitive name and its value as
    // text.
    static BeanMethodParamModel param(String name, String type, String value) {
        BeanMethodParamModel param = new BeanMethodParamModel();
        param.setName(name);
        param.setType(type);
        param.setValue(value);
        return param;
    }
}
