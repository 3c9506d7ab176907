package io.jmix.bpmui.screen.modeler.properties;

import io.jmix.bpm.entity.DmnDecisionData;
import io.jmix.bpmui.screen.modeler.properties.businessruletask.BusinessRuleTaskPropertiesFragment;
import io.jmix.ui.component.Table;
import org.flowable.dmn.api.DmnRepositoryService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.List;

class BusinessRuleTaskPanelTest extends PanelTestSupport {
    @Autowired
    DmnRepositoryService dmnRepositoryService;

    @Test
    void decisionPickedFromTheLookup() {
        dmnRepositoryService.createDeployment().addClasspathResource("bpmexample/discount.dmn").deploy();
        open(BusinessRuleTaskPropertiesFragment.class, "{\"$type\":\"bpmn:ServiceTask\",\"id\":\"rule1\",\"type\":\"dmn\"}");
        click(component("openDmnDecisionTableLookupBtn"));
        Table<DmnDecisionData> decisions = dialog("decisionsTable");
        decisions.setSelected(decisions.getItems().getItems().stream()
                .filter(d -> d.getKey().equals("discount")).findFirst().orElseThrow());
        click(dialog("selectBtn"));
        List<String> sent = sent();
        assertSent(sent, "removeExtensionElements", "\"elementId\":\"rule1\"", "\"flowable:Field\"");
        assertSent(sent, "createOrUpdateExtensionElement", "\"name\":\"decisionTableReferenceKey\"", "\"string\":\"discount\"");
    }
}
