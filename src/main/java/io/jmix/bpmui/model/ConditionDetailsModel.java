/*
 * Holds the condition settings of one sequence flow as a Jmix entity keyed by a String id that the
 * caller sets. Every setter reads the old value through its getter, assigns the field, then passes
 * the property name, old value and new value to EntityInternals.fireListeners, so edits made
 * through setters are reported. Equality, hashing, toString and the serialization hooks all
 * delegate to EntityInternals. The nested JmixEntityEntry lets the framework read and write the id
 * through the same setter.
 */
package io.jmix.bpmui.model;

import io.jmix.core.Entity;
import io.jmix.core.EntityEntry;
import io.jmix.core.entity.JmixEntityEntryEnhanced;
import io.jmix.core.entity.JmixSettersEnhanced;
import io.jmix.core.entity.NullableIdEntityEntry;
import io.jmix.core.impl.EntityInternals;
import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Id;
import javax.persistence.Transient;

/**
 * Condition details of a sequence flow.
 */
@JmixEntity(name = "bpm_ConditionDetailsModel")
public class ConditionDetailsModel implements Entity, JmixEntityEntryEnhanced, JmixSettersEnhanced {

    /**
     * String key with no generator annotation, so it stays null until setId or
     * JmixEntityEntry.setEntityId assigns it.
     */
    @Id
    @JmixProperty(mandatory = true)
    protected String id;

    /**
     * Nothing in this class links the chosen source to the task, outcome or decision-table fields
     * below; all of them can be set together, and none is cleared when the source changes.
     */
    @JmixProperty
    protected ConditionSource conditionSource;

    @JmixProperty
    protected String conditionType;

    @JmixProperty
    protected String userTaskId;

    @JmixProperty
    protected String userTaskOutcome;

    @JmixProperty
    protected String businessRuleTaskId;

    @JmixProperty
    protected String decisionTableOutputVariableName;

    @JmixProperty
    protected String decisionTableOutputValue;

    /**
     * Per-instance framework state; it is null until __getEntityEntry first runs.
     */
    @Transient
    private EntityEntry _jmixEntityEntry;

    public String getId() {
        return id;
    }

    /**
     * The old value is captured before assignment so listeners get both, e.g. changing id from
     * "flow1" to "flow2" reports ("id", "flow1", "flow2").
     */
    public void setId(String id) {
        String oldValue = getId();
        this.id = id;
        EntityInternals.fireListeners(this, "id", oldValue, getId());
    }

    public ConditionSource getConditionSource() {
        return conditionSource;
    }

    public void setConditionSource(ConditionSource conditionSource) {
        ConditionSource oldValue = getConditionSource();
        this.conditionSource = conditionSource;
        EntityInternals.fireListeners(this, "conditionSource", oldValue, getConditionSource());
    }

    public String getConditionType() {
        return conditionType;
    }

    public void setConditionType(String conditionType) {
        String oldValue = getConditionType();
        this.conditionType = conditionType;
        EntityInternals.fireListeners(this, "conditionType", oldValue, getConditionType());
    }

    public String getUserTaskId() {
        return userTaskId;
    }

    public void setUserTaskId(String userTaskId) {
        String oldValue = getUserTaskId();
        this.userTaskId = userTaskId;
        EntityInternals.fireListeners(this, "userTaskId", oldValue, getUserTaskId());
    }

    public String getUserTaskOutcome() {
        return userTaskOutcome;
    }

    public void setUserTaskOutcome(String userTaskOutcome) {
        String oldValue = getUserTaskOutcome();
        this.userTaskOutcome = userTaskOutcome;
        EntityInternals.fireListeners(this, "userTaskOutcome", oldValue, getUserTaskOutcome());
    }

    public String getBusinessRuleTaskId() {
        return businessRuleTaskId;
    }

    public void setBusinessRuleTaskId(String businessRuleTaskId) {
        String oldValue = getBusinessRuleTaskId();
        this.businessRuleTaskId = businessRuleTaskId;
        EntityInternals.fireListeners(this, "businessRuleTaskId", oldValue, getBusinessRuleTaskId());
    }

    public String getDecisionTableOutputVariableName() {
        return decisionTableOutputVariableName;
    }

    public void setDecisionTableOutputVariableName(String decisionTableOutputVariableName) {
        String oldValue = getDecisionTableOutputVariableName();
        this.decisionTableOutputVariableName = decisionTableOutputVariableName;
        EntityInternals.fireListeners(this, "decisionTableOutputVariableName", oldValue, getDecisionTableOutputVariableName());
    }

    public String getDecisionTableOutputValue() {
        return decisionTableOutputValue;
    }

    public void setDecisionTableOutputValue(String decisionTableOutputValue) {
        String oldValue = getDecisionTableOutputValue();
        this.decisionTableOutputValue = decisionTableOutputValue;
        EntityInternals.fireListeners(this, "decisionTableOutputValue", oldValue, getDecisionTableOutputValue());
    }

    /**
     * Builds the entry only on the first call, so repeated calls return the same object and its
     * state persists between them.
     */
    public EntityEntry __getEntityEntry() {
        if (_jmixEntityEntry == null) {
            _jmixEntityEntry = new JmixEntityEntry(this);
        }
        return _jmixEntityEntry;
    }

    /**
     * Swaps in a fresh entry bound to this instance and carries over the current entry's state via
     * copy, so this instance stops referencing the old entry object.
     */
    public void __copyEntityEntry() {
        NullableIdEntityEntry entry = new JmixEntityEntry(this);
        entry.copy(_jmixEntityEntry);
        _jmixEntityEntry = entry;
    }

    /**
     * Delegates to EntityInternals, as hashCode does, so the two stay consistent; change them
     * together.
     */
    @Override
    public boolean equals(Object o) {
        return EntityInternals.equals(this, o);
    }

    @Override
    public int hashCode() {
        return EntityInternals.hashCode(this);
    }

    @Override
    public String toString() {
        return EntityInternals.toString(this);
    }

    /**
     * EntityInternals runs before default field serialization, with null as the third argument;
     * readObject keeps the same order on the way in.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        EntityInternals.beforeWriteObject(this, stream, null);
        stream.defaultWriteObject();
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        EntityInternals.beforeReadObject(this, stream, null);
        stream.defaultReadObject();
    }

    public static class JmixEntityEntry extends NullableIdEntityEntry {

        public JmixEntityEntry(Entity source) {
            super(source);
        }

        public Object getEntityId() {
            return ((ConditionDetailsModel) getSource()).getId();
        }

        /**
         * Casts to String, so a non-String id throws ClassCastException; going through setId means
         * the id change is also reported to listeners.
         */
        public void setEntityId(Object entityId) {
            ((ConditionDetailsModel) getSource()).setId((String) entityId);
        }
    }
}
