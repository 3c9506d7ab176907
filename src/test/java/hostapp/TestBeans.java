/*
 * Gathers test fixtures as nested static classes: screens that carry only annotations, beans whose
 * method signatures are what tests read, and bodies that do nothing or return simple values.
 */
package hostapp;

import io.jmix.bpm.notifications.BpmNotificationSender;
import io.jmix.bpm.notifications.BpmNotificationTemplateProvider;
import io.jmix.bpm.provider.UserGroupListProvider;
import io.jmix.bpm.provider.UserListProvider;
import io.jmix.bpm.provider.UserProvider;
import io.jmix.bpmui.model.MessageDefinitionModel;
import io.jmix.bpmui.processform.annotation.OutputVariable;
import io.jmix.bpmui.processform.annotation.ProcessForm;
import io.jmix.ui.ScreenPackages;
import io.jmix.ui.screen.Screen;
import io.jmix.ui.screen.UiController;
import org.flowable.common.engine.api.delegate.Expression;
import org.flowable.engine.delegate.DelegateExecution;
import org.flowable.engine.delegate.JavaDelegate;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

import java.util.List;
import java.util.Map;

/**
 * A host application's part that the tests needing it register: the beans a process of the panel tests names
 * (providers, a service, a notification sender), a delegate class and process form screens in its package.
 */
@Configuration
public class TestBeans {

    @Bean
    public ScreenPackages hostappScreenPackages() {
        // Makes hostapp a screen package, so the nested @UiController classes here are registered
        // as screens.
        return new ScreenPackages("hostapp");
    }

    /** Two process forms that both put out the same entity variable. */
    @UiController("test_DraftForm")
    @ProcessForm(outputVariables = @OutputVariable(name = "message", type = MessageDefinitionModel.class))
    public static class DraftForm extends Screen {
    }

    /**
     * Declares the same output variable name and type as DraftForm, so anything that collects
     * variables across forms meets a duplicate.
     */
    @UiController("test_ReviewForm")
    @ProcessForm(outputVariables = @OutputVariable(name = "message", type = MessageDefinitionModel.class))
    public static class ReviewForm extends Screen {
    }

    /**
     * One bean carries all three provider annotations at once.
     */
    @Component("test_Approvers")
    @UserListProvider("Approvers")
    @UserGroupListProvider
    @UserProvider
    public static class Approvers {
        /**
         * Has a String and a boolean parameter, so BeanMethodModelHelper gives the first a text
         * field and the second a check box. Returns a one-element list.
         */
        public List<String> approvers(String department, boolean seniorOnly) {
            return List.of(department);
        }
    }

    @Component("test_Orders")
    public static class Orders {
        /**
         * With BeanMethodModelHelper the String argument is quoted and the long left bare, for
         * example ${test_Orders.reserve('A1', 5)}.
         */
        public void reserve(String orderId, long quantity) {
        }
    }

    public static class NotifyDelegate implements JavaDelegate {
        /**
         * Expression is the Flowable type for a delegate field that field injection fills.
         */
        protected Expression recipient;

        @Override
        public void execute(DelegateExecution execution) {
        }
    }

    @Component("test_Notifications")
    public static class Notifications implements BpmNotificationSender, BpmNotificationTemplateProvider {
        @Override
        public Map<String, String> getAllNotificationTemplates() {
            return Map.of("Task assigned", "task-assigned");
        }
    }
}
