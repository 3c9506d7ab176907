/*
 * Lookup screen that lists DMN decisions for selection. Before the screen is shown, it asks the
 * DMN repository for the latest version of each decision, sorted by decision key in ascending
 * order. Each Flowable decision is converted into a DmnDecisionData entity, and the list is loaded
 * into the container that the lookup table shows.
 */
package io.jmix.bpmui.screen.dmndecisiontable;

import io.jmix.bpm.entity.DmnDecisionData;
import io.jmix.bpm.util.FlowableEntitiesConverter;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.screen.LookupComponent;
import io.jmix.ui.screen.StandardLookup;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;
import org.flowable.dmn.api.DmnRepositoryService;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.stream.Collectors;

/**
 * Lists the latest versions of the deployed decisions for a user to pick one.
 */
@UiController("bpm_DmnDecisionTable.lookup")
@UiDescriptor("dmn-decision-table-lookup.xml")
@LookupComponent("decisionsTable")
public class DmnDecisionTableLookup extends StandardLookup<DmnDecisionData> {

    @Autowired
    protected DmnRepositoryService dmnRepositoryService;
    @Autowired
    protected FlowableEntitiesConverter entitiesConverter;
    @Autowired
    protected CollectionContainer<DmnDecisionData> decisionsDc;

    @Subscribe
    protected void onBeforeShow(BeforeShowEvent event) {
        // Items are replaced on every show; with nothing deployed the list is empty. Only latest
        // versions appear, so an older version of a key cannot be picked here.
        decisionsDc.setItems(dmnRepositoryService.createDecisionQuery()
                .latestVersion()
                .orderByDecisionKey().asc()
                .list().stream()
                .map(entitiesConverter::createDmnDecisionTableData)
                .collect(Collectors.toList()));
    }
}
