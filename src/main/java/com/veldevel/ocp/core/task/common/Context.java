package com.veldevel.ocp.core.task.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * Values are kept as strings (lists as string lists), so a context reads back the same after a
 * JSON round trip.
 */
@Data
public class Context {

    private Map<ContextKey, String> values = new HashMap<>();

    private Map<ContextKey, List<String>> lists = new HashMap<>();

    public static Builder builder() {
        return new Builder();
    }

    public String get(ContextKey key) {
        return values.get(key);
    }

    public List<String> getList(ContextKey key) {
        return lists.get(key);
    }

    public Context copy() {
        Context copy = new Context();
        copy.values.putAll(values);
        copy.lists.putAll(lists);
        return copy;
    }

    public boolean contains(ContextKey key) {
        return values.get(key) != null || lists.containsKey(key);
    }

    public void put(ContextKey key, Object value) {
        values.put(key, value == null ? null : value.toString());
    }

    public void putList(ContextKey key, List<String> value) {
        lists.put(key, value);
    }

    public void putLongList(ContextKey key, List<Long> value) {
        putList(key, value.stream().map(String::valueOf).collect(Collectors.toList()));
    }

    public static class Builder {

        private final Context context = new Context();

        public Builder put(ContextKey key, String value) {
            context.put(key, value);
            return this;
        }

        public Builder putList(ContextKey key, List<String> value) {
            context.putList(key, value);
            return this;
        }

        public Context build() {
            return context;
        }
    }
}
