package bpmexample;

import io.jmix.bpm.BpmConfiguration;
import io.jmix.bpmui.BpmUiConfiguration;
import org.flowable.dmn.api.DmnDecision;
import org.flowable.dmn.api.DmnRepositoryService;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.repository.ProcessDefinition;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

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

    public static void deploy(AnnotationConfigApplicationContext context) {
        context.getBean(RepositoryService.class).createDeployment()
                .name("example")
                .addClasspathResource("bpmexample/order-approval.bpmn20.xml")
                .addClasspathResource("bpmexample/discount.dmn")
                .deploy();
    }
}
