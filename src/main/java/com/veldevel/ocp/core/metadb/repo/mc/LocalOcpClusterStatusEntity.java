package com.veldevel.ocp.core.metadb.repo.mc;

import com.veldevel.ocp.core.mc.enums.RegisterStatus;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One row per OCP cluster id of this metadb: whether this OCP cluster is registered in a group.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "mc_local_ocp_cluster_status")
public class LocalOcpClusterStatusEntity {

    /**
     * The id is not generated: the caller sets the OCP cluster id, so a save with an existing id
     * updates that row.
     */
    @Id
    private Long id;
    /**
     * Stored by name, so renaming a RegisterStatus constant breaks existing rows.
     */
    @Enumerated(EnumType.STRING)
    private RegisterStatus registerStatus;
}
