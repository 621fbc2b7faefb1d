/*
 * Row of mc_ocp_cluster: one OCP cluster's name, role, status, version, and the URL and
 * credentials of its metadb.
 */
package com.veldevel.ocp.core.metadb.repo.mc;

import com.veldevel.ocp.core.mc.enums.OcpClusterRole;
import com.veldevel.ocp.core.mc.enums.OcpClusterStatus;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "mc_ocp_cluster")
public class OcpClusterEntity {
    /**
     * Not generated, so the caller must set the id before saving.
     */
    @Id
    private Long id;
    private String name;
    /**
     * Role and status are stored by enum name, so renaming a constant breaks existing rows.
     */
    @Enumerated(EnumType.STRING)
    private OcpClusterRole role;
    @Enumerated(EnumType.STRING)
    private OcpClusterStatus status;
    private String version;
    private String metadbUrl;
    private String metadbUsername;
    private String metadbPassword;
}
