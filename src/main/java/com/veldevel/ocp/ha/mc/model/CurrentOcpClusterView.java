/*
 * A view of the current OCP cluster: of copies id, name, role and status from an OcpCluster, and
 * attachLocalStatus adds the register status afterwards.
 */
package com.veldevel.ocp.ha.mc.model;

import com.veldevel.ocp.core.mc.enums.OcpClusterRole;
import com.veldevel.ocp.core.mc.enums.OcpClusterStatus;
import com.veldevel.ocp.core.mc.enums.RegisterStatus;
import com.veldevel.ocp.core.mc.management.model.LocalOcpClusterStatus;
import com.veldevel.ocp.core.mc.management.model.OcpCluster;

import java.util.List;

import lombok.Data;

@Data
public class CurrentOcpClusterView {

    private Long id;
    private String name;
    private OcpClusterRole role;
    private OcpClusterStatus status;
    private RegisterStatus registerStatus;
    private OcpCluster leaderOcpCluster;
    private List<OcpCluster> ocpClustersFromLocal;

    public static CurrentOcpClusterView of(OcpCluster cluster) {
        CurrentOcpClusterView view = new CurrentOcpClusterView();
        view.setId(cluster.getId());
        view.setName(cluster.getName());
        view.setRole(cluster.getRole());
        view.setStatus(cluster.getStatus());
        return view;
    }

    public void attachLocalStatus(LocalOcpClusterStatus localStatus) {
        // A null local status leaves any registerStatus already set unchanged instead of clearing
        // it.
        if (localStatus != null) {
            registerStatus = localStatus.getRegisterStatus();
        }
    }
}
