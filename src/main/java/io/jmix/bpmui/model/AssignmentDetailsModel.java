/*
 * Entity declared with @JmixEntity and no JPA @Entity, holding assignee and candidate settings as
 * three groups of raw text, value and source enum, plus a list of bean methods. Every setter reads
 * the old value, assigns the field, then passes the old and new values to
 * EntityInternals.fireListeners, so listeners on the entity learn of each change. Identity is the
 * string id: the nested JmixEntityEntry exposes it as the entity id, and equals, hashCode and
 * toString delegate to EntityInternals. The entity entry is created lazily and can be replaced
 * through __copyEntityEntry.
 */
package io.jmix.bpmui.model;

import io.jmix.bpm.entity.BeanMethodModel;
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
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Id;
import javax.persistence.Transient;

/**
 * Assignee and candidate settings of a user task or lane.
 */
@JmixEntity(name = "bpm_AssignmentDetailsModel")
public class AssignmentDetailsModel implements HasBeanMethods, Entity, JmixEntityEntryEnhanced, JmixSettersEnhanced {

    /**
     * Mandatory string id, which the nested entry reads and writes as the entity id.
     */
    @Id
    @JmixProperty(mandatory = true)
    protected String id;

    /**
     * assignee, assigneeValue and assigneeSource are independent properties; nothing in this class
     * keeps them consistent with each other, and the same holds for the candidate users and
     * candidate groups groups.
     */
    @JmixProperty
    protected String assignee;

    @JmixProperty
    protected String assigneeValue;

    @JmixProperty
    protected AssigneeSource assigneeSource;

    @JmixProperty
    protected String candidateUsers;

    @JmixProperty
    protected String candidateUsersValue;

    @JmixProperty
    protected CandidateUsersSource candidateUsersSource;

    @JmixProperty
    protected String candidateGroups;

    @JmixProperty
    protected String candidateGroupsValue;

    @JmixProperty
    protected CandidateGroupsSource candidateGroupsSource;

    /**
     * Starts as an empty list, so getBeanMethods returns null only after setBeanMethods(null).
     */
    @JmixProperty
    protected List<BeanMethodModel> beanMethods = new ArrayList<>();

    @Transient
    private EntityEntry _jmixEntityEntry;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        String oldValue = getId();
        this.id = id;
        // Listeners are fired after the assignment with the value read back, so a listener that
        // reads the entity sees the new id.
        EntityInternals.fireListeners(this, "id", oldValue, getId());
    }

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        String oldValue = getAssignee();
        this.assignee = assignee;
        EntityInternals.fireListeners(this, "assignee", oldValue, getAssignee());
    }

    public String getAssigneeValue() {
        return assigneeValue;
    }

    public void setAssigneeValue(String assigneeValue) {
        String oldValue = getAssigneeValue();
        this.assigneeValue = assigneeValue;
        EntityInternals.fireListeners(this, "assigneeValue", oldValue, getAssigneeValue());
    }

    public AssigneeSource getAssigneeSource() {
        return assigneeSource;
    }

    public void setAssigneeSource(AssigneeSource assigneeSource) {
        AssigneeSource oldValue = getAssigneeSource();
        this.assigneeSource = assigneeSource;
        EntityInternals.fireListeners(this, "assigneeSource", oldValue, getAssigneeSource());
    }

    public String getCandidateUsers() {
        return candidateUsers;
    }

    public void setCandidateUsers(String candidateUsers) {
        String oldValue = getCandidateUsers();
        this.candidateUsers = candidateUsers;
        EntityInternals.fireListeners(this, "candidateUsers", oldValue, getCandidateUsers());
    }

    public String getCandidateUsersValue() {
        return candidateUsersValue;
    }

    public void setCandidateUsersValue(String candidateUsersValue) {
        String oldValue = getCandidateUsersValue();
        this.candidateUsersValue = candidateUsersValue;
        EntityInternals.fireListeners(this, "candidateUsersValue", oldValue, getCandidateUsersValue());
    }

    public CandidateUsersSource getCandidateUsersSource() {
        return candidateUsersSource;
    }

    public void setCandidateUsersSource(CandidateUsersSource candidateUsersSource) {
        CandidateUsersSource oldValue = getCandidateUsersSource();
        this.candidateUsersSource = candidateUsersSource;
        EntityInternals.fireListeners(this, "candidateUsersSource", oldValue, getCandidateUsersSource());
    }

    public String getCandidateGroups() {
        return candidateGroups;
    }

    public void setCandidateGroups(String candidateGroups) {
        String oldValue = getCandidateGroups();
        this.candidateGroups = candidateGroups;
        EntityInternals.fireListeners(this, "candidateGroups", oldValue, getCandidateGroups());
    }

    public String getCandidateGroupsValue() {
        return candidateGroupsValue;
    }

    public void setCandidateGroupsValue(String candidateGroupsValue) {
        String oldValue = getCandidateGroupsValue();
        this.candidateGroupsValue = candidateGroupsValue;
        EntityInternals.fireListeners(this, "candidateGroupsValue", oldValue, getCandidateGroupsValue());
    }

    public CandidateGroupsSource getCandidateGroupsSource() {
        return candidateGroupsSource;
    }

    public void setCandidateGroupsSource(CandidateGroupsSource candidateGroupsSource) {
        CandidateGroupsSource oldValue = getCandidateGroupsSource();
        this.candidateGroupsSource = candidateGroupsSource;
        EntityInternals.fireListeners(this, "candidateGroupsSource", oldValue, getCandidateGroupsSource());
    }

    @Override
    public List<BeanMethodModel> getBeanMethods() {
        return beanMethods;
    }

    public void setBeanMethods(List<BeanMethodModel> beanMethods) {
        // The old list reference is passed to listeners; if the caller edits the same list and
        // passes it back, old and new are the same object.
        List<BeanMethodModel> oldValue = getBeanMethods();
        this.beanMethods = beanMethods;
        EntityInternals.fireListeners(this, "beanMethods", oldValue, getBeanMethods());
    }

    public EntityEntry __getEntityEntry() {
        // The first call creates an entry bound to this instance; later calls return that same
        // entry.
        if (_jmixEntityEntry == null) {
            _jmixEntityEntry = new JmixEntityEntry(this);
        }
        return _jmixEntityEntry;
    }

    /**
     * Replaces the entry with a new one whose source is this instance, carrying over the current
     * entry's state through copy.
     */
    public void __copyEntityEntry() {
        NullableIdEntityEntry entry = new JmixEntityEntry(this);
        entry.copy(_jmixEntityEntry);
        _jmixEntityEntry = entry;
    }

    @Override
    public boolean equals(Object o) {
        // equals and hashCode both go through EntityInternals, which keeps them consistent with
        // each other.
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

    private void writeObject(ObjectOutputStream stream) throws IOException {
        // The EntityInternals hook runs before default serialization writes the fields; readObject
        // keeps the same order for reading.
        EntityInternals.beforeWriteObject(this, stream, null);
        stream.defaultWriteObject();
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        EntityInternals.beforeReadObject(this, stream, null);
        stream.defaultReadObject();
    }

    /**
     * Entry whose entity id is the string id of the source; reads and writes go through getId and
     * setId instead of the field.
     */
    public static class JmixEntityEntry extends NullableIdEntityEntry {

        public JmixEntityEntry(Entity source) {
            super(source);
        }

        public Object getEntityId() {
            return ((AssignmentDetailsModel) getSource()).getId();
        }

        /**
         * The id is cast to String, so a non-String id throws ClassCastException, and the change
         * goes through setId, which fires the "id" listeners.
         */
        public void setEntityId(Object entityId) {
            ((AssignmentDetailsModel) getSource()).setId((String) entityId);
        }
    }
}
