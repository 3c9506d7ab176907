/*
 * Describes one decision table as a Jmix entity: its decision and table identifiers, a hit policy
 * with an optional aggregation, and owned lists of input columns, output columns and rules. The
 * three lists start empty rather than null, but the setters may replace them with any list,
 * including null. The hit policy and aggregation combine into a short caption.
 */
package io.jmix.bpmui.model.dmn;

import io.jmix.core.metamodel.annotation.Composition;
import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Id;

@JmixEntity(name = "bpm_DecisionTableModel")
public class DecisionTableModel {

    @Id
    @JmixProperty(mandatory = true)
    protected String id;

    @JmixProperty
    protected String decisionId;

    @JmixProperty
    protected String decisionName;

    @JmixProperty
    protected String tableId;

    @JmixProperty
    protected HitPolicy hitPolicy;

    @JmixProperty
    protected HitPolicyAggregation aggregation;

    /**
     * Composition marks these children as owned by the table; the list is initialized so a new
     * table can be filled with add calls without a null check.
     */
    @Composition
    @JmixProperty
    protected List<InputDefinition> inputDefinitions = new ArrayList<>();

    @Composition
    @JmixProperty
    protected List<OutputDefinition> outputDefinitions = new ArrayList<>();

    @Composition
    @JmixProperty
    protected List<Rule> rules = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Concatenates the hit policy id and, when present, the aggregation id. Example: COLLECT with
     * SUM gives "C+", and UNIQUE without aggregation gives "U". hitPolicy must be set first, since
     * its getId is called unconditionally.
     */
    public String getHitPolicyCaption() {
        return hitPolicy.getId()
                + (aggregation != null ? aggregation.getId() : "");
    }

    public String getDecisionId() {
        return decisionId;
    }

    public void setDecisionId(String decisionId) {
        this.decisionId = decisionId;
    }

    public String getDecisionName() {
        return decisionName;
    }

    public void setDecisionName(String decisionName) {
        this.decisionName = decisionName;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public HitPolicy getHitPolicy() {
        return hitPolicy;
    }

    public void setHitPolicy(HitPolicy hitPolicy) {
        this.hitPolicy = hitPolicy;
    }

    public List<InputDefinition> getInputDefinitions() {
        return inputDefinitions;
    }

    public void setInputDefinitions(List<InputDefinition> inputDefinitions) {
        this.inputDefinitions = inputDefinitions;
    }

    public List<OutputDefinition> getOutputDefinitions() {
        return outputDefinitions;
    }

    public void setOutputDefinitions(List<OutputDefinition> outputDefinitions) {
        this.outputDefinitions = outputDefinitions;
    }

    public List<Rule> getRules() {
        return rules;
    }

    public void setRules(List<Rule> rules) {
        this.rules = rules;
    }

    public HitPolicyAggregation getAggregation() {
        return aggregation;
    }

    public void setAggregation(HitPolicyAggregation aggregation) {
        this.aggregation = aggregation;
    }
}
