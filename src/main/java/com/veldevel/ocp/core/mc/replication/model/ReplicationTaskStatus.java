/*
 * Outcome states of one replication run, stored by name.
 */
package com.veldevel.ocp.core.mc.replication.model;

public enum ReplicationTaskStatus {
    RUNNING,
    SUCCESS,
    FAILED
}
