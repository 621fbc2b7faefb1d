/*
 * Immutable two-value holder; Lombok's @Value adds constructor, accessors, equals and hashCode.
 */
package com.veldevel.ocp.common.lang;

import lombok.Value;

@Value
public class Pair<L, R> {
    L left;
    R right;

    public static <L, R> Pair<L, R> of(L left, R right) {
        return new Pair<>(left, right);
    }
}
