package bpmexample;

import io.jmix.bpm.BpmConfiguration;
import io.jmix.bpm.service.UserGroupService;
import io.jmix.bpmui.BpmUiConfiguration;
import io.jmix.core.security.CurrentAuthentication;
import io.jmix.core.security.UserRepository;
import org.flowable.dmn.api.DmnDecision;
import org.flowable.dmn.api.DmnRepositoryService;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.repository.ProcessDefinition;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The example host: starts the stand-in's configuration with the add-on's, deploys a process and a
 * decision table from its resources and prints what was deployed.
 */
public class ExampleApplication {

    public static void main(String[] args) {
        Logger.getLogger("liquibase").setLevel(Level.WARNING);
        try (AnnotationConfigApplicationContext context =
                     new AnnotationConfigApplicationContext(BpmConfiguration.class, BpmUiConfiguration.class)) {
            deploy(context);
            for (ProcessDefinition definition : context.getBean(RepositoryService.class)
                    .createProcessDefinitionQuery().list()) {
                System.out.printf("Process: %s \"%s\" version %d%n",
                        definition.getKey(), definition.getName(), definition.getVersion());
            }
            for (DmnDecision decision : context.getBean(DmnRepositoryService.class).createDecisionQuery().list()) {
                System.out.printf("Decision: %s \"%s\" version %d%n",
                        decision.getKey(), decision.getName(), decision.getVersion());
            }
        }
    }

    /**
     * Deploys the example's process and decision table, adds its users and groups, signs in "admin"
     * and starts two instances of the process.
     */
    public static void deploy(AnnotationConfigApplicationContext context) {
        context.getBean(RepositoryService.class).createDeployment()
                .name("example")
                .addClasspathResource("bpmexample/order-approval.bpmn20.xml")
                .addClasspathResource("bpmexample/discount.dmn")
                .deploy();
        UserRepository userRepository = context.getBean(UserRepository.class);
        userRepository.addUsers("admin", "alice", "bob", "carol");
        UserGroupService userGroupService = context.getBean(UserGroupService.class);
        userGroupService.addUserGroup("managers", "Managers", "alice", "bob");
        userGroupService.addUserGroup("warehouse", "Warehouse", "carol");
        context.getBean(CurrentAuthentication.class).setUser(userRepository.loadUserByUsername("admin"));
        RuntimeService runtimeService = context.getBean(RuntimeService.class);
        runtimeService.startProcessInstanceByKey("order-approval", "order-1", Map.of("amount", 100L));
        runtimeService.startProcessInstanceByKey("order-approval", "order-2", Map.of("amount", 2500L));
    }
}
