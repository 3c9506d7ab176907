/*
 * Holds a timer description as a Jmix entity with a string id. It carries three timer strings
 * (date, duration, cycle), a business calendar name, and a TimerDefinitionType whose ids match
 * those three property names. Every setter captures the old value, assigns the new one, then
 * reports both through EntityInternals. The constructor creates the entity entry up front, and the
 * nested JmixEntityEntry maps the framework entity id onto the string id. Equality, hashing, text
 * form and serialization hooks are delegated to EntityInternals.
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
 * Timer description model.
 */
@JmixEntity(name = "bpm_TimerDescriptionModel")
public class TimerDescriptionModel implements Entity, JmixEntityEntryEnhanced, JmixSettersEnhanced {

    @Id
    @JmixProperty(mandatory = true)
    protected String id;

    /**
     * The field name equals the id of TimerDefinitionType.TIME_DATE; timeDuration and timeCycle
     * pair with their constants the same way.
     */
    @JmixProperty
    protected String timeDate;

    @JmixProperty
    protected String timeDuration;

    @JmixProperty
    protected String timeCycle;

    @JmixProperty
    protected String businessCalendarName;

    /**
     * Holds the enum constant itself; TimerDefinitionType.fromId turns a string id back into a
     * constant, giving null for an unknown id.
     */
    protected TimerDefinitionType timerDefinitionType;

    @Transient
    private EntityEntry _jmixEntityEntry;

    /**
     * The entry exists from construction, so __getEntityEntry returns this instance unless the
     * field is null at call time.
     */
    public TimerDescriptionModel() {
        _jmixEntityEntry = new JmixEntityEntry(this);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        String oldId = getId();
        this.id = id;
        // getId() is read after the assignment, so listeners receive the value actually stored.
        EntityInternals.fireListeners(this, "id", oldId, getId());
    }

    public String getTimeDate() {
        return timeDate;
    }

    public void setTimeDate(String timeDate) {
        String oldTimeDate = getTimeDate();
        this.timeDate = timeDate;
        EntityInternals.fireListeners(this, "timeDate", oldTimeDate, getTimeDate());
    }

    public String getTimeDuration() {
        return timeDuration;
    }

    public void setTimeDuration(String timeDuration) {
        String oldTimeDuration = getTimeDuration();
        this.timeDuration = timeDuration;
        EntityInternals.fireListeners(this, "timeDuration", oldTimeDuration, getTimeDuration());
    }

    public String getTimeCycle() {
        return timeCycle;
    }

    public void setTimeCycle(String timeCycle) {
        String oldTimeCycle = getTimeCycle();
        this.timeCycle = timeCycle;
        EntityInternals.fireListeners(this, "timeCycle", oldTimeCycle, getTimeCycle());
    }

    public String getBusinessCalendarName() {
        return businessCalendarName;
    }

    public void setBusinessCalendarName(String businessCalendarName) {
        String oldBusinessCalendarName = getBusinessCalendarName();
        this.businessCalendarName = businessCalendarName;
        EntityInternals.fireListeners(this, "businessCalendarName", oldBusinessCalendarName, getBusinessCalendarName());
    }

    public TimerDefinitionType getTimerDefinitionType() {
        return timerDefinitionType;
    }

    public void setTimerDefinitionType(TimerDefinitionType timerDefinitionType) {
        TimerDefinitionType oldTimerDefinitionType = getTimerDefinitionType();
        this.timerDefinitionType = timerDefinitionType;
        // Listeners receive enum constants as the old and new values, not their string ids.
        EntityInternals.fireListeners(this, "timerDefinitionType", oldTimerDefinitionType, getTimerDefinitionType());
    }

    public EntityEntry __getEntityEntry() {
        if (_jmixEntityEntry == null) {
            _jmixEntityEntry = new JmixEntityEntry(this);
        }
        return _jmixEntityEntry;
    }

    /**
     * The new entry copies the current one's state, then replaces it.
     */
    public void __copyEntityEntry() {
        NullableIdEntityEntry entry = new JmixEntityEntry(this);
        entry.copy(_jmixEntityEntry);
        _jmixEntityEntry = entry;
    }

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

    private void writeObject(ObjectOutputStream stream) throws IOException {
        // The serialization hook runs before default writing, with null where TaskListenerModel
        // passes "id".
        EntityInternals.beforeWriteObject(this, stream, null);
        stream.defaultWriteObject();
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        EntityInternals.beforeReadObject(this, stream, null);
        stream.defaultReadObject();
    }

    // Entity entry backed by the model's string id
    public static class JmixEntityEntry extends NullableIdEntityEntry {

        public JmixEntityEntry(Entity entity) {
            super(entity);
        }

        public Object getEntityId() {
            return ((TimerDescriptionModel) getSource()).getId();
        }

        /**
         * Casts the framework's Object id to String; any other type fails with ClassCastException
         * before setId runs.
         */
        public void setEntityId(Object id) {
            ((TimerDescriptionModel) getSource()).setId((String) id);
        }
    }
}
