/*
 * Collects check items in insertion order; invalid appends a failed item with its key and
 * arguments.
 */
package com.veldevel.ocp.obops.cluster.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class CheckItemHolder {
    private final List<CheckItem> checkItems = new ArrayList<>();

    public void invalid(String i18nKey, Object... args) {
        checkItems.add(new CheckItem(false, i18nKey, args));
    }

    public int getInvalidCount() {
        // Counts the items whose valid flag is false; while invalid is the only way items are
        // added, this equals the list size.
        return (int) checkItems.stream().filter(item -> !item.isValid()).count();
    }
}
