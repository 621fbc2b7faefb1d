/*
 * Converts objects to and from JSON with one shared Jackson mapper; each parse returns null for
 * null input, and any Jackson processing error comes back as an unchecked
 * IllegalArgumentException.
 */
package com.veldevel.ocp.common.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

public class JsonUtils {

    /**
     * Registers the Jackson modules found on the classpath and ignores JSON fields the target type
     * lacks instead of failing.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().findAndRegisterModules()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String toJsonString(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return json == null ? null : MAPPER.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static <V> Map<String, V> fromJsonMap(String json, Class<V> valueType) {
        try {
            // The built map type keeps the value class at run time: fromJsonMap of {"a":1} with
            // Long.class gives a=1L.
            return json == null ? null : MAPPER.readValue(json,
                    MAPPER.getTypeFactory().constructMapType(Map.class, String.class, valueType));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static <T> List<T> fromJsonList(String json, Class<T> type) {
        try {
            // Same for lists, so elements become the given type rather than generic maps.
            return json == null ? null
                    : MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, type));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
