// Part of the host stand-in.
package io.jmix.bpm.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import io.jmix.bpm.entity.EntityAttributeModel;

import java.util.ArrayList;
import java.util.List;

/** Writes an entity data task's attributes as the JSON string of its field, and reads them back. */
public final class EntityAttributeSerialization {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private EntityAttributeSerialization() {
    }

    public static String toJson(List<EntityAttributeModel> attributes) {
        return write(attributes);
    }

    /** A null or empty string gives an empty list. */
    public static List<EntityAttributeModel> fromJson(String json) {
        return read(json, EntityAttributeModel.class);
    }

    static String write(List<?> items) {
        try {
            return MAPPER.writeValueAsString(items);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Unable to write JSON", e);
        }
    }

    static <T> List<T> read(String json, Class<T> itemClass) {
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(ArrayList.class, itemClass));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Unable to read JSON: " + json, e);
        }
    }
}
