/*
 * Coordinates operations on a group of same-named primary and standby OceanBase clusters whose
 * members may be managed by different OCP clusters: membership queries, switchover, failover,
 * standby disconnect and a two-level upgrade. Members count as local when their OCP cluster id
 * equals the current OCP cluster's; remote members get the sender-task variant of each step. Each
 * operation validates through metadb lookups and checkers, fills a Context keyed by ContextKey,
 * assembles a Template with TemplateBuilder and submits it as a manual task. The first
 * upgradeCluster overload plans the path and submits a DAG of submit-and-wait pairs; the binary
 * overload builds an UpgradeEnv snapshot and the detailed per-stage chain.
 */
package com.veldevel.ocp.ha.mc.operation;

import com.veldevel.ocp.common.json.JsonUtils;
import com.veldevel.ocp.core.common.OcpClusterView;
import com.veldevel.ocp.core.common.idempotent.Idempotent;
import com.veldevel.ocp.core.constant.compute.HostServiceType;
import com.veldevel.ocp.core.constant.file.FileType;
import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;
import com.veldevel.ocp.core.constant.ob.cluster.ObClusterType;
import com.veldevel.ocp.core.constant.ob.cluster.ObSyncStatus;
import com.veldevel.ocp.core.constant.ob.cluster.UpgradeMode;
import com.veldevel.ocp.core.constant.ob.cluster.WatchedScenario;
import com.veldevel.ocp.core.constant.ob.tenant.TenantMode;
import com.veldevel.ocp.core.exception.UnexpectedException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.management.model.OcpCluster;
import com.veldevel.ocp.core.mc.operation.McObClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.ObClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.SoftwarePackageManager;
import com.veldevel.ocp.core.mc.operation.model.McObCluster;
import com.veldevel.ocp.core.metadb.repo.arbitration.ArbitrationServiceEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObServerEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObZoneEntity;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.task.common.SplitMethod;
import com.veldevel.ocp.core.task.engine.constants.ObOperationTaskType;
import com.veldevel.ocp.core.task.engine.manager.TaskInstanceManager;
import com.veldevel.ocp.core.task.engine.model.TaskInstance;
import com.veldevel.ocp.core.task.runtime.Template;
import com.veldevel.ocp.core.task.runtime.TemplateBuilder;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.core.util.rpm.RpmUtils;
import com.veldevel.ocp.core.version.ob.ObVersion;
import com.veldevel.ocp.ha.mc.McObClusterOperationService;
import com.veldevel.ocp.ha.mc.OcpMultiClusterService;
import com.veldevel.ocp.ha.mc.model.CurrentOcpClusterView;
import com.veldevel.ocp.ha.mc.operation.factory.McObClusterOperatorFactoryImpl;
import com.veldevel.ocp.ha.mc.operation.helper.McObClusterHelper;
import com.veldevel.ocp.ha.mc.operation.helper.McObClusterOperationChecker;
import com.veldevel.ocp.ha.mc.util.McObOperationTaskUtils;
import com.veldevel.ocp.obops.arbitration.ArbitrationOperationHandler;
import com.veldevel.ocp.obops.cluster.ClusterDaoManager;
import com.veldevel.ocp.obops.cluster.ClusterOperationService;
import com.veldevel.ocp.obops.cluster.ClusterService;
import com.veldevel.ocp.obops.cluster.ClusterUpgradeCheckService;
import com.veldevel.ocp.obops.cluster.helper.ClusterOperationUtils;
import com.veldevel.ocp.obops.cluster.helper.ClusterValidateUtils;
import com.veldevel.ocp.obops.cluster.helper.JvmEnvServiceUtils;
import com.veldevel.ocp.obops.common.model.CheckResult;
import com.veldevel.ocp.obops.common.model.ObClusterPreCheckResult;
import com.veldevel.ocp.obops.common.model.UpgradeNode;
import com.veldevel.ocp.obops.common.model.UpgradeNodeClusterRpm;
import com.veldevel.ocp.obops.common.model.UpgradePath;
import com.veldevel.ocp.obops.common.model.UpgradeStageVersion;
import com.veldevel.ocp.obops.common.param.ClusterZoneOsListParam;
import com.veldevel.ocp.obops.common.param.DisconnectStandbyClusterParam;
import com.veldevel.ocp.obops.common.param.UpgradeObClusterBinaryParam;
import com.veldevel.ocp.obops.common.param.UpgradeObClusterParam;
import com.veldevel.ocp.obsdk.operator.ClusterOperator;
import com.veldevel.ocp.obsdk.operator.ObOperator;
import com.veldevel.ocp.obsdk.operator.cluster.model.ObStandbyStatus;
import com.veldevel.ocp.obsdk.util.ObSdkUtils;
import com.veldevel.ocp.service.common.DistributedLock;
import com.veldevel.ocp.service.credential.CredentialService;
import com.veldevel.ocp.service.helper.MultiZoneOperationHelper;
import com.veldevel.ocp.service.ob.ObConstraints;
import com.veldevel.ocp.service.precheck.dao.PreCheckContextDaoManager;
import com.veldevel.ocp.service.task.business.StartNode;
import com.veldevel.ocp.service.task.business.WaitDagSuccessTask;
import com.veldevel.ocp.service.task.business.cluster.CopyClusterCredentialTask;
import com.veldevel.ocp.service.task.business.cluster.DeleteObLinkTask;
import com.veldevel.ocp.service.task.business.cluster.DisconnectClusterResetConfigUrlTask;
import com.veldevel.ocp.service.task.business.cluster.ExecUpgradeClusterHealthCheckerScriptTask;
import com.veldevel.ocp.service.task.business.cluster.ExecUpgradePostScriptTask;
import com.veldevel.ocp.service.task.business.cluster.ExecUpgradePreScriptTask;
import com.veldevel.ocp.service.task.business.cluster.FailoverToPrimaryTask;
import com.veldevel.ocp.service.task.business.cluster.RemoveStandbyClusterTask;
import com.veldevel.ocp.service.task.business.cluster.SetMinObServerVersionTask;
import com.veldevel.ocp.service.task.business.cluster.UpdateObClusterNameTask;
import com.veldevel.ocp.service.task.business.cluster.UpgradeVirtualSchemaTask;
import com.veldevel.ocp.service.task.business.host.RefreshAgentConfigTask;
import com.veldevel.ocp.service.task.business.host.ReserveHostTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McDisconnectStandbyClusterTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McObFailoverSetAbandonedStatusTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McObFailoverToPrimaryPreCheckTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McObFailoverUpdateMcObClusterTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McObSwitchoverPreCheckTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McObSwitchoverToPrimaryCheckTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McObSwitchoverToPrimaryTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McObSwitchoverToStandbyTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McObSwitchoverUpdateRoleAndStatusTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McPrepareDisconnectStandbyClusterTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McPrepareSwitchoverObClusterTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McRemoveStandbyClusterTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McResetDisconnectClusterStatus;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McSyncAllObClusterTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McUpdateLocalObClusterRoleTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.McBeginUpgradeTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.McCleanUpgradeFilesTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.McEndUpgradeTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.McExecUpgradeCheckerScriptTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.McExecUpgradeClusterHealthCheckerScriptTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.McExecUpgradePostCheckerScriptTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.McExecUpgradePostScriptTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.McExecUpgradePreScriptTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.McExecUpgradeRollingPostScriptTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.McExecUpgradeRollingPreScriptTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.McPreUpgradeCheckTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.McPrepareUpgradeClusterTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.McRecordObParameterTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.McRecoverObParameterTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.McRootInspectTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.McSetClusterContextTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.McSubmitClusterUpgradeTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.McSyncClusterInfoTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.McUpdateObClusterStatusTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.RemoteUpgradeStandbyObClusterTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.RemoteUpgradeVirtualSchemaTask;
import com.veldevel.ocp.service.task.business.obproxy.ChangeOdpClientProxyroPasswdTask;
import com.veldevel.ocp.service.task.util.Beans;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * Constructor-injected collaborators are final, while the rest are field-injected by Spring;
 * mcObClusterOperatorFactory is marked required = false, so it is left null when the context has
 * no such bean.
 */
@Slf4j
public class McObClusterOperationServiceImpl implements McObClusterOperationService {

    /**
     * One package OS is used both to query remote package names and to label every ZoneRpm built
     * in buildZoneRpmList, so remote zones are matched against this OS only, whatever OS the zone
     * itself runs.
     */
    private final String DEFUALT_PACKAGE_OS = "el7";

    /**
     * Consulted only for the current OCP cluster view in isMultiCluster and
     * isPrimaryInOtherCluster; the other methods ask ocpClusterManager for the current cluster
     * instead.
     */
    private final OcpMultiClusterService ocpMultiClusterService;
    /**
     * Delegate for the switchover, failover and disconnect pre-checks; each public pre-check here
     * first runs its own argument and version gates, then hands the cluster id to this checker.
     */
    private final McObClusterOperationChecker clusterOperationChecker;
    /**
     * Source of the current, leader and per-id OCP clusters; every local/remote split in this
     * class compares a member's OCP cluster id with this manager's current id.
     */
    private final OcpClusterManager ocpClusterManager;
    /**
     * Local metadb access; nullSafeGetCluster is the entry lookup for every id-based operation and
     * resolves the cluster name that the multi-cluster view is queried by.
     */
    private final ClusterDaoManager clusterDaoManager;
    /**
     * Receives every built Template together with its Context through submitManualTask and returns
     * the resulting TaskInstance to the caller.
     */
    private final TaskInstanceManager taskInstanceManager;
    /**
     * Supplies the sys root password placed into the binary-upgrade context and the proxyro
     * password required for a standby disconnect.
     */
    private final CredentialService credentialService;

    @Autowired(required = false)
    private McObClusterOperatorFactoryImpl mcObClusterOperatorFactory;
    @Autowired
    private ClusterOperationService clusterOperationService;
    @Autowired
    private ClusterService clusterService;
    @Autowired
    private ArbitrationOperationHandler arbitrationOperationHandler;
    @Autowired
    private ClusterUpgradeCheckService clusterUpgradeCheckService;
    @Autowired
    private PreCheckContextDaoManager preCheckContextDaoManager;

    /**
     * The checker argument is named switchClusterChecker here but is stored as
     * clusterOperationChecker and serves all three pre-check kinds.
     */
    public McObClusterOperationServiceImpl(OcpMultiClusterService ocpMultiClusterService,
            McObClusterOperationChecker switchClusterChecker,
            ClusterDaoManager clusterDaoManager,
            TaskInstanceManager taskInstanceManager,
            OcpClusterManager ocpClusterManager,
            CredentialService credentialService) {
        this.ocpMultiClusterService = ocpMultiClusterService;
        this.clusterOperationChecker = switchClusterChecker;
        this.clusterDaoManager = clusterDaoManager;
        this.taskInstanceManager = taskInstanceManager;
        this.ocpClusterManager = ocpClusterManager;
        this.credentialService = credentialService;
    }

    @Override
    public boolean isMultiCluster(Long standbyClusterId) {
        ExceptionUtils.illegalArgs(standbyClusterId > 0, ErrorCodes.COMMON_ILLEGAL_ARGUMENT, standbyClusterId);
        ObClusterEntity entity = clusterDaoManager.nullSafeGetCluster(standbyClusterId);
        McObClusterOperationManager ocpObClusterOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObClusterOperationManager();
        List<McObCluster> obClusters = ocpObClusterOperationManager.getAllMcObClustersByName(entity.getName());
        CurrentOcpClusterView current = ocpMultiClusterService.getCurrentOcpCluster();
        return obClusters.stream().anyMatch(obCluster -> !obCluster.getOcpClusterId().equals(current.getId()));
    }

    @Override
    public boolean isPrimaryInOtherCluster(Long standbyClusterId) {
        ExceptionUtils.illegalArgs(standbyClusterId > 0, ErrorCodes.COMMON_ILLEGAL_ARGUMENT, standbyClusterId);
        ObClusterEntity entity = clusterDaoManager.nullSafeGetCluster(standbyClusterId);
        McObClusterOperationManager ocpObClusterOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObClusterOperationManager();
        McObCluster primary = ocpObClusterOperationManager.getPrimaryMcObClusterByName(entity.getName());
        CurrentOcpClusterView current = ocpMultiClusterService.getCurrentOcpCluster();
        return !primary.getOcpClusterId().equals(current.getId());
    }

    @Override
    public ObClusterPreCheckResult switchoverPreCheck(Long clusterId) {
        ExceptionUtils.illegalArgs(clusterId > 0, ErrorCodes.COMMON_ILLEGAL_ARGUMENT, clusterId);
        ObClusterEntity standbyEntity = clusterDaoManager.nullSafeGetCluster(clusterId);
        ClusterValidateUtils.validateClusterVersionBefore(standbyEntity, "4.0.0.0");
        return clusterOperationChecker.switchoverPreCheck(clusterId);
    }

    @Override
    public UpgradePath getUpgradePath(Long clusterId, UpgradeObClusterParam param) {
        // The edition name is read once from the live cluster and used to filter package names for
        // every remote member and every version.
        ClusterOperator operator = Beans.userObOperatorFactory().createClusterOperator(clusterId);
        String editionName = operator.getEditionName();
        OcpCluster currentOcpCluster = ocpClusterManager.getCurrentOcpCluster();
        List<McObCluster> mcObClusters = getAllPrimaryStandbyMcObClustersWithId(clusterId);
        List<McObCluster> localObClusters = McObClusterHelper.filterObClusterByOcpId(mcObClusters,
                currentOcpCluster.getId());
        UpgradePath upgradePath = clusterOperationService.getUpgradePath(
                localObClusters.get(0).getOcpObClusterId(), param);
        // the local path carries no OCP cluster info, fill in the current OCP cluster
        upgradePath.getClusters().forEach(cluster -> cluster.setOcpCluster(OcpClusterView.of(currentOcpCluster)));
        // Stamps the current OCP id on each rpm entry of the local path, so that entries from
        // different OCP clusters can be told apart once remote entries are appended to the same
        // node list.
        upgradePath.getPath().forEach(upgradeNode -> upgradeNode.getRpms()
                .forEach(rpm -> rpm.setOcpClusterId(currentOcpCluster.getId())));
        // Remote members are the complement of the local filter above; each becomes an
        // UpgradePathCluster carrying its managing OCP cluster.
        List<McObCluster> remoteMcObClusters = McObClusterHelper.excludeObClusterOfOcpId(mcObClusters,
                currentOcpCluster.getId());
        List<UpgradePath.UpgradePathCluster> remoteClusters = remoteMcObClusters.stream().map(
                mcObCluster -> UpgradePath.UpgradePathCluster.of(mcObCluster,
                        ocpClusterManager.getOcpCluster(mcObCluster.getOcpClusterId()))).collect(Collectors.toList());
        upgradePath.getClusters().addAll(remoteClusters);
        // Each node's version is matched separately, so a multi-hop path resolves a package per
        // hop for every remote member.
        for (UpgradeNode upgradeNode : upgradePath.getPath()) {
            String fullVersion = upgradeNode.getObVersion();
            for (McObCluster remoteMcObCluster : remoteMcObClusters) {
                // Every lookup goes through the operation managers of the OCP cluster that manages
                // the remote member, so zones and packages come from that OCP, not from the local
                // metadb.
                OcpCluster ocpCluster = ocpClusterManager.getOcpCluster(remoteMcObCluster.getOcpClusterId());
                ObClusterOperationManager obClusterOperationManager =
                        OcpMultiClusterOperationManagers.getObClusterOperationManager(ocpCluster);
                List<ObZoneEntity> obZoneEntities =
                        obClusterOperationManager.listObZoneEntity(remoteMcObCluster.getOcpObClusterId());
                UpgradeNodeClusterRpm clusterRpm = new UpgradeNodeClusterRpm();
                clusterRpm.setOcpClusterId(remoteMcObCluster.getOcpClusterId());
                clusterRpm.setClusterId(remoteMcObCluster.getOcpObClusterId());
                List<UpgradeNodeClusterRpm.ZoneRpm> zoneRpmList =
                        buildZoneRpmList(obZoneEntities, ocpCluster, fullVersion, editionName);
                clusterRpm.setZoneRpms(zoneRpmList);
                upgradeNode.getRpms().add(clusterRpm);
            }
        }
        return upgradePath;
    }

    private List<UpgradeNodeClusterRpm.ZoneRpm> buildZoneRpmList(List<ObZoneEntity> zoneEntities, OcpCluster ocpCluster,
            String obVersion, String editionName) {
        List<UpgradeNodeClusterRpm.ZoneRpm> zoneRpmList = new ArrayList<>();
        SoftwarePackageManager softwarePackageManager =
                OcpMultiClusterOperationManagers.getSoftwarePackageManager(ocpCluster);

        Map<String, List<ObZoneEntity>> zoneMap =
                zoneEntities.stream().collect(Collectors.groupingBy(ObZoneEntity::getArchitecture));
        zoneMap.forEach((arch, zones) -> {
            // Candidate names come from the remote OCP's package store, filtered by OB server
            // install type, architecture and the fixed OS.
            List<String> rpmNames = softwarePackageManager.getSoftwarePackageNamesByArchAndOs(
                    FileType.OB_SERVER_INSTALL_PACKAGE, arch, DEFUALT_PACKAGE_OS);
            // Stays null when the store has no candidates for this architecture, and the ZoneRpm
            // is still added with a null rpmName.
            String matchRpmName = null;
            if (CollectionUtils.isNotEmpty(rpmNames)) {
                // Only names whose lowercased form starts with "oceanbase-" plus the edition name
                // survive; the edition name itself is not lowercased. The survivors are sorted
                // before RpmUtils.findObRpm picks the one for the requested version.
                matchRpmName = RpmUtils.findObRpm(rpmNames.stream()
                        .filter(name -> name.toLowerCase().startsWith("oceanbase-" + editionName))
                        .sorted()
                        .collect(Collectors.toList()), obVersion);
            }
            zoneRpmList.add(UpgradeNodeClusterRpm.ZoneRpm.builder()
                    .rpmName(matchRpmName)
                    .zoneNameList(zones.stream().map(ObZoneEntity::getName).toList())
                    .packageOperatingSystem(DEFUALT_PACKAGE_OS)
                    .architecture(arch).build());
        });
        return zoneRpmList;
    }

    /**
     * Per-cluster upgrade gate: the cluster must be RUNNING and reachable through the
     * multi-cluster operator factory. A STANDBY must also have VALID sync status, report as
     * synchronized on its live connection and run a version after 2.2.60. Every cluster then has
     * its sys tenant primary zone and tenant compatibility checked. Any failed check throws, and
     * upgradeCluster runs this before it changes any status.
     */
    private void validateClusterForUpgrade(ObClusterEntity clusterEntity) {
        ClusterValidateUtils.validateClusterStatusEquals(clusterEntity, ObClusterStatus.RUNNING);

        // do OB local authentication
        mcObClusterOperatorFactory.tryGetObConnector(clusterEntity.getName(), clusterEntity.getObClusterId());

        if (ObClusterType.STANDBY == clusterEntity.getType()) {
            ExceptionUtils.illegalArgs(clusterEntity.getSyncStatus() == ObSyncStatus.VALID,
                    ErrorCodes.OB_CLUSTER_UPGRADE_STANDBY_SYNC_STATUS_INVALID, clusterEntity.getId());
            ObOperator obOperator = mcObClusterOperatorFactory.createObOperator(
                    clusterEntity.getName(), clusterEntity.getObClusterId());
            ExceptionUtils.illegalArgs(ClusterOperationUtils.isStandbySynchronized(obOperator.cluster()),
                    ErrorCodes.OB_CLUSTER_UPGRADE_STANDBY_SYNC_STATUS_INVALID, clusterEntity.getId());
            boolean versionValid = ObSdkUtils.versionAfter(clusterEntity.getObVersion(), "2.2.60");
            ExceptionUtils.illegalArgs(versionValid, ErrorCodes.OB_CLUSTER_UPGRADE_STANDBY_VERSION_NOT_SUPPORTED,
                    "2.2.60");
        }
        // The managing OCP cluster is found from the factory's view of this OB cluster, so the sys
        // tenant primary zone is read through the right OCP even when the member is remote.
        McObCluster ocpObClusterInfo = mcObClusterOperatorFactory.getOcpObClusterInfo(clusterEntity.getName(),
                clusterEntity.getObClusterId());
        Long ocpClusterId = ocpObClusterInfo.getOcpClusterId();
        OcpCluster ocpCluster = ocpClusterManager.getOcpCluster(ocpClusterId);
        String sysTenantPrimaryZone = OcpMultiClusterOperationManagers.getObTenantOperationManager(ocpCluster)
                .getObTenantPrimaryZone(clusterEntity.getId(), "sys");
        ObConstraints.validateSysPrimaryZone(sysTenantPrimaryZone, clusterEntity.getObVersion());
        clusterUpgradeCheckService.checkTenantCompatibility(clusterEntity);
    }

    private void validateClusterForUpgrade(ObClusterEntity primary, List<ObClusterEntity> allClusters,
            UpgradeMode upgradeMode) {
        if (UpgradeMode.ROLLING.equals(upgradeMode)) {
            final List<String> zoneNameList = primary.getZones().stream().map(ObZoneEntity::getName)
                    .collect(Collectors.toList());
            MultiZoneOperationHelper.checkRollingZoneOperation(primary, zoneNameList);
            Beans.userObOperatorFactory().tryGetObOperator(primary.getId());
            checkNotDegradedTenant(primary);
        }

        allClusters.forEach(this::validateClusterForUpgrade);

        String version = primary.getObVersion();
        if (ObSdkUtils.versionBefore(version, "4.0.0.0")
                && ObSdkUtils.versionAfter(version, "2.2.50")) {
            ObOperator operator = mcObClusterOperatorFactory.createObOperator(primary.getName(),
                    primary.getObClusterId());
            List<ObStandbyStatus> standbyStatusList = operator.cluster().listObStandbyStatus();
            List<Long> allObClusterIds = allClusters.stream()
                    .map(ObClusterEntity::getObClusterId)
                    .collect(Collectors.toList());
            standbyStatusList.forEach(t ->
                    ExceptionUtils.illegalArgs(allObClusterIds.contains(t.getClusterId()),
                            ErrorCodes.OB_CLUSTER_UPGRADE_STANDBY_NOT_TAKEOVER, t.getClusterName(), t.getClusterId()));
        }
    }

    public void checkNotRunningBackupTask(ObClusterEntity primary, String targetVersion) {
        if ("4.0.0.0".equals(primary.getObVersion())
                && ObSdkUtils.versionAfter(targetVersion, "4.1.0.0")) {
            // running backup tasks block upgrading from 4.0.0.0 to 4.1.0.0 or later
            boolean result = !clusterService.hasRunningBackupTasks(primary.getId());
            ExceptionUtils.require(result, ErrorCodes.OB_CLUSTER_UPGRADE_BACKUP_FILE_NOT_COMPATIBLE);
        }
    }

    private Context buildUpgradeTaskContext(Long clusterId,
            ObClusterEntity primaryObCluster,
            List<ObClusterEntity> allObClusters,
            List<ObClusterEntity> allLocalObClusters,
            List<McObCluster> allRemoteMcObClusters) {
        final List<Long> allClusterIds = allObClusters.stream()
                .map(ObClusterEntity::getId)
                .collect(Collectors.toList());

        // The current version comes from the first server's build version, so the primary needs at
        // least one server row or get(0) throws.
        String buildVersion = primaryObCluster.getServers().get(0).getVersion();
        ObVersion currentVersion = ObVersion.fromBuildVersion(buildVersion);

        Context context = new Context();
        context.put(ContextKey.CLUSTER_NAME, primaryObCluster.getName());
        context.put(ContextKey.CLUSTER_ID, String.valueOf(clusterId));
        context.put(ContextKey.PRIMARY_CLUSTER_ID, Long.toString(primaryObCluster.getId()));
        context.putList(ContextKey.CLUSTER_IDS,
                allClusterIds.stream().map(String::valueOf).collect(Collectors.toList()));
        context.put(ContextKey.CLUSTER_VERSION, currentVersion.getFullVersion());
        context.putList(ContextKey.MC_OPERATION_LOCAL_CLUSTER_IDS,
                allLocalObClusters.stream().map(ObClusterEntity::getId).map(String::valueOf)
                        .collect(Collectors.toList()));
        context.putList(ContextKey.MC_OPERATION_REMOTE_CLUSTER_IDS, allRemoteMcObClusters.stream()
                .map(McObCluster::getOcpObClusterId).map(String::valueOf).collect(Collectors.toList()));
        context.put(ContextKey.TARGET_CLUSTER_STATUS, ObClusterStatus.RUNNING.toString());
        context.putList(ContextKey.MC_OPERATION_LOCAL_OB_CLUSTER_IDS,
                allLocalObClusters.stream().map(ObClusterEntity::getObClusterId).map(String::valueOf)
                        .collect(Collectors.toList()));
        context.putList(ContextKey.MC_OPERATION_REMOTE_OB_CLUSTER_IDS, allRemoteMcObClusters.stream()
                .map(McObCluster::getObClusterId).map(String::valueOf).collect(Collectors.toList()));
        context.put(ContextKey.MC_OPERATION_REMOTE_CALL_CALLER_ID,
                String.valueOf(ocpClusterManager.getCurrentOcpClusterId()));
        context.put(ContextKey.MC_OPERATION_REMOTE_CALL_LEADER_ID,
                String.valueOf(ocpClusterManager.getLeaderOcpCluster().getId()));
        return context;
    }

    private Template buildUpgradeTaskTemplate(List<String> binaryUpgradeVersionStrs) {
        // The outer DAG runs prepare steps on local then remote OB cluster ids, then one
        // submit-and-wait pair per binary-replacement version, then status updates local then
        // remote. Example: two binary versions give StartNode, two prepare nodes, four pair nodes
        // and two update nodes, nine in all. The pairs are built without arguments, so which stage
        // each pair handles must come from the shared context, where BINARY_VERSION_IDX starts at
        // "0".
        TemplateBuilder templateBuilder = new TemplateBuilder();
        templateBuilder.andThen(new StartNode())
                .andThen(new McPrepareUpgradeClusterTask.Local(),
                        ContextKey.MC_OPERATION_LOCAL_OB_CLUSTER_IDS, SplitMethod.SERIAL)
                .andThen(new McPrepareUpgradeClusterTask.RemoteSenderTask(),
                        ContextKey.MC_OPERATION_REMOTE_OB_CLUSTER_IDS, SplitMethod.SERIAL);
        for (int i = 0; i < binaryUpgradeVersionStrs.size(); i++) {
            templateBuilder.andThen(new McSubmitClusterUpgradeTask())
                    .andThen(new WaitDagSuccessTask());
        }
        templateBuilder.andThen(new McUpdateObClusterStatusTask.Local(),
                        ContextKey.MC_OPERATION_LOCAL_OB_CLUSTER_IDS, SplitMethod.SERIAL);
        templateBuilder.andThen(new McUpdateObClusterStatusTask.RemoteSenderTask(),
                        ContextKey.MC_OPERATION_REMOTE_OB_CLUSTER_IDS, SplitMethod.SERIAL);
        return templateBuilder.operationTaskName(ObOperationTaskType.SUBMIT_UPGRADE_OB_CLUSTER_DAG)
                .build();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    @DistributedLock(name = "ob-cluster-", key = "#clusterId")
    public TaskInstance upgradeCluster(Long clusterId, UpgradeObClusterParam param) {
        // Normalizes the parameter first, because destVersion, upgradeMode and zone order are read
        // from it afterwards.
        ClusterOperationUtils.checkAndFitUpgradeObClusterParam(param);

        String destVersion = param.getDestVersion();
        UpgradeMode upgradeMode = param.getUpgradeMode();
        ObClusterEntity primaryObCluster = clusterDaoManager.nullSafeGetCluster(clusterId);
        // Only a PRIMARY can start a group upgrade; standbys are reached through the group lookup
        // below.
        ExceptionUtils.require(ObClusterType.PRIMARY.equals(primaryObCluster.getType()),
                ErrorCodes.OB_CLUSTER_TYPE_NOT_VALID, clusterId, primaryObCluster.getType());

        // check if zone order is valid
        ClusterValidateUtils.checkZoneOrder(primaryObCluster, param.getZoneOrder());

        List<McObCluster> allMcObClusters = getAllPrimaryStandbyMcObClustersWithId(clusterId);
        // The local entity saying PRIMARY is not enough; the multi-cluster view of the same name
        // must also contain a primary, or UnexpectedException with OB_CLUSTER_PRIMARY_NOT_FOUND is
        // thrown.
        allMcObClusters.stream()
                .filter(mcObCluster -> mcObCluster.getType() == ObClusterType.PRIMARY)
                .findAny()
                .orElseThrow(() -> new UnexpectedException(ErrorCodes.OB_CLUSTER_PRIMARY_NOT_FOUND,
                        primaryObCluster.getName()));

        // Local members with this name, minus abandoned ones and those with read-only sync status;
        // only these have their authentication validated and are later marked UPGRADING.
        List<ObClusterEntity> allLocalObClusters = clusterDaoManager.listClusters(primaryObCluster.getName()).stream()
                .filter(cluster -> !cluster.getStatus().isAbandoned() && !cluster.getSyncStatus().isReadOnly())
                .collect(Collectors.toList());
        clusterOperationService.validateAuthentication(allLocalObClusters);

        // Remote members differ from the current OCP cluster id; the current id is re-read for
        // every element of the stream.
        List<McObCluster> allRemoteObClusters =
                allMcObClusters.stream()
                        .filter(mcObCluster -> !mcObCluster.getOcpClusterId()
                                .equals(ocpClusterManager.getCurrentOcpClusterId()))
                        .collect(Collectors.toList());
        // Each member's entity is fetched from its own managing OCP; members not found there are
        // dropped, so validation and the zone OS list cover only members that resolve.
        List<ObClusterEntity> allObClusters =
                allMcObClusters.stream()
                        .map(mcObCluster -> OcpMultiClusterOperationManagers.getObClusterOperationManager(
                                ocpClusterManager.getOcpCluster(mcObCluster.getOcpClusterId()))
                                .getObClusterEntity(mcObCluster.getOcpObClusterId()).orElse(null))
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList());
        validateClusterForUpgrade(primaryObCluster, allObClusters, upgradeMode);

        checkNotRunningBackupTask(primaryObCluster, destVersion);

        final UpgradePath upgradePath = getUpgradePath(clusterId, param);
        clusterOperationService.validateRpmInUpgradePath(upgradePath);
        JvmEnvServiceUtils.checkJvmDepsJavaExtensionsForUpgrade(clusterId, param.getDestVersion());
        log.debug("upgradePath={}", upgradePath);
        final List<String> upgradeVersionStrs = upgradePath.getPath()
                .stream()
                .map(UpgradeNode::getObVersion)
                .collect(Collectors.toList());
        final List<String> binaryUpgradeVersionStrs = upgradePath.getPath()
                .stream()
                .filter(UpgradeNode::isReplaceBinary)
                .map(UpgradeNode::getObVersion)
                .collect(Collectors.toList());
        final List<String> directUpgradeVersionStrs = upgradePath.getPath()
                .stream()
                .filter(UpgradeNode::isDirectUpgrade)
                .map(UpgradeNode::getObVersion)
                .collect(Collectors.toList());
        // Only local clusters are set to UPGRADING here; remote members are not written by this
        // method.
        allLocalObClusters.forEach(
                localCluster -> clusterDaoManager.updateCluster(localCluster.getId(), ObClusterStatus.UPGRADING));
        ClusterZoneOsListParam clusterZoneOsListParam =
                ClusterZoneOsListParam.fromObClustersForPrimaryStandby(allObClusters);

        Context context = buildUpgradeTaskContext(clusterId, primaryObCluster,
                allObClusters, allLocalObClusters, allRemoteObClusters);
        context.putList(ContextKey.BINARY_UPGRADE_VERSIONS, binaryUpgradeVersionStrs);
        context.putList(ContextKey.DIRECT_UPGRADE_VERSIONS, directUpgradeVersionStrs);
        context.putList(ContextKey.UPGRADE_VERSIONS, upgradeVersionStrs);
        context.put(ContextKey.UPGRADE_MODE, upgradeMode.getValue());
        // The binary-version index starts at "0", the first entry of BINARY_UPGRADE_VERSIONS,
        // matching the first submit-and-wait pair.
        context.put(ContextKey.BINARY_VERSION_IDX, "0");
        context.put(ContextKey.FREEZE_SERVER, param.getFreezeServer());
        if (CollectionUtils.isNotEmpty(param.getZoneOrder())) {
            context.putList(ContextKey.UPGRADE_ZONE_ORDER, param.getZoneOrder());
        }
        context.put(ContextKey.CLUSTER_ZONE_OS_LIST, JsonUtils.toJsonString(clusterZoneOsListParam.toMap()));

        // SERVICE_VERSION holds the short form of the destination version, while the path lists
        // keep the versions as the path nodes give them.
        ObVersion obVersion = new ObVersion(destVersion);

        context.put(ContextKey.SERVICE_VERSION, obVersion.getShortVersion());
        Template template = buildUpgradeTaskTemplate(binaryUpgradeVersionStrs);
        TaskInstance taskInstance = taskInstanceManager.submitManualTask(template, context);

        // When the request came from a recorded pre-check, that record is linked to the new task
        // id.
        if (StringUtils.isNotEmpty(param.getCheckId())) {
            preCheckContextDaoManager.updateTaskId(param.getCheckId(), taskInstance.getId());
        }

        return taskInstance;
    }

    private Context buildUpgradeSubTaskContext(Long clusterId,
            McObCluster primaryMcObCluster,
            List<McObCluster> localMcObClusters, List<McObCluster> remoteMcObClusters, List<String> primaryHostIds) {
        Context context = new Context();
        context.put(ContextKey.CLUSTER_VERSION, primaryMcObCluster.getObVersion());
        context.put(ContextKey.CLUSTER_NAME, primaryMcObCluster.getObClusterName());
        context.put(ContextKey.CLUSTER_ID, String.valueOf(clusterId));
        context.putList(ContextKey.HOST_IDS, primaryHostIds);
        // The host service name is derived from the primary's OB cluster name and OB cluster id,
        // and is tagged as an OB_CLUSTER service type.
        final String hostServiceName =
                ClusterOperationUtils.buildHostServiceName(primaryMcObCluster.getObClusterName(),
                        primaryMcObCluster.getObClusterId());
        context.put(ContextKey.SERVICE_NAME, hostServiceName);
        context.put(ContextKey.SERVICE_TYPE, HostServiceType.OB_CLUSTER.name());
        context.put(ContextKey.PRIMARY_CLUSTER_ID, primaryMcObCluster.getOcpObClusterId());
        context.put(ContextKey.PRIMARY_OB_CLUSTER_ID, primaryMcObCluster.getObClusterId());
        context.putList(ContextKey.MC_OPERATION_LOCAL_CLUSTER_IDS,
                localMcObClusters.stream().map(McObCluster::getOcpObClusterId).map(String::valueOf)
                        .collect(Collectors.toList()));
        context.putList(ContextKey.MC_OPERATION_REMOTE_CLUSTER_IDS,
                remoteMcObClusters.stream().map(McObCluster::getOcpObClusterId).map(String::valueOf)
                        .collect(Collectors.toList()));
        context.put(ContextKey.TARGET_CLUSTER_STATUS, ObClusterStatus.RUNNING.toString());
        context.putList(ContextKey.MC_OPERATION_LOCAL_OB_CLUSTER_IDS,
                localMcObClusters.stream().map(McObCluster::getObClusterId).map(String::valueOf)
                        .collect(Collectors.toList()));
        context.putList(ContextKey.MC_OPERATION_REMOTE_OB_CLUSTER_IDS,
                remoteMcObClusters.stream().map(McObCluster::getObClusterId).map(String::valueOf)
                        .collect(Collectors.toList()));
        context.putList(ContextKey.MC_OPERATION_LOCAL_OB_CLUSTER_IDS_EXCLUDE_PRIMARY,
                localMcObClusters.stream()
                        .filter(mcObCluster -> mcObCluster.getType() != ObClusterType.PRIMARY)
                        .map(McObCluster::getObClusterId).map(String::valueOf)
                        .collect(Collectors.toList()));
        context.putList(ContextKey.MC_OPERATION_REMOTE_OB_CLUSTER_IDS_EXCLUDE_PRIMARY,
                remoteMcObClusters.stream()
                        .filter(mcObCluster -> mcObCluster.getType() != ObClusterType.PRIMARY)
                        .map(McObCluster::getObClusterId).map(String::valueOf)
                        .collect(Collectors.toList()));
        context.putList(ContextKey.MC_OPERATION_PRIMARY_OB_CLUSTER_IDS,
                Arrays.asList(String.valueOf(primaryMcObCluster.getObClusterId())));
        context.put(ContextKey.MC_OPERATION_REMOTE_CALL_CALLER_ID,
                String.valueOf(ocpClusterManager.getCurrentOcpClusterId()));
        context.put(ContextKey.MC_OPERATION_REMOTE_CALL_LEADER_ID,
                String.valueOf(ocpClusterManager.getLeaderOcpCluster().getId()));
        // The sys tenant superuser password of the primary is looked up by OB cluster name and
        // stored in the context, which is why the caller logs only the cluster id.
        String acquireObPassword = credentialService.acquireObPassword(primaryMcObCluster.getObClusterName(), "sys",
                TenantMode.MYSQL.getSuperUser());
        context.put(ContextKey.PRIMARY_ROOT_SYS_PASSWORD, acquireObPassword);
        return context;
    }

    private Template buildUpgradeSubTaskTemplate(Context context, UpgradeEnv env) {
        // Fixed stage order: pre-check, record parameters, checker scripts, begin upgrade, pre
        // scripts, rolling pre scripts, standby upgrade before primary upgrade, health check,
        // virtual schema, rolling post, post scripts, a second health check, end upgrade, root
        // inspect, minimum server version, post checker, restore parameters, sync info, clean
        // files, reserve hosts. Several builders also write keys into the context, so it must be
        // built before submission.
        TemplateBuilder templateBuilder = new TemplateBuilder();
        templateBuilder.andThen(new McPreUpgradeCheckTask());
        recordObParameterTask(context, templateBuilder);
        execUpgradeCheckerScriptTask(templateBuilder);
        beginUpgradeTask(templateBuilder, env);
        execUpgradePreScriptTask(templateBuilder, env);
        execUpgradeRollingPreScriptTask(templateBuilder, env);
        upgradeStandbyClusters(context, templateBuilder, env);
        upgradePrimaryCluster(context, templateBuilder, env);
        upgradeExecUpgradeClusterHealthCheckerScript(templateBuilder, env);
        upgradeUpgradeVirtualSchemaTask(templateBuilder, env);

        upgradeExecUpgradeRollingPostScript(templateBuilder, env);

        upgradeExecUpgradePostScript(templateBuilder, env);
        upgradeExecUpgradeClusterHealthCheckerScript(templateBuilder, env);

        upgradeEndUpgrade(templateBuilder, env);

        upgradeRootInspect(templateBuilder);

        upgradeSetMinObServerVersion(templateBuilder);

        upgradeExecUpgradePostCheckerScriptTask(templateBuilder, env);

        recoverObParameterTask(templateBuilder);

        upgradeSyncClusterInfoTask(templateBuilder);

        upgradeCleanUpgradeFilesTask(templateBuilder);

        upgradeReserveHostTask(templateBuilder);

        return templateBuilder
                .operationTaskName(ObOperationTaskType.UPGRADE_OB_CLUSTER)
                .build();
    }

    private void recordObParameterTask(Context context, TemplateBuilder templateBuilder) {
        // The watched scenario is put into the shared context while the template is being built,
        // because that same context object is submitted with the template afterwards.
        context.put(ContextKey.WATCHED_SCENARIO, WatchedScenario.UPGRADE.toString());
        templateBuilder.andThen(new McRecordObParameterTask.Local(),
                        ContextKey.MC_OPERATION_LOCAL_OB_CLUSTER_IDS, SplitMethod.SERIAL)
                .andThen(new McRecordObParameterTask.RemoteSenderTask(),
                        ContextKey.MC_OPERATION_REMOTE_OB_CLUSTER_IDS, SplitMethod.SERIAL);
    }

    private void execUpgradeCheckerScriptTask(TemplateBuilder templateBuilder) {
        templateBuilder.andThen(new McExecUpgradeCheckerScriptTask.Local(),
                        ContextKey.MC_OPERATION_LOCAL_OB_CLUSTER_IDS, SplitMethod.SERIAL)
                .andThen(new McExecUpgradeCheckerScriptTask.RemoteSenderTask(),
                        ContextKey.MC_OPERATION_REMOTE_OB_CLUSTER_IDS, SplitMethod.SERIAL);
    }

    private void beginUpgradeTask(TemplateBuilder templateBuilder, UpgradeEnv env) {
        // The primary is begun first, through the local task or the remote sender chosen by where
        // it is managed. Standby steps are added only when such standbys exist, so no node is
        // split over an empty id list.
        if (env.isPrimaryObClusterAtLocal()) {
            templateBuilder.andThen(new McBeginUpgradeTask.PrimaryBeginUpgradeTask(),
                    ContextKey.MC_OPERATION_PRIMARY_OB_CLUSTER_IDS, SplitMethod.SERIAL);
        } else {
            templateBuilder.andThen(new McBeginUpgradeTask.RemotePrimarySenderTask(),
                    ContextKey.MC_OPERATION_PRIMARY_OB_CLUSTER_IDS, SplitMethod.SERIAL);
        }
        if (env.isAnyLocalStandbyExists()) {
            templateBuilder.andThen(new McBeginUpgradeTask.Local(),
                    ContextKey.MC_OPERATION_LOCAL_OB_CLUSTER_IDS_EXCLUDE_PRIMARY, SplitMethod.SERIAL);
        }
        if (env.isAnyRemoteStandbyExists()) {
            templateBuilder.andThen(new McBeginUpgradeTask.RemoteStandbySenderTask(),
                    ContextKey.MC_OPERATION_REMOTE_OB_CLUSTER_IDS_EXCLUDE_PRIMARY, SplitMethod.SERIAL);
        }
    }

    private void execUpgradePreScriptTask(TemplateBuilder templateBuilder, UpgradeEnv env) {
        // Runs once per staged version, serially, on the primary side only; remote primaries are
        // reached through the sender variant.
        if (env.isPrimaryObClusterAtLocal()) {
            templateBuilder.andThen(new ExecUpgradePreScriptTask(),
                    ContextKey.STAGED_VERSIONS, SplitMethod.SERIAL);
        } else {
            templateBuilder.andThen(new McExecUpgradePreScriptTask.RemoteSenderTask(),
                    ContextKey.STAGED_VERSIONS, SplitMethod.SERIAL);
        }
    }

    private void execUpgradeRollingPreScriptTask(TemplateBuilder templateBuilder, UpgradeEnv env) {
        // The primary step has no split key and runs as one node; standby steps are split over the
        // exclude-primary id lists.
        if (env.isPrimaryObClusterAtLocal()) {
            templateBuilder.andThen(new McExecUpgradeRollingPreScriptTask.Primary());
        } else {
            templateBuilder.andThen(new McExecUpgradeRollingPreScriptTask.RemotePrimarySenderTask());
        }
        if (env.isAnyLocalStandbyExists()) {
            templateBuilder.andThen(new McExecUpgradeRollingPreScriptTask.LocalStandby(),
                    ContextKey.MC_OPERATION_LOCAL_OB_CLUSTER_IDS_EXCLUDE_PRIMARY, SplitMethod.SERIAL);
        }
        if (env.isAnyRemoteStandbyExists()) {
            templateBuilder.andThen(new McExecUpgradeRollingPreScriptTask.RemoteStandbySenderTask(),
                    ContextKey.MC_OPERATION_REMOTE_OB_CLUSTER_IDS_EXCLUDE_PRIMARY, SplitMethod.SERIAL);
        }
    }

    private void upgradeStandbyClusters(Context context, TemplateBuilder templateBuilder, UpgradeEnv env) {
        // Local standbys each get a set-context node followed by their own zone template; the id
        // list and the entity list both come from standbyLocalMcObClusters, so their orders match,
        // and the index starts at 0L. Remote standbys get one remote upgrade node split over their
        // OB cluster ids.
        if (env.isAnyLocalStandbyExists()) {
            context.putList(ContextKey.MC_OPERATION_UPGRADE_LOCAL_STANDBY_CLUSTER_IDS, env.localStandbyClusterIds);
            context.put(ContextKey.MC_OPERATION_UPGRADE_LOCAL_STANDBY_CLUSTER_INDEX, 0L);
            for (ObClusterEntity standbyLocalObCluster : env.standbyLocalObClusters) {
                templateBuilder.andThen(new McSetClusterContextTask.LocalStandby());
                MultiZoneOperationHelper.buildUpgradeZoneTemplate(standbyLocalObCluster, templateBuilder, context,
                        env.upgradeMode, env.freezeServer, env.zoneOrder);
            }
        }
        if (env.isAnyRemoteStandbyExists()) {
            context.putList(ContextKey.MC_OPERATION_UPGRADE_REMOTE_STANDBY_CLUSTER_IDS, env.remoteStandbyClusterIds);
            if (env.isAnyRemoteStandbyExists()) {
                templateBuilder.andThen(new RemoteUpgradeStandbyObClusterTask(),
                        ContextKey.MC_OPERATION_REMOTE_OB_CLUSTER_IDS_EXCLUDE_PRIMARY, SplitMethod.SERIAL);
            }
        }
    }

    private void upgradePrimaryCluster(Context context, TemplateBuilder templateBuilder, UpgradeEnv env) {
        // A local primary gets its zone template built here from its converted entity. A remote
        // primary is upgraded by a single RemotePrimary node split over the one-element primary id
        // list.
        if (env.isPrimaryObClusterAtLocal()) {
            ObClusterEntity primaryCluster = getObCluster(env.primaryMcObCluster);
            templateBuilder.andThen(new McSetClusterContextTask.Primary(),
                    ContextKey.MC_OPERATION_PRIMARY_OB_CLUSTER_IDS, SplitMethod.SERIAL);
            MultiZoneOperationHelper.buildUpgradeZoneTemplate(primaryCluster, templateBuilder, context, env.upgradeMode,
                    env.freezeServer, env.zoneOrder);
        } else {
            templateBuilder.andThen(new RemoteUpgradeStandbyObClusterTask.RemotePrimary(),
                    ContextKey.MC_OPERATION_PRIMARY_OB_CLUSTER_IDS, SplitMethod.SERIAL);
        }
    }

    private void upgradeExecUpgradeClusterHealthCheckerScript(TemplateBuilder tb, UpgradeEnv env) {
        // Added twice by the template builder, once after the primary upgrade and once after the
        // post scripts.
        if (env.isPrimaryObClusterAtLocal()) {
            tb.andThen(new ExecUpgradeClusterHealthCheckerScriptTask());
        } else {
            tb.andThen(new McExecUpgradeClusterHealthCheckerScriptTask.RemoteSenderTask(),
                    ContextKey.MC_OPERATION_PRIMARY_OB_CLUSTER_IDS, SplitMethod.SERIAL);
        }
    }

    private void upgradeUpgradeVirtualSchemaTask(TemplateBuilder tb, UpgradeEnv env) {
        if (env.isPrimaryObClusterAtLocal()) {
            tb.andThen(new UpgradeVirtualSchemaTask());
        } else {
            tb.andThen(new RemoteUpgradeVirtualSchemaTask(),
                    ContextKey.MC_OPERATION_PRIMARY_OB_CLUSTER_IDS, SplitMethod.SERIAL);
        }
    }

    private void upgradeExecUpgradeRollingPostScript(TemplateBuilder tb, UpgradeEnv env) {
        // Rolling post scripts run on local standbys, then remote standbys, then the primary, the
        // reverse of beginUpgradeTask, which starts with the primary.
        if (env.isAnyLocalStandbyExists()) {
            tb.andThen(new McExecUpgradeRollingPostScriptTask.LocalStandby(),
                    ContextKey.MC_OPERATION_LOCAL_OB_CLUSTER_IDS_EXCLUDE_PRIMARY, SplitMethod.SERIAL);
        }
        if (env.isAnyRemoteStandbyExists()) {
            tb.andThen(new McExecUpgradeRollingPostScriptTask.RemoteStandbySenderTask(),
                    ContextKey.MC_OPERATION_REMOTE_OB_CLUSTER_IDS_EXCLUDE_PRIMARY, SplitMethod.SERIAL);
        }
        if (env.isPrimaryObClusterAtLocal()) {
            tb.andThen(new McExecUpgradeRollingPostScriptTask.LocalPrimary(),
                    ContextKey.MC_OPERATION_PRIMARY_OB_CLUSTER_IDS, SplitMethod.SERIAL);
        } else {
            tb.andThen(new McExecUpgradeRollingPostScriptTask.RemotePrimarySenderTask(),
                    ContextKey.MC_OPERATION_PRIMARY_OB_CLUSTER_IDS, SplitMethod.SERIAL);
        }
    }

    private void upgradeExecUpgradePostScript(TemplateBuilder tb, UpgradeEnv env) {
        // Like the pre-script step, this runs once per staged version on the primary side only.
        if (env.isPrimaryObClusterAtLocal()) {
            tb.andThen(new ExecUpgradePostScriptTask(),
                    ContextKey.STAGED_VERSIONS, SplitMethod.SERIAL);
        } else {
            tb.andThen(new McExecUpgradePostScriptTask.RemoteSenderTask(),
                    ContextKey.STAGED_VERSIONS, SplitMethod.SERIAL);
        }
    }

    private void upgradeEndUpgrade(TemplateBuilder tb, UpgradeEnv env) {
        // End-upgrade follows the same standbys-first, primary-last order as the rolling post
        // scripts.
        if (env.isAnyLocalStandbyExists()) {
            tb.andThen(new McEndUpgradeTask.LocalStandby(),
                    ContextKey.MC_OPERATION_LOCAL_OB_CLUSTER_IDS_EXCLUDE_PRIMARY, SplitMethod.SERIAL);
        }
        if (env.isAnyRemoteStandbyExists()) {
            tb.andThen(new McEndUpgradeTask.RemoteStandbySenderTask(),
                    ContextKey.MC_OPERATION_REMOTE_OB_CLUSTER_IDS_EXCLUDE_PRIMARY, SplitMethod.SERIAL);
        }
        if (env.isPrimaryObClusterAtLocal()) {
            tb.andThen(new McEndUpgradeTask.LocalPrimary(),
                    ContextKey.MC_OPERATION_PRIMARY_OB_CLUSTER_IDS, SplitMethod.SERIAL);
        } else {
            tb.andThen(new McEndUpgradeTask.RemotePrimarySenderTask(),
                    ContextKey.MC_OPERATION_PRIMARY_OB_CLUSTER_IDS, SplitMethod.SERIAL);
        }
    }

    private void upgradeRootInspect(TemplateBuilder tb) {
        // Root inspection covers every member, the primary included, since the plain id lists do
        // not exclude it.
        tb.andThen(new McRootInspectTask.Local(), ContextKey.MC_OPERATION_LOCAL_OB_CLUSTER_IDS,
                SplitMethod.SERIAL);
        tb.andThen(new McRootInspectTask.RemoteSenderTask(), ContextKey.MC_OPERATION_REMOTE_OB_CLUSTER_IDS,
                SplitMethod.SERIAL);
    }

    private void upgradeSetMinObServerVersion(TemplateBuilder tb) {
        // A single node with no split key and no remote variant.
        tb.andThen(new SetMinObServerVersionTask());
    }

    private void upgradeExecUpgradePostCheckerScriptTask(TemplateBuilder tb, UpgradeEnv env) {
        // Post-upgrade checker scripts follow the standbys-first, primary-last order.
        if (env.isAnyLocalStandbyExists()) {
            tb.andThen(new McExecUpgradePostCheckerScriptTask.LocalStandby(),
                    ContextKey.MC_OPERATION_LOCAL_OB_CLUSTER_IDS_EXCLUDE_PRIMARY, SplitMethod.SERIAL);
        }
        if (env.isAnyRemoteStandbyExists()) {
            tb.andThen(new McExecUpgradePostCheckerScriptTask.RemoteStandbySenderTask(),
                    ContextKey.MC_OPERATION_REMOTE_OB_CLUSTER_IDS_EXCLUDE_PRIMARY, SplitMethod.SERIAL);
        }
        if (env.isPrimaryObClusterAtLocal()) {
            tb.andThen(new McExecUpgradePostCheckerScriptTask.LocalPrimary(),
                    ContextKey.MC_OPERATION_PRIMARY_OB_CLUSTER_IDS, SplitMethod.SERIAL);
        } else {
            tb.andThen(new McExecUpgradePostCheckerScriptTask.RemotePrimarySenderTask(),
                    ContextKey.MC_OPERATION_PRIMARY_OB_CLUSTER_IDS, SplitMethod.SERIAL);
        }
    }

    private void recoverObParameterTask(TemplateBuilder templateBuilder) {
        // Restores what recordObParameterTask captured, on local then remote OB cluster ids.
        templateBuilder.andThen(new McRecoverObParameterTask.Local(),
                        ContextKey.MC_OPERATION_LOCAL_OB_CLUSTER_IDS, SplitMethod.SERIAL)
                .andThen(new McRecoverObParameterTask.RemoteSenderTask(),
                        ContextKey.MC_OPERATION_REMOTE_OB_CLUSTER_IDS, SplitMethod.SERIAL);
    }

    private void upgradeSyncClusterInfoTask(TemplateBuilder templateBuilder) {
        // The local sync splits over OCP-side cluster ids, while the remote sender splits over OB
        // cluster ids.
        templateBuilder.andThen(new McSyncClusterInfoTask.Local(), ContextKey.MC_OPERATION_LOCAL_CLUSTER_IDS,
                SplitMethod.SERIAL);
        templateBuilder.andThen(new McSyncClusterInfoTask.RemoteSenderTask(),
                ContextKey.MC_OPERATION_REMOTE_OB_CLUSTER_IDS, SplitMethod.SERIAL);
    }

    private void upgradeCleanUpgradeFilesTask(TemplateBuilder templateBuilder) {
        // Upgrade files are cleaned on every member, local then remote, after the clusters are
        // synced.
        templateBuilder.andThen(new McCleanUpgradeFilesTask.Local(), ContextKey.MC_OPERATION_LOCAL_OB_CLUSTER_IDS,
                SplitMethod.SERIAL);
        templateBuilder.andThen(new McCleanUpgradeFilesTask.RemoteSenderTask(),
                ContextKey.MC_OPERATION_REMOTE_OB_CLUSTER_IDS, SplitMethod.SERIAL);
    }

    private void upgradeReserveHostTask(TemplateBuilder templateBuilder) {
        // Uses the two-argument andThen form over HOST_IDS, the hosts of the requested cluster's
        // servers.
        templateBuilder.andThen(new ReserveHostTask(), ContextKey.HOST_IDS);
    }

    @Override
    public TaskInstance upgradeCluster(Long clusterId, UpgradeObClusterBinaryParam param) {
        UpgradeEnv env = new UpgradeEnv(clusterId, param.getStageVersions(),
                param.getUpgradeMode(),
                param.getFreezeServer(),
                param.getZoneOrder());
        log.debug("env={}", env);
        Context context = buildUpgradeSubTaskContext(clusterId,
                env.primaryMcObCluster,
                env.localMcObClusters, env.remoteMcObClusters, env.primaryHostIds);
        context.putList(ContextKey.STANDBY_CLUSTER_IDS, env.standbyClusterIds);
        context.putList(ContextKey.STAGED_VERSIONS, env.stageVersionStrs);
        context.put(ContextKey.TARGET_VERSION, env.stageVersionStrs.get(param.getStageVersions().size() - 1));
        context.putList(ContextKey.DIRECT_UPGRADE_VERSIONS, env.directUpgradeVersionStrs);
        context.put(ContextKey.UPGRADE_MODE, param.getUpgradeMode().getValue());
        // The zone OS list covers the primary, added only when conversion returns an entity, plus
        // all local and remote standby entities.
        List<ObClusterEntity> allObClusters = new ArrayList<>();
        ObClusterEntity primaryObCluster = getObCluster(env.primaryMcObCluster);
        if (primaryObCluster != null) {
            allObClusters.add(primaryObCluster);
        }
        allObClusters.addAll(env.standbyLocalObClusters);
        allObClusters.addAll(env.standbyRemoteObClusters);
        ClusterZoneOsListParam clusterZoneOsListParam =
                ClusterZoneOsListParam.fromObClustersForPrimaryStandby(allObClusters);
        context.put(ContextKey.CLUSTER_ZONE_OS_LIST, JsonUtils.toJsonString(clusterZoneOsListParam.toMap()));
        context.put(ContextKey.FREEZE_SERVER, param.getFreezeServer());
        // the context holds the root password of the primary cluster, so it is not logged
        log.debug("context built, clusterId={}", clusterId);
        Template template = buildUpgradeSubTaskTemplate(context, env);
        log.debug("template={}", template);

        return taskInstanceManager.submitManualTask(template, context);
    }

    @Override
    public boolean inMultiClusters(String obClusterName) {
        List<McObCluster> mcObClusters =
                McObOperationTaskUtils.getAllPrimaryStandbyMcObClustersWithName(obClusterName);
        List<Long> distinctOcpClusterIds = mcObClusters.stream().map(McObCluster::getOcpClusterId).distinct().collect(
                Collectors.toList());
        if (CollectionUtils.size(distinctOcpClusterIds) == 1) {
            return false;
        }
        return true;
    }

    @Override
    public boolean inMultiClusters(Long obClusterId) {
        ObClusterEntity obClusterEntity = clusterDaoManager.nullSafeGetCluster(obClusterId);
        return inMultiClusters(obClusterEntity.getName());
    }

    @Override
    public List<McObCluster> getLocalMcObClusters(Long clusterId) {
        List<McObCluster> allMcObClusters = getAllPrimaryStandbyMcObClustersWithId(clusterId);
        Long currentOcpClusterId = ocpClusterManager.getCurrentOcpClusterId();
        return allMcObClusters.stream()
                .filter(mcObCluster -> mcObCluster.getOcpClusterId().equals(currentOcpClusterId))
                .collect(Collectors.toList());
    }

    @Override
    public List<McObCluster> getRemoteMcObClusters(Long clusterId) {
        List<McObCluster> allMcObClusters = getAllPrimaryStandbyMcObClustersWithId(clusterId);
        Long currentOcpClusterId = ocpClusterManager.getCurrentOcpClusterId();
        return allMcObClusters.stream()
                .filter(mcObCluster -> !mcObCluster.getOcpClusterId().equals(currentOcpClusterId))
                .collect(Collectors.toList());
    }

    @Override
    public McObCluster getPrimaryMcObCluster(Long clusterId) {
        List<McObCluster> allMcObClusters = getAllPrimaryStandbyMcObClustersWithId(clusterId);
        return allMcObClusters.stream()
                .filter(mcObCluster -> mcObCluster.getType() == ObClusterType.PRIMARY)
                .findFirst()
                .orElse(null);
    }

    @Override
    public List<McObCluster> getStandbyMcObClusters(Long clusterId) {
        List<McObCluster> allMcObClusters = getAllPrimaryStandbyMcObClustersWithId(clusterId);
        return allMcObClusters.stream()
                .filter(mcObCluster -> mcObCluster.getType() == ObClusterType.STANDBY)
                .collect(Collectors.toList());
    }

    @Override
    public List<McObCluster> filterLocalMcObClusters(List<McObCluster> mcObClusters) {
        Long currentOcpClusterId = ocpClusterManager.getCurrentOcpClusterId();
        return mcObClusters.stream()
                .filter(mcObCluster -> mcObCluster.getOcpClusterId().equals(currentOcpClusterId))
                .collect(Collectors.toList());
    }

    @Override
    public List<McObCluster> filterRemoteMcObClusters(List<McObCluster> mcObClusters) {
        Long currentOcpClusterId = ocpClusterManager.getCurrentOcpClusterId();
        return mcObClusters.stream()
                .filter(mcObCluster -> !mcObCluster.getOcpClusterId().equals(currentOcpClusterId))
                .collect(Collectors.toList());
    }

    @Override
    public List<McObCluster> getAllPrimaryStandbyMcObClustersWithId(Long clusterId) {
        ObClusterEntity obClusterEntity = clusterDaoManager.nullSafeGetCluster(clusterId);
        return McObOperationTaskUtils.getAllPrimaryStandbyMcObClustersWithName(obClusterEntity.getName());
    }

    @Override
    public ObClusterEntity getObCluster(McObCluster mcObCluster) {
        return McObOperationTaskUtils.transfer(mcObCluster);
    }

    @Override
    public ObClusterPreCheckResult failoverPreCheck(Long clusterId) {
        ExceptionUtils.illegalArgs(clusterId > 0, ErrorCodes.COMMON_ILLEGAL_ARGUMENT, clusterId);
        ObClusterEntity standbyEntity = clusterDaoManager.nullSafeGetCluster(clusterId);
        ClusterValidateUtils.validateClusterVersionBefore(standbyEntity, "4.0.0.0");
        return clusterOperationChecker.failoverPreCheck(clusterId);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public TaskInstance switchover(Long clusterId) {
        ExceptionUtils.illegalArgs(clusterId > 0, ErrorCodes.COMMON_ILLEGAL_ARGUMENT, clusterId);
        preCheckForSwitch(clusterId, this::switchoverPreCheck);
        ObClusterEntity standbyEntity = clusterDaoManager.nullSafeGetCluster(clusterId);
        ClusterValidateUtils.validateClusterVersionBefore(standbyEntity, "4.0.0.0");

        Context context = buildSwitchoverContext(standbyEntity);
        TemplateBuilder templateBuilder = new TemplateBuilder();

        Template template = templateBuilder.operationTaskName(ObOperationTaskType.MC_SWITCHOVER_OB_CLUSTER)
                .andThen(new McObSwitchoverPreCheckTask())
                .andThen(new McPrepareSwitchoverObClusterTask())
                .andThen(new McObSwitchoverToStandbyTask())
                .andThen(new McObSwitchoverToPrimaryCheckTask())
                .andThen(new McObSwitchoverToPrimaryTask())
                .andThen(new McObSwitchoverUpdateRoleAndStatusTask())
                .build();

        return taskInstanceManager.submitManualTask(template, context);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public TaskInstance failover(Long clusterId) {
        ExceptionUtils.illegalArgs(clusterId > 0, ErrorCodes.COMMON_ILLEGAL_ARGUMENT, clusterId);
        preCheckForSwitch(clusterId, this::failoverPreCheck);
        ObClusterEntity standbyEntity = clusterDaoManager.nullSafeGetCluster(clusterId);
        ClusterValidateUtils.validateClusterVersionBefore(standbyEntity, "4.0.0.0");
        Context context = buildFailoverContext(standbyEntity);
        TemplateBuilder templateBuilder = new TemplateBuilder();
        Template template = templateBuilder.operationTaskName(ObOperationTaskType.MC_FAILOVER_OB_CLUSTER)
                .andThen(new McObFailoverToPrimaryPreCheckTask())
                .andThen(new FailoverToPrimaryTask())
                .andThen(new McObFailoverSetAbandonedStatusTask())
                .andThen(new McObFailoverUpdateMcObClusterTask())
                .andThen(new McSyncAllObClusterTask())
                .andThen(new RemoveStandbyClusterTask(), ContextKey.REMOVE_OB_CLUSTER_IDS)
                .build();
        return taskInstanceManager.submitManualTask(template, context);
    }

    @Override
    public ObClusterPreCheckResult disconnectStandbyClusterPreCheck(Long clusterId,
            DisconnectStandbyClusterParam param) {
        ExceptionUtils.require(clusterId != null && clusterId > 0, ErrorCodes.COMMON_ILLEGAL_ARGUMENT,
                "clusterId");
        ExceptionUtils.require(param != null, ErrorCodes.COMMON_ILLEGAL_ARGUMENT, "param");
        ObClusterEntity standbyEntity = clusterDaoManager.nullSafeGetCluster(clusterId);
        ClusterValidateUtils.validateClusterVersionBefore(standbyEntity, "4.0.0.0");
        String clusterName = param.getNewClusterName();
        ExceptionUtils.require(StringUtils.isNotEmpty(clusterName), ErrorCodes.COMMON_ILLEGAL_ARGUMENT,
                "newClusterName");
        return clusterOperationChecker.disconnectStandbyClusterPreCheck(clusterId, param.getNewClusterName());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    @Idempotent
    public TaskInstance disconnectStandbyCluster(Long clusterId, DisconnectStandbyClusterParam param) {
        ObClusterPreCheckResult checkResult = disconnectStandbyClusterPreCheck(clusterId, param);
        ExceptionUtils.require(checkResult.getResult().isValid(), ErrorCodes.COMMON_UNEXPECTED, "pre-check failed",
                checkResult.getResult().getMessages());
        ObClusterEntity clusterEntity = clusterDaoManager.nullSafeGetCluster(clusterId);
        Context context = buildDisconnectStandbyClusterContext(clusterEntity, param.getNewClusterName());
        TemplateBuilder builder = new TemplateBuilder();
        builder.name(ObOperationTaskType.MC_DISCONNECT_STANDBY_OB_CLUSTER.getTaskName());
        builder.andThen(new McPrepareDisconnectStandbyClusterTask())
                .andThen(new CopyClusterCredentialTask())
                .andThen(new McDisconnectStandbyClusterTask())
                .andThen(new UpdateObClusterNameTask())
                .andThen(new ChangeOdpClientProxyroPasswdTask())
                .andThen(new McRemoveStandbyClusterTask())
                .andThen(new DisconnectClusterResetConfigUrlTask())
                .andThen(new FailoverToPrimaryTask())
                .andThen(new DeleteObLinkTask())
                .andThen(new McUpdateLocalObClusterRoleTask())
                .andThen(new McResetDisconnectClusterStatus())
                .andThen(new RefreshAgentConfigTask(), ContextKey.HOST_IDS)
                .andThen(new McSyncAllObClusterTask());

        return taskInstanceManager.submitManualTask(builder.build(), context);
    }

    private Context buildFailoverContext(ObClusterEntity standbyEntity) {
        // Every member's OB cluster id except the standby's goes into both OB_CLUSTER_IDS and
        // REMOVE_OB_CLUSTER_IDS. Example: members 1 (primary), 2 and 3 with standby 2 give [1, 3].
        // Remote calls execute on the OCP cluster managing the current primary.
        String clusterName = standbyEntity.getName();
        McObClusterOperationManager ocpObClusterOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObClusterOperationManager();
        McObCluster primary = ocpObClusterOperationManager.getPrimaryMcObClusterByName(clusterName);
        McObCluster standby =
                ocpObClusterOperationManager.getMcObClusterByNameAndObClusterId(clusterName,
                        standbyEntity.getObClusterId());
        List<McObCluster> allMcObClusters = ocpObClusterOperationManager.getAllMcObClustersByName(clusterName);
        List<String> obClusterIds =
                allMcObClusters.stream().map(McObCluster::getObClusterId)
                        .filter(obClusterId -> !obClusterId.equals(standby.getObClusterId()))
                        .map(String::valueOf).collect(Collectors.toList());
        Context context = new Context();
        context.put(ContextKey.CLUSTER_NAME, clusterName);
        context.putList(ContextKey.OB_CLUSTER_IDS, obClusterIds);
        context.put(ContextKey.TARGET_CLUSTER_STATUS, ObClusterStatus.ABANDONED.name());
        context.put(ContextKey.CLUSTER_ID, String.valueOf(standbyEntity.getId()));
        context.put(ContextKey.STANDBY_OB_CLUSTER_ID, String.valueOf(standby.getObClusterId()));
        context.put(ContextKey.PRIMARY_OB_CLUSTER_ID, String.valueOf(primary.getObClusterId()));
        context.put(ContextKey.MC_OPERATION_REMOTE_CALL_EXECUTOR_ID, String.valueOf(primary.getOcpClusterId()));
        context.putList(ContextKey.REMOVE_OB_CLUSTER_IDS, obClusterIds);
        return context;
    }

    private Context buildSwitchoverContext(ObClusterEntity standbyEntity) {
        // Records the primary and standby OB cluster ids from the leader's view, the primary's OCP
        // cluster as remote-call executor, and the RUNNING to SWITCHOVER status transition.
        String clusterName = standbyEntity.getName();
        McObClusterOperationManager obClusterOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObClusterOperationManager();
        McObCluster primary = obClusterOperationManager.getPrimaryMcObClusterByName(clusterName);
        McObCluster standby =
                obClusterOperationManager.getMcObClusterByNameAndObClusterId(clusterName,
                        standbyEntity.getObClusterId());
        Long primaryId = primary.getObClusterId();
        Long standbyId = standby.getObClusterId();
        Context context = new Context();
        context.put(ContextKey.CLUSTER_NAME, clusterName);
        context.put(ContextKey.STANDBY_OB_CLUSTER_ID, String.valueOf(standbyId));
        context.put(ContextKey.PRIMARY_OB_CLUSTER_ID, String.valueOf(primaryId));
        context.put(ContextKey.MC_OPERATION_REMOTE_CALL_EXECUTOR_ID, String.valueOf(primary.getOcpClusterId()));
        context.put(ContextKey.FORMER_CLUSTER_STATUS, ObClusterStatus.RUNNING.name());
        context.put(ContextKey.TARGET_CLUSTER_STATUS, ObClusterStatus.SWITCHOVER.name());
        context.put(ContextKey.CLUSTER_ID, String.valueOf(standbyEntity.getId()));
        return context;
    }

    private Context buildDisconnectStandbyClusterContext(ObClusterEntity standbyEntity, String newClusterName) {
        // Records the standby's host ids for the agent refresh, the RUNNING to DISCONNECTING
        // status change and the STANDBY to PRIMARY type change. OB_CLUSTER_ID, CLUSTER_ID and
        // REMOVE_OB_CLUSTER_ID are stored as Long, unlike the string ids. The proxyro password is
        // fetched here, so a missing credential fails before anything is submitted.
        String clusterName = standbyEntity.getName();
        McObClusterOperationManager obClusterOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObClusterOperationManager();
        McObCluster primary = obClusterOperationManager.getPrimaryMcObClusterByName(clusterName);
        McObCluster standby =
                obClusterOperationManager.getMcObClusterByNameAndObClusterId(clusterName,
                        standbyEntity.getObClusterId());
        Long primaryId = primary.getObClusterId();
        Long standbyId = standby.getObClusterId();
        List<String> hostIdList = standbyEntity.getServers()
                .stream().map(server -> String.valueOf(server.getHostId())).collect(Collectors.toList());
        Context context = new Context();
        context.put(ContextKey.CLUSTER_NAME, clusterName);
        context.put(ContextKey.OB_CLUSTER_ID, standbyId);
        context.put(ContextKey.STANDBY_OB_CLUSTER_ID, String.valueOf(standbyId));
        context.put(ContextKey.PRIMARY_OB_CLUSTER_ID, String.valueOf(primaryId));
        context.put(ContextKey.DISCONNECT_NEW_CLUSTER_NAME, newClusterName);
        context.put(ContextKey.MC_OPERATION_REMOTE_CALL_EXECUTOR_ID, String.valueOf(primary.getOcpClusterId()));
        context.put(ContextKey.FORMER_CLUSTER_STATUS, ObClusterStatus.RUNNING.name());
        context.put(ContextKey.TARGET_CLUSTER_STATUS, ObClusterStatus.DISCONNECTING.name());
        context.put(ContextKey.FORMER_CLUSTER_TYPE, ObClusterType.STANDBY.toString());
        context.put(ContextKey.TARGET_CLUSTER_TYPE, ObClusterType.PRIMARY.toString());
        context.put(ContextKey.CLUSTER_ID, standbyEntity.getId());
        context.put(ContextKey.REMOVE_OB_CLUSTER_ID, standbyId);
        context.putList(ContextKey.HOST_IDS, hostIdList);
        // Only the standby's OCP-side cluster id is listed for the proxyro password update.
        context.putLongList(ContextKey.UPDATE_PROXYRO_CLUSTER_IDS,
                Collections.singletonList(standby.getOcpObClusterId()));
        context.put(ContextKey.OBPROXY_PROXYRO_PASSWORD, acquireProxyroPassword(clusterName));
        return context;
    }

    private void preCheckForSwitch(Long clusterId, Function<Long, ObClusterPreCheckResult> checker) {
        // Runs the given pre-check and throws OB_CLUSTER_SWITCH_CLUSTER_PRECHECK_FAILED with the
        // checker's messages when it is invalid, so switchover and failover share one refusal
        // path.
        ObClusterPreCheckResult result = checker.apply(clusterId);
        CheckResult checkResult = result.getResult();
        ExceptionUtils.unExpected(checkResult.isValid(), ErrorCodes.OB_CLUSTER_SWITCH_CLUSTER_PRECHECK_FAILED,
                clusterId, checkResult.getMessages());
    }

    private String acquireProxyroPassword(String clusterName) {
        // Looks up the proxyro user of the sys tenant by OB cluster name; an empty or null result
        // throws IAM_CREDENTIAL_REQUIRED.
        String password = credentialService.acquireObPassword(clusterName, "sys",
                "proxyro");
        ExceptionUtils.require(StringUtils.isNotEmpty(password), ErrorCodes.IAM_CREDENTIAL_REQUIRED,
                clusterName, "sys", "proxyro");
        return password;
    }

    private void checkNotDegradedTenant(ObClusterEntity cluster) {
        // Without an arbitration service the cluster only logs a warning and passes. Otherwise
        // degraded tenants of that arbitration service are listed, and the first one whose cluster
        // id matches this cluster throws ARBITRATION_CLUSTER_HAVE_DEGRADED_TENANT.
        ArbitrationServiceEntity arbitration = cluster.getArbitrationService();
        if (arbitration == null) {
            log.warn("Cluster {} have not a arbitration service", cluster.getName());
            return;
        }
        final List<ObTenantEntity> degradedTenants = arbitrationOperationHandler
                .listDegradedTenants(arbitration.getId());
        for (ObTenantEntity tenant : degradedTenants) {
            if (tenant.getClusterId().equals(cluster.getId())) {
                ExceptionUtils.unExpected(false, ErrorCodes.ARBITRATION_CLUSTER_HAVE_DEGRADED_TENANT,
                        cluster.getName(), tenant.getName());
            }
        }
    }

    /**
     * Snapshot of the group built once per binary upgrade request; as an inner class it calls the
     * outer service's lookups, and the template builders branch on its three predicates.
     */
    private class UpgradeEnv {
        final UpgradeMode upgradeMode;
        final Boolean freezeServer;
        /**
         * Basis for isPrimaryObClusterAtLocal, read once at construction.
         */
        final OcpCluster currentOcpCluster;
        final McObCluster primaryMcObCluster;
        final List<McObCluster> standbyMcObClusters;
        final List<McObCluster> standbyLocalMcObClusters;
        /**
         * Converted entities of local standbys, in the same order as localStandbyClusterIds, which
         * upgradeStandbyClusters relies on.
         */
        final List<ObClusterEntity> standbyLocalObClusters;
        final List<McObCluster> standbyRemoteMcObClusters;
        final List<ObClusterEntity> standbyRemoteObClusters;
        final List<McObCluster> localMcObClusters;
        final List<McObCluster> remoteMcObClusters;
        /**
         * OCP-side ids of all standbys, local and remote, as strings for STANDBY_CLUSTER_IDS.
         */
        final List<String> standbyClusterIds;
        /**
         * Version strings of every stage in request order; the last one becomes TARGET_VERSION.
         */
        final List<String> stageVersionStrs;
        final List<String> directUpgradeVersionStrs;
        final List<String> localStandbyClusterIds;
        final List<String> remoteStandbyClusterIds;
        final List<String> zoneOrder;
        /**
         * Host ids of the servers stored under the requested cluster id.
         */
        final List<String> primaryHostIds;


        public UpgradeEnv(Long clusterId, List<UpgradeStageVersion> stageVersions,
                UpgradeMode upgradeMode,
                Boolean freezeServer, List<String> zoneOrder) {
            this.upgradeMode = upgradeMode;
            this.freezeServer = freezeServer;

            this.currentOcpCluster = ocpClusterManager.getCurrentOcpCluster();
            this.primaryMcObCluster = getPrimaryMcObCluster(clusterId);

            this.standbyMcObClusters = getStandbyMcObClusters(clusterId);

            this.standbyLocalMcObClusters = filterLocalMcObClusters(standbyMcObClusters);
            this.standbyLocalObClusters = standbyLocalMcObClusters.stream().map(
                    McObClusterOperationServiceImpl.this::getObCluster).collect(Collectors.toList());
            this.localStandbyClusterIds = standbyLocalMcObClusters.stream()
                    .map(McObCluster::getOcpObClusterId).map(String::valueOf).collect(Collectors.toList());

            this.standbyRemoteMcObClusters = filterRemoteMcObClusters(standbyMcObClusters);
            this.standbyRemoteObClusters = standbyRemoteMcObClusters.stream().map(
                    McObClusterOperationServiceImpl.this::getObCluster).collect(Collectors.toList());
            this.remoteStandbyClusterIds = standbyRemoteMcObClusters.stream()
                    .map(McObCluster::getOcpObClusterId).map(String::valueOf).collect(Collectors.toList());

            this.localMcObClusters = getLocalMcObClusters(clusterId);
            this.remoteMcObClusters = getRemoteMcObClusters(clusterId);

            this.standbyClusterIds = standbyMcObClusters.stream()
                    .map(McObCluster::getOcpObClusterId)
                    .map(String::valueOf).collect(Collectors.toList());
            this.stageVersionStrs =
                    stageVersions.stream()
                            .map(UpgradeStageVersion::getObVersion).collect(Collectors.toList());
            this.directUpgradeVersionStrs =
                    stageVersions.stream().filter(UpgradeStageVersion::isDirectUpgrade)
                            .map(UpgradeStageVersion::getObVersion).collect(Collectors.toList());
            this.zoneOrder = zoneOrder;
            this.primaryHostIds = getPrimaryHostIds(clusterId);
        }

        private List<String> getPrimaryHostIds(Long clusterId) {
            // Reads the servers of the given cluster id from the local metadb and maps each host
            // id to a string.
            return clusterDaoManager.getServers(clusterId).stream()
                    .map(ObServerEntity::getHostId)
                    .map(String::valueOf)
                    .collect(Collectors.toList());
        }

        /**
         * Decides from the converted entity list whether the template gets any local standby
         * nodes.
         */
        private boolean isAnyLocalStandbyExists() {
            return standbyLocalObClusters.size() > 0;
        }

        private boolean isAnyRemoteStandbyExists() {
            return standbyRemoteObClusters.size() > 0;
        }

        /**
         * Compares the primary's managing OCP cluster with the current one; this choice picks
         * local tasks or remote senders for every primary step.
         */
        private boolean isPrimaryObClusterAtLocal() {
            return primaryMcObCluster.getOcpClusterId().equals(currentOcpCluster.getId());
        }
    }
}
