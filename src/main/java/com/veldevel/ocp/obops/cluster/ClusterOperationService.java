/*
 * Builds the staged upgrade path for a cluster and checks it before an upgrade runs.
 * getUpgradePath reads the distinct server-package versions stored in the software_package table
 * for the cluster's edition. It keeps those that ObSdkUtils.versionBefore places after the
 * cluster's version and before the target, sorts them ascending and appends the target. zoneRpms
 * then resolves one package per zone architecture for each version and for each cluster sharing
 * the name. validateRpmInUpgradePath rejects a path in which any of those lookups produced no
 * package name, so it is meant to run on getUpgradePath's result before the path is used.
 */
package com.veldevel.ocp.obops.cluster;

import com.veldevel.ocp.core.constant.file.FileType;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.operation.SoftwarePackageManager;
import com.veldevel.ocp.core.mc.operation.SoftwarePackageManagerImpl;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObZoneEntity;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.core.util.rpm.RpmUtils;
import com.veldevel.ocp.obops.common.model.UpgradeNode;
import com.veldevel.ocp.obops.common.model.UpgradeNodeClusterRpm;
import com.veldevel.ocp.obops.common.model.UpgradePath;
import com.veldevel.ocp.obops.common.param.UpgradeObClusterParam;
import com.veldevel.ocp.obsdk.util.ObSdkUtils;
import com.veldevel.ocp.service.task.util.Beans;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class ClusterOperationService {

    /**
     * The package lookup and the packageOperatingSystem reported in every ZoneRpm both use this
     * one OS tag.
     */
    private static final String PACKAGE_OS = "el7";

    @Autowired
    private ClusterDaoManager clusterDaoManager;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * The path of the clusters of that name in this OCP cluster: each version between the cluster's and the
     * target that a server package of its edition is held for, in order, then the target; every node replaces
     * the binary and names the package of each zone architecture of each cluster (null when none is held).
     */
    public UpgradePath getUpgradePath(Long clusterId, UpgradeObClusterParam param) {
        ObClusterEntity cluster = clusterDaoManager.nullSafeGetCluster(clusterId);
        // The prefix is oceanbase- followed by the edition name. It filters both the version query
        // here and the package names in zoneRpms, so versions and packages of other editions are
        // not mixed into the path.
        String editionPrefix = "oceanbase-" + Beans.userObOperatorFactory().createClusterOperator(clusterId)
                .getEditionName();
        // Versions come from every stored server install package of the edition, whatever its
        // architecture. The comparator turns the two-way versionBefore test into an ascending
        // order and returns 0 when neither is before the other. Example: cluster 4.2.0, target
        // 4.3.0 and packages 4.1.0, 4.2.5, 4.2.1, 4.4.0 leave [4.2.1, 4.2.5].
        List<String> versions = jdbcTemplate.queryForList("SELECT DISTINCT version FROM software_package"
                        + " WHERE type = ? AND LOWER(name) LIKE ?", String.class,
                        FileType.OB_SERVER_INSTALL_PACKAGE.name(), editionPrefix + "%").stream()
                .filter(version -> ObSdkUtils.versionBefore(cluster.getObVersion(), version)
                        && ObSdkUtils.versionBefore(version, param.getDestVersion()))
                .sorted((a, b) -> ObSdkUtils.versionBefore(a, b) ? -1 : ObSdkUtils.versionBefore(b, a) ? 1 : 0)
                .collect(Collectors.toList());
        // The target is added after sorting, so it is always the last node and the path is never
        // empty, even when no intermediate package is stored; the example above becomes [4.2.1,
        // 4.2.5, 4.3.0].
        versions.add(param.getDestVersion());
        // Clusters are looked up by name, so every cluster with that name gets an entry in each
        // node and in the clusters list. The version filter above uses only the version of the
        // cluster whose id was passed in.
        List<ObClusterEntity> clusters = clusterDaoManager.listClusters(cluster.getName());
        UpgradePath upgradePath = new UpgradePath();
        for (String version : versions) {
            UpgradeNode node = new UpgradeNode();
            node.setObVersion(version);
            // Every node built here replaces the binary; directUpgrade keeps its default of false.
            node.setReplaceBinary(true);
            for (ObClusterEntity each : clusters) {
                UpgradeNodeClusterRpm rpm = new UpgradeNodeClusterRpm();
                rpm.setClusterId(each.getId());
                // Each call to zoneRpms queries package names once per architecture, so the number
                // of queries grows with versions times clusters times architectures.
                rpm.setZoneRpms(zoneRpms(each.getZones(), version, editionPrefix));
                node.getRpms().add(rpm);
            }
            upgradePath.getPath().add(node);
        }
        // Each entry records that cluster's own current version, which can differ from the version
        // the path was computed from.
        for (ObClusterEntity each : clusters) {
            UpgradePath.UpgradePathCluster pathCluster = new UpgradePath.UpgradePathCluster();
            pathCluster.setClusterId(each.getId());
            pathCluster.setClusterName(each.getName());
            pathCluster.setObClusterId(each.getObClusterId());
            pathCluster.setObVersion(each.getObVersion());
            upgradePath.getClusters().add(pathCluster);
        }
        return upgradePath;
    }

    // one per architecture, with its zones
    private List<UpgradeNodeClusterRpm.ZoneRpm> zoneRpms(List<ObZoneEntity> zones, String version,
            String editionPrefix) {
        // A new manager is built on the shared JdbcTemplate for each call.
        SoftwarePackageManager packages = new SoftwarePackageManagerImpl(jdbcTemplate);
        // Zones are grouped by architecture into a LinkedHashMap, so entries follow the order in
        // which architectures first appear among the zones. For each architecture, the names of
        // packages for it and PACKAGE_OS are narrowed to the edition prefix, compared on the
        // lower-cased name, and whatever RpmUtils.findObRpm returns for the version becomes
        // rpmName. Example: z1 x86_64, z2 aarch64, z3 x86_64 yield x86_64 [z1, z3], then aarch64
        // [z2].
        return zones.stream().collect(Collectors.groupingBy(ObZoneEntity::getArchitecture, LinkedHashMap::new,
                Collectors.mapping(ObZoneEntity::getName, Collectors.toList()))).entrySet().stream()
                .map(entry -> UpgradeNodeClusterRpm.ZoneRpm.builder()
                        .rpmName(RpmUtils.findObRpm(packages.getSoftwarePackageNamesByArchAndOs(
                                FileType.OB_SERVER_INSTALL_PACKAGE, entry.getKey(), PACKAGE_OS).stream()
                                .filter(name -> name.toLowerCase().startsWith(editionPrefix)).toList(), version))
                        .zoneNameList(entry.getValue())
                        .packageOperatingSystem(PACKAGE_OS)
                        .architecture(entry.getKey()).build())
                .collect(Collectors.toList());
    }

    // root of each cluster's sys tenant signs in with the stored password
    public void validateAuthentication(List<ObClusterEntity> clusters) {
        // The returned operator is discarded; the call is made only for its effect, and any
        // exception it raises stops the loop at that cluster.
        clusters.forEach(cluster -> Beans.userObOperatorFactory().tryGetObOperator(cluster.getId()));
    }

    // every zone of every cluster has a package at every node
    public void validateRpmInUpgradePath(UpgradePath upgradePath) {
        // Nodes are walked in path order, so the check stops at the earliest version whose ZoneRpm
        // has a null rpmName, naming that version, the architecture and the cluster id.
        for (UpgradeNode node : upgradePath.getPath()) {
            for (UpgradeNodeClusterRpm rpm : node.getRpms()) {
                for (UpgradeNodeClusterRpm.ZoneRpm zoneRpm : rpm.getZoneRpms()) {
                    ExceptionUtils.illegalArgs(zoneRpm.getRpmName() != null,
                            ErrorCodes.OB_CLUSTER_UPGRADE_PACKAGE_NOT_FOUND, node.getObVersion(),
                            zoneRpm.getArchitecture(), rpm.getClusterId());
                }
            }
        }
    }
}
