/*
 * Wraps the common JSON serializer in two forms: unsafeToJsonString lets its
 * IllegalArgumentException escape to the caller, while toJsonString catches it.
 */
package com.veldevel.ocp.executor.internal.util;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class JsonUtils {

    // null when the object can't be serialized
    public static String toJsonString(Object object) {
        try {
            return unsafeToJsonString(object);
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is caught here, so any other runtime exception from
            // the serializer still reaches the caller.
            log.warn("Failed to serialize {}: {}", object, e.getMessage());
            return null;
        }
    }

    public static String unsafeToJsonString(Object object) {
        return com.veldevel.ocp.common.json.JsonUtils.toJsonString(object);
    }
}
