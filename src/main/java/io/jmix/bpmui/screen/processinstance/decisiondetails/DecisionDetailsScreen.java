package io.jmix.bpmui.screen.processinstance.decisiondetails;

import io.jmix.bpm.entity.DmnHistoricDecisionExecutionData;
import io.jmix.ui.screen.EditedEntityContainer;
import io.jmix.ui.screen.StandardEditor;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

/**
 * Shows one execution of a decision: the decision, when it ran and its inputs and outputs.
 */
@UiController("bpm_DecisionDetailsScreen")
@UiDescriptor("decision-details-screen.xml")
@EditedEntityContainer("decisionExecutionDc")
public class DecisionDetailsScreen extends StandardEditor<DmnHistoricDecisionExecutionData> {
}
