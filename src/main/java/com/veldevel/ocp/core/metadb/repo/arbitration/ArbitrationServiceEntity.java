/*
 * Reference to an arbitration service, by id only.
 */
package com.veldevel.ocp.core.metadb.repo.arbitration;

import lombok.Data;

@Data
public class ArbitrationServiceEntity {
    private Long id;
}
