/*
 * A scope with no fields; defaultScope returns a fresh empty one.
 */
package com.veldevel.ocp.backup.model;

public class QueryTimeScope {

    public static QueryTimeScope defaultScope() {
        return new QueryTimeScope();
    }
}
