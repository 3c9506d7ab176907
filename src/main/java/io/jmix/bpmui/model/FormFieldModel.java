/*
 * Describes one form field: business id, caption, type name, editable and required flags, plus
 * lists of named properties and enum choices. Every setter reads the old value, stores the new one
 * and then hands both to EntityInternals.fireListeners, so listeners see each update after it has
 * happened. The entity entry is created lazily, and the nested JmixEntityEntry routes all id
 * access to the single UUID field. Equality, hashing, text form and the serialization hooks
 * delegate to EntityInternals.
 */
package io.jmix.bpmui.model;

import io.jmix.core.Entity;
import io.jmix.core.EntityEntry;
import io.jmix.core.entity.BaseEntityEntry;
import io.jmix.core.entity.EntityEntryHasUuid;
import io.jmix.core.entity.JmixEntityEntryEnhanced;
import io.jmix.core.entity.JmixSettersEnhanced;
import io.jmix.core.entity.annotation.JmixGeneratedValue;
import io.jmix.core.impl.EntityInternals;
import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.persistence.Id;
import javax.persistence.Transient;

/**
 * Form field.
 */
@JmixEntity(name = "bpm_FormFieldModel")
public class FormFieldModel implements Entity, JmixEntityEntryEnhanced, JmixSettersEnhanced {

    /**
     * This one UUID serves as entity id, generated id and uuid through JmixEntityEntry; changing
     * it by any of those routes fires an "id" change event.
     */
    @Id
    @JmixGeneratedValue
    @JmixProperty(mandatory = true)
    protected UUID id;

    @JmixProperty
    protected String businessId;

    @JmixProperty
    protected String caption;

    @JmixProperty
    protected String type;

    /**
     * Boolean wrappers, so null is a third state besides true and false; code that unboxes these
     * must check for null first.
     */
    @JmixProperty
    protected Boolean editable;

    @JmixProperty
    protected Boolean required;

    @JmixProperty
    protected List<FormFieldPropertyModel> properties = new ArrayList<>();

    @JmixProperty
    protected List<FormFieldEnumValueModel> enumValues = new ArrayList<>();

    /**
     * The annotation keeps the entry out of the persistence mapping; the field is null until
     * __getEntityEntry first creates it.
     */
    @Transient
    private EntityEntry _jmixEntityEntry;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        // The old value is read before the assignment so fireListeners receives both the previous
        // and the new id. Every setter below follows the same order.
        UUID oldValue = getId();
        this.id = id;
        EntityInternals.fireListeners(this, "id", oldValue, getId());
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        String oldValue = getBusinessId();
        this.businessId = businessId;
        EntityInternals.fireListeners(this, "businessId", oldValue, getBusinessId());
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        String oldValue = getCaption();
        this.caption = caption;
        EntityInternals.fireListeners(this, "caption", oldValue, getCaption());
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        String oldValue = getType();
        this.type = type;
        EntityInternals.fireListeners(this, "type", oldValue, getType());
    }

    public Boolean getEditable() {
        return editable;
    }

    public void setEditable(Boolean editable) {
        Boolean oldValue = getEditable();
        this.editable = editable;
        EntityInternals.fireListeners(this, "editable", oldValue, getEditable());
    }

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        Boolean oldValue = getRequired();
        this.required = required;
        EntityInternals.fireListeners(this, "required", oldValue, getRequired());
    }

    public List<FormFieldPropertyModel> getProperties() {
        return properties;
    }

    /**
     * Only replacing the whole list fires an event; adding to the list returned by getProperties
     * fires none.
     */
    public void setProperties(List<FormFieldPropertyModel> properties) {
        List<FormFieldPropertyModel> oldValue = getProperties();
        this.properties = properties;
        EntityInternals.fireListeners(this, "properties", oldValue, getProperties());
    }

    public List<FormFieldEnumValueModel> getEnumValues() {
        return enumValues;
    }

    public void setEnumValues(List<FormFieldEnumValueModel> enumValues) {
        List<FormFieldEnumValueModel> oldValue = getEnumValues();
        this.enumValues = enumValues;
        EntityInternals.fireListeners(this, "enumValues", oldValue, getEnumValues());
    }

    /**
     * Builds a fresh HashMap on each call, so edits to the map never reach the entity. A null list
     * gives an empty map. Duplicate names keep the last value: [(width,100),(width,200)] yields
     * {width=200}. A null element in the list throws NullPointerException at p.getName().
     */
    public Map<String, String> getPropertiesMap() {
        Map<String, String> map = new HashMap<>();
        if (properties != null) {
            properties.forEach(p -> map.put(p.getName(), p.getValue()));
        }
        return map;
    }

    /**
     * Creates the entry on the first call and returns that same instance afterwards, so state held
     * in it persists across calls.
     */
    public EntityEntry __getEntityEntry() {
        if (_jmixEntityEntry == null) {
            _jmixEntityEntry = new JmixEntityEntry(this);
        }
        return _jmixEntityEntry;
    }

    /**
     * Swaps in a new JmixEntityEntry that copies the current entry's state, so later changes go to
     * the new object rather than the one held before.
     */
    public void __copyEntityEntry() {
        BaseEntityEntry entry = new JmixEntityEntry(this);
        entry.copy(_jmixEntityEntry);
        _jmixEntityEntry = entry;
    }

    /**
     * equals and hashCode both delegate to EntityInternals, which keeps them consistent with each
     * other as hash-based collections require.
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
     * Passes the id property name to beforeWriteObject before default serialization; readObject
     * mirrors this with beforeReadObject in the same order.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        EntityInternals.beforeWriteObject(this, stream, "id");
        stream.defaultWriteObject();
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        EntityInternals.beforeReadObject(this, stream, "id");
        stream.defaultReadObject();
    }

    /**
     * Serves the UUID field for every id view, reading through getId and writing through setId, so
     * each write fires the "id" listener. The setters cast to UUID, so an argument of any other
     * type throws ClassCastException.
     */
    public static class JmixEntityEntry extends BaseEntityEntry implements EntityEntryHasUuid {

        public JmixEntityEntry(Entity entity) {
            super(entity);
        }

        public Object getEntityId() {
            return ((FormFieldModel) getSource()).getId();
        }

        public void setEntityId(Object id) {
            ((FormFieldModel) getSource()).setId((UUID) id);
        }

        public Object getGeneratedIdOrNull() {
            return ((FormFieldModel) getSource()).getId();
        }

        public void setGeneratedId(Object id) {
            ((FormFieldModel) getSource()).setId((UUID) id);
        }

        public UUID getUuid() {
            return ((FormFieldModel) getSource()).getId();
        }

        public void setUuid(UUID uuid) {
            ((FormFieldModel) getSource()).setId(uuid);
        }
    }
}
