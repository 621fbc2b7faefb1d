/*
 * Deep-copies an object by writing it to JSON and reading it back as its runtime class; null stays
 * null.
 */
package com.veldevel.ocp.common.util;

import com.veldevel.ocp.common.json.JsonUtils;

public class CopyUtils {

    @SuppressWarnings("unchecked")
    public static <T> T deepCopyByJson(T object) {
        return object == null ? null : JsonUtils.fromJson(JsonUtils.toJsonString(object), (Class<T>) object.getClass());
    }
}
