/*
 * Builds a Spring context from the add-on's BPM and UI configurations plus this class, seeds it
 * through deploy, lists the deployed process definitions and decisions, then creates and shows a
 * screen and prints its component tree. main owns the context and closes it through
 * try-with-resources, so every bean lookup happens inside that block. deploy has to run before the
 * queries and the screen, because the definitions, users, groups, current user, process instances
 * and draft it creates are what the later steps list or display. print walks the tree recursively
 * and passes tables to printRows.
 */
package bpmexample;

import io.jmix.bpm.BpmConfiguration;
import io.jmix.bpm.entity.ContentStorage;
import io.jmix.bpm.service.UserGroupService;
import io.jmix.bpmui.BpmUiConfiguration;
import io.jmix.core.DataManager;
import io.jmix.core.Metadata;
import io.jmix.core.security.CurrentAuthentication;
import io.jmix.core.security.UserRepository;
import io.jmix.ui.Screens;
import io.jmix.ui.component.Component;
import io.jmix.ui.component.ComponentContainer;
import io.jmix.ui.component.HasValue;
import io.jmix.ui.component.Table;
import io.jmix.ui.screen.Screen;
import org.apache.commons.io.IOUtils;
import org.flowable.dmn.api.DmnDecision;
import org.flowable.dmn.api.DmnRepositoryService;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.repository.ProcessDefinition;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * The example host: starts the stand-in's configuration with the add-on's, deploys a process and a
 * decision table from its resources, prints what was deployed, then opens the screen whose id is the
 * first argument (the all-tasks screen with its filter applied) and prints its components with their
 * values and rows. It is also the application's configuration, so that its package's entity ({@link Order}) is
 * registered.
 */
@Configuration
public class ExampleApplication {

    /**
     * Screen id used when main gets no argument; main performs the filter action only for a screen
     * with this same id.
     */
    static final String DEFAULT_SCREEN = "bpm_AllTasks.browse";
    /**
     * Kept in a static field so the logger, and the level main sets on it, stays reachable, since
     * java.util.logging holds loggers only weakly.
     */
    static final Logger LIQUIBASE_LOG = Logger.getLogger("liquibase");

    public static void main(String[] args) throws IOException {
        // Set before the context is built, so messages below WARNING logged under this name during
        // startup are dropped.
        LIQUIBASE_LOG.setLevel(Level.WARNING);
        // The context is closed when the block ends, including when deploy or a screen call
        // throws.
        try (AnnotationConfigApplicationContext context =
                     new AnnotationConfigApplicationContext(BpmConfiguration.class, BpmUiConfiguration.class, ExampleApplication.class)) {
            // Seeding comes first; the two queries below would otherwise find nothing from this
            // example.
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
            // The first argument picks the screen, e.g. running with no arguments creates
            // DEFAULT_SCREEN; any further arguments are ignored.
            Screen screen = context.getBean(Screens.class).create(args.length > 0 ? args[0] : DEFAULT_SCREEN);
            screen.show();
            // The action is looked up on the window after show(), so it runs on the shown screen
            // before anything is printed.
            if (screen.getId().equals("bpm_AllTasks.browse")) {
                screen.getWindow().getAction("applyFilter").actionPerform(screen.getWindow());
            }
            System.out.printf("Screen: %s \"%s\"%n", screen.getId(), screen.getWindow().getCaption());
            // Top-level components start at two spaces; print adds two more for each nested level.
            screen.getWindow().getComponents().forEach(component -> print(component, "  "));
        }
    }

    /** Prints a component, its value or rows, and its children, indented. */
    static void print(Component component, String indent) {
        // Only HasValue components get a value part; a null value still prints as " = null"
        // through string concatenation.
        String value = component instanceof HasValue ? " = " + ((HasValue<?>) component).getValue() : "";
        // A null caption is left out entirely instead of printing quotes around "null".
        String caption = component.getCaption() == null ? "" : " \"" + component.getCaption() + "\"";
        // Every "Impl" in the simple class name is removed, e.g. "TableImpl" prints as "Table".
        System.out.printf("%s%s %s%s%s%s%n", indent, component.getClass().getSimpleName().replace("Impl", ""),
                component.getId(), caption, value, component.isVisible() ? "" : " (hidden)");
        // Tables are checked before containers, so a component that is both prints its rows first
        // and then its children.
        if (component instanceof Table) {
            printRows((Table<?>) component, indent + "  ");
        }
        if (component instanceof ComponentContainer) {
            ((ComponentContainer) component).getComponents().forEach(child -> print(child, indent + "  "));
        }
    }

    /**
     * Prints a header of column captions joined by " | ", then one line per item with the same
     * column order; String.valueOf turns a null cell into "null". The type parameter ties the
     * items to the table so getCellValue accepts them.
     */
    private static <E> void printRows(Table<E> table, String indent) {
        System.out.println(indent + table.getColumns().stream().map(table::getColumnCaption).collect(Collectors.joining(" | ")));
        for (E item : table.getItems().getItems()) {
            System.out.println(indent + table.getColumns().stream().map(column -> String.valueOf(table.getCellValue(item, column)))
                    .collect(Collectors.joining(" | ")));
        }
    }

    /**
     * Deploys the example's process and decision table, adds its users and groups, signs in "admin",
     * starts two instances of the process and stores a decision table draft.
     */
    public static void deploy(AnnotationConfigApplicationContext context) throws IOException {
        // Both resources go into a single deployment named "example" and must be on the classpath
        // under bpmexample/.
        context.getBean(RepositoryService.class).createDeployment()
                .name("example")
                .addClasspathResource("bpmexample/order-approval.bpmn20.xml")
                .addClasspathResource("bpmexample/discount.dmn")
                .deploy();
        UserRepository userRepository = context.getBean(UserRepository.class);
        userRepository.addUsers("admin", "alice", "bob", "carol");
        UserGroupService userGroupService = context.getBean(UserGroupService.class);
        // Arguments are the group id, its display name, then its members, which were added as
        // users just above.
        userGroupService.addUserGroup("managers", "Managers", "alice", "bob");
        userGroupService.addUserGroup("warehouse", "Warehouse", "carol");
        // admin is made the current user before any process starts, so every call after this line
        // runs with admin as the current user.
        context.getBean(CurrentAuthentication.class).setUser(userRepository.loadUserByUsername("admin"));
        RuntimeService runtimeService = context.getBean(RuntimeService.class);
        // The second argument is the business key; amounts are Long values, 100 for order-1 and
        // 2500 for order-2.
        runtimeService.startProcessInstanceByKey("order-approval", "order-1", Map.of("amount", 100L));
        runtimeService.startProcessInstanceByKey("order-approval", "order-2", Map.of("amount", 2500L));
        ContentStorage draft = context.getBean(Metadata.class).create(ContentStorage.class);
        draft.setName("Discount draft");
        draft.setType("decision-table-draft");
        draft.setAuthor("admin");
        // Reads the same DMN resource again as raw bytes through the class loader, so the path has
        // no leading slash; a missing resource throws IOException out of main.
        draft.setContent(IOUtils.resourceToByteArray("bpmexample/discount.dmn", ExampleApplication.class.getClassLoader()));
        // The draft is only persisted here; before this it exists just in memory.
        context.getBean(DataManager.class).save(draft);
    }
}
