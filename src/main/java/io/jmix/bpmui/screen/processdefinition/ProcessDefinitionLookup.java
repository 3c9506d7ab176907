/*
 * Lists every deployed process definition so the user can pick one. Definitions are loaded from
 * the process engine each time the screen is about to show, converted to ProcessDefinitionData,
 * and placed in the container behind the lookup table.
 */
package io.jmix.bpmui.screen.processdefinition;

import io.jmix.bpm.entity.ProcessDefinitionData;
import io.jmix.bpm.util.FlowableEntitiesConverter;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.screen.LookupComponent;
import io.jmix.ui.screen.StandardLookup;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;
import org.flowable.engine.RepositoryService;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.stream.Collectors;

/**
 * Lists the deployed process definitions for a user to pick one.
 */
@UiController("bpm_ProcessDefinition.lookup")
@UiDescriptor("process-definition-lookup.xml")
@LookupComponent("processDefinitionsTable")
public class ProcessDefinitionLookup extends StandardLookup<ProcessDefinitionData> {

    @Autowired
    protected RepositoryService repositoryService;
    @Autowired
    protected FlowableEntitiesConverter entitiesConverter;
    @Autowired
    protected CollectionContainer<ProcessDefinitionData> processDefinitionsDc;

    @Subscribe
    protected void onBeforeShow(BeforeShowEvent event) {
        // Sorts by key ascending, then version descending, so the newest version of each key comes
        // first: key "a" at versions 3, 2, 1 is listed as 3, 2, 1 before key "b". list() fetches
        // all matches at once, with no paging.
        processDefinitionsDc.setItems(repositoryService.createProcessDefinitionQuery()
                .orderByProcessDefinitionKey().asc()
                .orderByProcessDefinitionVersion().desc()
                .list().stream()
                .map(entitiesConverter::createProcessDefinitionData)
                .collect(Collectors.toList()));
    }
}
