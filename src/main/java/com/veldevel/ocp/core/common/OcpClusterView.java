/*
 * Keeps only an OCP cluster's id; of copies it from an OcpCluster and throws NullPointerException
 * for null.
 */
package com.veldevel.ocp.core.common;

import com.veldevel.ocp.core.mc.management.model.OcpCluster;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class OcpClusterView {
    private Long id;

    public static OcpClusterView of(OcpCluster ocpCluster) {
        return new OcpClusterView(ocpCluster.getId());
    }
}
