/*
 * Model of one OCP cluster record, built from stored rows with connectable left null. Lombok
 * equality covers every field except connectable, so a probed copy still equals an unprobed one.
 */
package com.veldevel.ocp.core.mc.management.model;

import com.veldevel.ocp.core.mc.connection.OcpMetadbConnectProperties;
import com.veldevel.ocp.core.mc.enums.OcpClusterRole;
import com.veldevel.ocp.core.mc.enums.OcpClusterStatus;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class OcpCluster {
    private Long id;
    private String name;
    private OcpClusterRole role;
    private OcpClusterStatus status;
    private String version;
    private OcpMetadbConnectProperties connectProperties;
    // set by detectAndSetConnectable(), null until then
    @EqualsAndHashCode.Exclude
    private Boolean connectable;

    public OcpCluster(Long id, String name, OcpClusterRole role, OcpClusterStatus status, String version,
            OcpMetadbConnectProperties connectProperties) {
        this(id, name, role, status, version, connectProperties, null);
    }

    // true when a connection to its metadb opens
    public boolean connectable() {
        // Opens a direct DriverManager connection instead of using a pool, and closes it at once.
        // Only an SQLException maps to false; any other exception propagates.
        try (Connection ignored = DriverManager.getConnection(connectProperties.getUrl(),
                connectProperties.getUsername(), connectProperties.getPassword())) {
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    public void detectAndSetConnectable() {
        // Stores a fresh probe result, replacing any earlier one.
        connectable = connectable();
    }
}
