/*
 * Resolves backup storage settings for tenants managed across multiple clusters and uses them to
 * read backup metadata through BackupInfoService. Settings come from three places: a JSON storage
 * document fetched through the tenant's ObBackupOperationManager, a log backup storage entity kept
 * in the metadb, and the live cluster's own log backup info read through a tenant operator.
 * getRemoteTenantStorageConfig parses the JSON and decrypts the data key,
 * resolveEffectiveLogStorage picks the data storage or an independent log storage, and
 * buildBackupConfig turns either one into a BackupConfig. The recoverable-time and backup-info
 * lookups then derive any missing data or log URL from a storage URL and build connect info
 * holding the access key for the storage type, the cluster's host ids and the cluster version.
 * getTenantLastRecoverableSection writes derived URLs into the BackupConfig objects it is given,
 * so callers see those objects changed.
 */
package com.veldevel.ocp.ha.mc.operation.helper;

import com.veldevel.backup.core.data.model.TenantBackupFormatInfo;
import com.veldevel.backup.core.enums.BackupMode;
import com.veldevel.backup.core.enums.BackupStorageType;
import com.veldevel.ocp.backup.BackupInfoService;
import com.veldevel.ocp.backup.enums.LogStorageMode;
import com.veldevel.ocp.backup.enums.ObRecoverableSectionItemType;
import com.veldevel.ocp.backup.model.LatestSevenDaysAggregation;
import com.veldevel.ocp.backup.model.ObRecoverableInfoAggregation;
import com.veldevel.ocp.backup.model.ObRecoverableSectionItem;
import com.veldevel.ocp.backup.model.QueryTimeScope;
import com.veldevel.ocp.backup.model.RemoteBackupStorageConnectInfo;
import com.veldevel.ocp.backup.model.dto.BackupAdvancedConfigInfo;
import com.veldevel.ocp.backup.model.dto.CosAccessKey;
import com.veldevel.ocp.backup.model.dto.ObBackupServiceStorageConfig;
import com.veldevel.ocp.backup.model.dto.ObBackupStorageBaseInfo;
import com.veldevel.ocp.backup.model.dto.ObjectStorageAccessKey;
import com.veldevel.ocp.backup.model.dto.OssAccessKey;
import com.veldevel.ocp.backup.model.dto.S3AccessKey;
import com.veldevel.ocp.backup.model.dto.response.ObTenantBackupInfo;
import com.veldevel.ocp.backup.utils.BackupCryptoUtils;
import com.veldevel.ocp.common.json.JsonUtils;
import com.veldevel.ocp.common.lang.function.Safety;
import com.veldevel.ocp.common.util.StringUtils;
import com.veldevel.ocp.core.exception.UnexpectedException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.operation.McObClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.McObTenantOperationManager;
import com.veldevel.ocp.core.mc.operation.ObBackupOperationManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McObCluster;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.metadb.repo.ob.entity.BackupAdvancedConfigDto;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObServerEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantLogBackupStorageEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObjectStorageSecretDto;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.ha.mc.McObClusterOperatorFactory;
import com.veldevel.ocp.ha.mc.McTenantBackupHelper;
import com.veldevel.ocp.obops.cluster.ClusterDaoManager;
import com.veldevel.ocp.obops.tenant.model.BackupAdvancedConfigModel;
import com.veldevel.ocp.obops.tenant.model.BackupConfig;
import com.veldevel.ocp.obops.tenant.model.ObjectStorageSecretModel;
import com.veldevel.ocp.obops.util.BackupUtils;
import com.veldevel.ocp.obsdk.accessor.database.model.BackupStorageInfo;
import com.veldevel.ocp.obsdk.operator.TenantOperator;

import jakarta.annotation.Resource;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Implements McTenantBackupHelper, and its only fields are the three injected services; every
 * other manager is looked up per call from OcpMultiClusterOperationManagers, so results follow
 * whatever those lookups return at that time.
 */
@Slf4j
public class McTenantBackupHelperImpl implements McTenantBackupHelper {

    /**
     * Parses backup metadata from data and log paths, and reads tenant format info or the TDE key
     * path from a data path.
     */
    @Resource
    private BackupInfoService backupInfoService;

    /**
     * Source of the cluster record whose servers' host ids go into each connect info.
     */
    @Resource
    private ClusterDaoManager clusterDaoManager;

    /**
     * Creates operators against a live cluster by name; here it is used only to read the log
     * backup storage that the cluster itself reports.
     */
    @Resource
    private McObClusterOperatorFactory mcObClusterOperatorFactory;

    /**
     * Reduces the last recoverable section to the end of its real recoverable interval; the result
     * is empty when no storage config or no recoverable section is found.
     */
    @Override
    public Optional<OffsetDateTime> getTenantMaxRecoverableTime(Long clusterId, McObTenant tenant,
            BackupConfig backupConfig) {
        return getTenantLastRecoverableSection(clusterId, tenant, backupConfig)
                .map(section -> section.getRealRecoverableTimeInterval().getEndTime());
    }

    /**
     * Chooses where storage settings come from before the lookup. A caller config serves as both
     * the data and the log config unless it is null or came from a backup strategy without custom
     * storage. In those cases the remote strategy JSON is read instead, so a config made by
     * buildBackupConfig (fromBackupStrategy true, useCustomStorage false) is rebuilt from the
     * remote side here.
     */
    public Optional<ObRecoverableSectionItem> getTenantLastRecoverableSection(Long clusterId,
            McObTenant tenant, BackupConfig backupConfig) {
        BackupConfig dataBackupConfig = backupConfig;
        BackupConfig logBackupConfig = backupConfig;
        if (dataBackupConfig == null
                || (dataBackupConfig.isFromBackupStrategy() && !dataBackupConfig.isUseCustomStorage())) {
            ObBackupServiceStorageConfig storageConfig = getRemoteTenantStorageConfig(tenant);
            if (storageConfig == null) {
                return Optional.empty();
            }
            dataBackupConfig = buildBackupConfig(storageConfig.getObBackupStorageBaseInfo());
            ObBackupStorageBaseInfo effectiveLogStorage = resolveEffectiveLogStorage(storageConfig);
            // resolveEffectiveLogStorage returns the very same data storage object when the log
            // mode is null or SAME_AS_DATA, so this identity test makes one BackupConfig serve
            // both roles; the four-argument overload then sets both URLs on that one object and
            // reuses one connect info.
            logBackupConfig = (effectiveLogStorage == storageConfig.getObBackupStorageBaseInfo())
                    ? dataBackupConfig
                    : buildBackupConfig(effectiveLogStorage);
        }
        return getTenantLastRecoverableSection(clusterId, tenant, dataBackupConfig, logBackupConfig);
    }

    /**
     * Fills in missing URLs, builds connect info, asks BackupInfoService for the tenant's backup
     * info and picks the last recoverable section. Both configs must be non-null, and after
     * derivation both the data URL and the log URL must be non-empty; otherwise require fails with
     * COMMON_ILLEGAL_ARGUMENT naming the missing value.
     */
    public Optional<ObRecoverableSectionItem> getTenantLastRecoverableSection(Long clusterId,
            McObTenant tenant, BackupConfig dataBackupConfig, BackupConfig logBackupConfig) {
        ExceptionUtils.require(dataBackupConfig != null, ErrorCodes.COMMON_ILLEGAL_ARGUMENT,
                new Object[] {"dataBackupConfig"});
        ExceptionUtils.require(logBackupConfig != null, ErrorCodes.COMMON_ILLEGAL_ARGUMENT,
                new Object[] {"logBackupConfig"});
        // A URL is derived only for a config that does not use custom storage and has no URL yet.
        // A custom-storage config with an empty URL is left alone and then fails the checks below.
        // The cluster lookup runs only when at least one URL has to be derived.
        if ((!dataBackupConfig.isUseCustomStorage() && StringUtils.isEmpty(dataBackupConfig.getDataBackupUrl()))
                || (!logBackupConfig.isUseCustomStorage()
                        && StringUtils.isEmpty(logBackupConfig.getLogBackupUrl()))) {
            McObClusterOperationManager mcObClusterOperationManager =
                    OcpMultiClusterOperationManagers.getLeaderMcObClusterOperationManager();
            McObCluster mcObCluster =
                    mcObClusterOperationManager.getPrimaryMcObClusterByName(tenant.getClusterName());

            // For example, a strategy config with storage URL S and an empty data URL gets
            // formatDataBackupUrl(S, tenant, obClusterId) written back into it, so the caller's
            // object keeps the derived URL after return.
            if (!dataBackupConfig.isUseCustomStorage()
                    && StringUtils.isEmpty(dataBackupConfig.getDataBackupUrl())) {
                dataBackupConfig.setDataBackupUrl(BackupUtils.formatDataBackupUrl(
                        dataBackupConfig.getStorageUrl(), tenant, mcObCluster.getObClusterId()));
            }

            if (!logBackupConfig.isUseCustomStorage()
                    && StringUtils.isEmpty(logBackupConfig.getLogBackupUrl())) {
                logBackupConfig.setLogBackupUrl(BackupUtils.formatLogBackupUrl(
                        logBackupConfig.getStorageUrl(), tenant, mcObCluster.getObClusterId()));
            }
        }

        ExceptionUtils.require(StringUtils.isNotEmpty(dataBackupConfig.getDataBackupUrl()),
                ErrorCodes.COMMON_ILLEGAL_ARGUMENT,
                new Object[] {"dataBackupUrl"});
        ExceptionUtils.require(StringUtils.isNotEmpty(logBackupConfig.getLogBackupUrl()),
                ErrorCodes.COMMON_ILLEGAL_ARGUMENT,
                new Object[] {"logBackupUrl"});

        Path logBackupPath = Paths.get(logBackupConfig.getLogBackupUrl());
        Path dataBackPath = Paths.get(dataBackupConfig.getDataBackupUrl());
        // The host id of each server in the cluster record is collected; the same list is used for
        // the data and the log connect info.
        List<Long> hostIdList = clusterDaoManager.nullSafeGetCluster(clusterId).getServers().stream()
                .map(ObServerEntity::getHostId).collect(Collectors.toList());
        RemoteBackupStorageConnectInfo dataConnectInfo =
                getConnectInfo(tenant, dataBackupConfig, hostIdList);
        // This is reference equality, not equals. Only when both roles share one object (the
        // SAME_AS_DATA case above, or a caller config used for both) is the data connect info
        // reused instead of built again.
        RemoteBackupStorageConnectInfo logConnectInfo = (dataBackupConfig == logBackupConfig)
                ? dataConnectInfo
                : getConnectInfo(tenant, logBackupConfig, hostIdList);
        // Both paths and both connect infos go to the post-V4 parser with the default query time
        // scope; a null result is turned into empty by getMaxRecoverableTime.
        ObTenantBackupInfo backupInfo = backupInfoService.parseObTenantBackupInfoAfterV4(
                dataBackPath, logBackupPath, QueryTimeScope.defaultScope(), dataConnectInfo, logConnectInfo);
        return getMaxRecoverableTime(backupInfo);
    }

    /**
     * Returns the data storage of the remote strategy as a BackupConfig, or null when no backup
     * manager or storage JSON is available; log storage settings are not included.
     */
    @Override
    public BackupConfig getRemoteTenantBackupConfig(McObTenant mcObTenant) {
        ObBackupServiceStorageConfig storageConfig = getRemoteTenantStorageConfig(mcObTenant);
        return storageConfig == null ? null
                : buildBackupConfig(storageConfig.getObBackupStorageBaseInfo());
    }

    /**
     * Splits the remote strategy into a data config, the log storage mode and, only for
     * INDEPENDENT mode, a separate log config. A null mode is read as SAME_AS_DATA, and for any
     * mode other than INDEPENDENT the log config in the snapshot stays null.
     */
    @Override
    public Optional<BackupStorageConfigSnapshot> getRemoteTenantBackupStorageConfig(McObTenant tenant) {
        ObBackupServiceStorageConfig storageConfig = getRemoteTenantStorageConfig(tenant);
        if (storageConfig == null) {
            return Optional.empty();
        }
        LogStorageMode logStorageMode = storageConfig.getLogStorageMode() == null
                ? LogStorageMode.SAME_AS_DATA
                : storageConfig.getLogStorageMode();
        BackupConfig logBackupConfig = null;
        if (logStorageMode == LogStorageMode.INDEPENDENT) {
            logBackupConfig = buildBackupConfig(resolveEffectiveLogStorage(storageConfig));
            // The independent log config gets a ready log URL, built from its sanitized storage
            // URL and a tenant entity holding the primary cluster's id and name. It is also
            // flagged custom, so later steps use that URL as given rather than deriving one again.
            logBackupConfig.setLogBackupUrl(BackupUtils.formatLogBackupUrl(
                    logBackupConfig.getSanitizedStorageUrl(), mockTenantEntityForLogBackUrl(tenant)));
            logBackupConfig.setUseCustomStorage(true);
        }
        return Optional.of(BackupStorageConfigSnapshot.builder()
                .dataBackupConfig(buildBackupConfig(storageConfig.getObBackupStorageBaseInfo()))
                .logStorageMode(logStorageMode)
                .logBackupConfig(logBackupConfig)
                .build());
    }

    /**
     * True only when a backup manager is obtained for the tenant's OCP cluster and it reports
     * PHYSICAL_BACKUP as the mode for this cluster and tenant name; no manager or no reported mode
     * gives false.
     */
    public boolean hasRemoteTenantPhysicalBackupStrategy(McObTenant tenant) {
        ObBackupOperationManager backupOperationManager = Safety
                .safeExecute(() -> OcpMultiClusterOperationManagers
                        .getObBackupOperationManager(tenant.getOcpClusterId()))
                .orElse(null);
        return backupOperationManager != null && backupOperationManager
                .getObBackupMode(tenant.getClusterName(), tenant.getTenantName())
                .map(BackupMode.PHYSICAL_BACKUP::equals)
                .orElse(false);
    }

    /**
     * Reads the backup storage JSON for the tenant from the manager of its OCP cluster and parses
     * it. Returns null when the manager lookup yields nothing or no JSON is stored, and every
     * caller treats null as no remote strategy.
     */
    private ObBackupServiceStorageConfig getRemoteTenantStorageConfig(McObTenant mcObTenant) {
        ObBackupOperationManager backupOperationManager = Safety
                .safeExecute(() -> OcpMultiClusterOperationManagers
                        .getObBackupOperationManager(mcObTenant.getOcpClusterId()))
                .orElse(null);
        if (backupOperationManager == null) {
            return null;
        }
        String backupStorageJson = backupOperationManager
                .getObBackupStorageJson(mcObTenant.getClusterName(), mcObTenant.getTenantName())
                .orElse(null);
        if (backupStorageJson == null) {
            return null;
        }
        ObBackupServiceStorageConfig storageConfig =
                JsonUtils.fromJson(backupStorageJson, ObBackupServiceStorageConfig.class);
        // The data storage's access key is decrypted here, as resolveEffectiveLogStorage does for
        // an independent log storage.
        ObBackupStorageBaseInfo dataStorage = storageConfig.getObBackupStorageBaseInfo();
        if (dataStorage != null && dataStorage.getObjectStorageAccessKey() != null) {
            dataStorage.setObjectStorageAccessKey(BackupCryptoUtils.decrypt(dataStorage.getObjectStorageAccessKey()));
        }
        return storageConfig;
    }

    /**
     * Converts one storage base info into a BackupConfig marked as coming from a strategy and not
     * custom, so callers derive URLs from its storage URL; no data or log URL is set here. Any
     * object storage access key is copied into the secret model field by field. The advanced
     * config list is copied by serializing it to JSON and reading it back as
     * BackupAdvancedConfigModel, which relies on the two types sharing field names.
     */
    private BackupConfig buildBackupConfig(ObBackupStorageBaseInfo storageBaseInfo) {
        BackupConfig backupConfig = new BackupConfig();
        backupConfig.setUseCustomStorage(false);
        backupConfig.setFromBackupStrategy(true);
        backupConfig.setBackupStorageType(storageBaseInfo.getBackupStorageType());
        backupConfig.setStorageUrl(storageBaseInfo.getStorageUrl());
        ObjectStorageAccessKey accessKey = storageBaseInfo.getObjectStorageAccessKey();
        if (accessKey != null) {
            backupConfig.setOssSecretModel(ObjectStorageSecretModel.builder()
                    .accessKeySecret(accessKey.getAccessKeySecret())
                    .accessKeyId(accessKey.getAccessKeyId())
                    .endpoint(accessKey.getEndpoint())
                    .appId(accessKey.getAppId())
                    .region(accessKey.getRegion())
                    .build());
        }
        List<BackupAdvancedConfigModel> advancedConfigList =
                JsonUtils.fromJsonList(JsonUtils.toJsonString(storageBaseInfo.getAdvancedConfigList()),
                        BackupAdvancedConfigModel.class);
        backupConfig.setAdvancedConfigList(advancedConfigList);
        log.info("Build remote tenant backup config success, storageType={}, storageUrl={}",
                backupConfig.getBackupStorageType(), backupConfig.getStorageUrl());
        return backupConfig;
    }

    /**
     * Returns the data storage when the log mode is null or SAME_AS_DATA. Otherwise the mode must
     * be INDEPENDENT, and the log storage must exist, be of FILE or S3 type and pass its own
     * validate(). Each failed check raises BACKUP_COMMON_REQUEST_PARAMETER_INVALID naming the
     * offending field.
     */
    private ObBackupStorageBaseInfo resolveEffectiveLogStorage(ObBackupServiceStorageConfig storageConfig) {
        if (storageConfig.getLogStorageMode() == null
                || storageConfig.getLogStorageMode() == LogStorageMode.SAME_AS_DATA) {
            return storageConfig.getObBackupStorageBaseInfo();
        }
        ExceptionUtils.require(storageConfig.getLogStorageMode() == LogStorageMode.INDEPENDENT,
                ErrorCodes.BACKUP_COMMON_REQUEST_PARAMETER_INVALID, new Object[] {"logStorageMode"});
        ObBackupStorageBaseInfo logStorage = storageConfig.getLogBackupStorageBaseInfo();
        ExceptionUtils.require(logStorage != null,
                ErrorCodes.BACKUP_COMMON_REQUEST_PARAMETER_INVALID,
                new Object[] {"logBackupStorageBaseInfo"});
        ExceptionUtils.require(
                logStorage.getBackupStorageType() == BackupStorageType.BACKUP_STORAGE_FILE
                        || logStorage.getBackupStorageType() == BackupStorageType.BACKUP_STORAGE_S3,
                ErrorCodes.BACKUP_COMMON_REQUEST_PARAMETER_INVALID,
                new Object[] {"logBackupStorageBaseInfo.backupStorageType"});
        // Any runtime failure from validate() is rethrown as UnexpectedException with the same
        // error code, keeping the original exception as the cause.
        try {
            logStorage.validate();
        } catch (RuntimeException e) {
            throw new UnexpectedException(e, ErrorCodes.BACKUP_COMMON_REQUEST_PARAMETER_INVALID,
                    new Object[] {"logBackupStorageBaseInfo"});
        }
        // The key is decrypted only after validation has passed. It is written back into the
        // storage config object in place, as the data key is in getRemoteTenantStorageConfig.
        ObjectStorageAccessKey accessKey = logStorage.getObjectStorageAccessKey();
        if (accessKey != null) {
            logStorage.setObjectStorageAccessKey(BackupCryptoUtils.decrypt(accessKey));
        }
        return logStorage;
    }

    /**
     * Looks in the metadb entity first and falls back to the remote strategy; getLogBackupConfig
     * checks the same two sources in the opposite order. Either way the returned config is marked
     * custom and holds a complete log URL, or null is returned when neither source has anything.
     */
    @Override
    public BackupConfig getRemoteTenantLogBackupConfig(McObTenant tenant) {
        ObBackupOperationManager obBackupOperationManager =
                OcpMultiClusterOperationManagers.getObBackupOperationManager(tenant.getOcpClusterId());
        ObTenantLogBackupStorageEntity storageEntity =
                obBackupOperationManager.getLogBackupInfo(tenant.getTenantId());
        BackupConfig config = new BackupConfig();
        if (storageEntity != null) {
            // custom log backup url
            config.setUseCustomStorage(true);
            config.setLogBackupUrl(storageEntity.getLogBackupStorageUrl());
            config.setBackupStorageType(storageEntity.getStorageType());
            // Only non-file storage carries a secret; for file storage the secret model stays
            // unset.
            if (storageEntity.getStorageType().notFile()) {
                config.setOssSecretModel(
                        ObjectStorageSecretModel.fromObjectStorageSecretDto(storageEntity.getObjectStorageSecretDto()));
            }
            config.setAdvancedConfigList(
                    BackupAdvancedConfigModel.fromBackupAdvancedConfigDtos(storageEntity.getAdvancedConfigList()));
        } else {
            // The strategy config has only a storage URL, so the log URL is derived here from its
            // sanitized storage URL, the tenant and the primary cluster's OB cluster id.
            config = getRemoteTenantLogBackupConfigFromStrategy(tenant);
            if (config == null) {
                return null;
            }
            McObClusterOperationManager mcObClusterOperationManager =
                    OcpMultiClusterOperationManagers.getLeaderMcObClusterOperationManager();
            McObCluster mcObCluster =
                    mcObClusterOperationManager.getPrimaryMcObClusterByName(tenant.getClusterName());
            config.setLogBackupUrl(BackupUtils.formatLogBackupUrl(
                    config.getSanitizedStorageUrl(), tenant, mcObCluster.getObClusterId()));
            // Marked custom so that saveLogBackupStorageInfo and the recoverable lookup take the
            // derived URL as given.
            config.setUseCustomStorage(true);
        }
        return config;
    }

    private BackupConfig getRemoteTenantLogBackupConfigFromStrategy(McObTenant tenant) {
        ObBackupServiceStorageConfig storageConfig = getRemoteTenantStorageConfig(tenant);
        return storageConfig == null ? null
                : buildBackupConfig(resolveEffectiveLogStorage(storageConfig));
    }

    /**
     * Stores the tenant's log backup storage as a metadb entity through the manager of the given
     * OCP cluster. A custom config supplies its log URL directly; otherwise the URL is derived
     * from the sanitized storage URL, the tenant and the primary cluster's OB cluster id. For
     * non-file types the config must carry a secret model, since its fields are read without a
     * null check.
     */
    @Override
    public void saveLogBackupStorageInfo(Long ocpClusterId, Long tenantId, BackupConfig config) {
        ObBackupOperationManager backupOperationManager =
                OcpMultiClusterOperationManagers.getObBackupOperationManager(ocpClusterId);
        McObTenantOperationManager mcObTenantOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObTenantOperationManager();
        McObClusterOperationManager mcObClusterOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObClusterOperationManager();
        // The tenant comes from the leader tenant manager, and its cluster name selects the
        // primary cluster whose OB cluster id goes into a derived URL.
        McObTenant tenant = mcObTenantOperationManager.getMcObTenant(ocpClusterId, tenantId);
        McObCluster cluster =
                mcObClusterOperationManager.getPrimaryMcObClusterByName(tenant.getClusterName());
        log.info("Save log backup storage info of tenant {} to ocp cluster {}", tenant.getTenantName(),
                ocpClusterId);
        String logBackupUrl;
        if (config.isUseCustomStorage()) {
            logBackupUrl = config.getLogBackupUrl();
        } else {
            logBackupUrl = BackupUtils.formatLogBackupUrl(config.getSanitizedStorageUrl(), tenant,
                    cluster.getObClusterId());
        }
        ObTenantLogBackupStorageEntity entity = new ObTenantLogBackupStorageEntity();
        entity.setTenantId(tenantId);
        entity.setLogBackupStorageUrl(logBackupUrl);
        entity.setStorageType(config.getBackupStorageType());
        if (config.getBackupStorageType().notFile()) {
            ObjectStorageSecretModel objectStorageSecretModel = config.getOssSecretModel();
            ObjectStorageSecretDto objectStorageSecretDto = new ObjectStorageSecretDto();
            objectStorageSecretDto.setAccessKeyId(objectStorageSecretModel.getAccessKeyId());
            objectStorageSecretDto.setEndpoint(objectStorageSecretModel.getEndpoint());
            objectStorageSecretDto.setAccessKeySecret(objectStorageSecretModel.getAccessKeySecret());
            objectStorageSecretDto.setAppId(objectStorageSecretModel.getAppId());
            objectStorageSecretDto.setRegion(objectStorageSecretModel.getRegion());
            entity.setObjectStorageSecretDto(objectStorageSecretDto);
        }
        // Uses the same JSON round trip as buildBackupConfig, here into BackupAdvancedConfigDto
        // for storage.
        List<BackupAdvancedConfigDto> advancedConfigList =
                JsonUtils.fromJsonList(JsonUtils.toJsonString(config.getAdvancedConfigList()),
                        BackupAdvancedConfigDto.class);
        entity.setAdvancedConfigList(advancedConfigList);
        backupOperationManager.saveLogBackupStorageInfo(entity);
        log.info("Success to save tenant {} log backup storage {} to metadb", tenant.getTenantName(),
                logBackupUrl);
    }

    /**
     * Requires a data backup URL, then reads the tenant's format info from that path using connect
     * info built with the cluster's host ids.
     */
    @Override
    public TenantBackupFormatInfo getTenantInfoFromBackup(Long clusterId, McObTenant tenant,
            BackupConfig backupConfig) {
        ExceptionUtils.require(StringUtils.isNotEmpty(backupConfig.getDataBackupUrl()),
                ErrorCodes.COMMON_ILLEGAL_ARGUMENT, new Object[] {"dataBackupUrl"});
        Path dataBackPath = Paths.get(backupConfig.getDataBackupUrl());

        List<Long> hostIdList = clusterDaoManager.nullSafeGetCluster(clusterId).getServers().stream()
                .map(ObServerEntity::getHostId).collect(Collectors.toList());
        RemoteBackupStorageConnectInfo connectInfo = getConnectInfo(tenant, backupConfig, hostIdList);
        return backupInfoService.getTenantInfoFromCustomDataPath(dataBackPath, connectInfo);
    }

    /**
     * Prefers the remote strategy's effective log storage and formats its log URL with a tenant
     * entity built from the primary cluster. Only when there is no strategy config does it read
     * the metadb entity, and it returns empty when that entity is missing too.
     */
    @Override
    public Optional<BackupConfig> getLogBackupConfig(Long ocpClusterId, Long tenantId) {
        McObTenantOperationManager mcObTenantOperationManager =
                OcpMultiClusterOperationManagers.tryGetMcObTenantOperationManager();
        McObTenant mcObTenant = mcObTenantOperationManager.getMcObTenant(ocpClusterId, tenantId);
        BackupConfig config = getRemoteTenantLogBackupConfigFromStrategy(mcObTenant);
        if (config != null) {
            config.setLogBackupUrl(BackupUtils.formatLogBackupUrl(config.getSanitizedStorageUrl(),
                    mockTenantEntityForLogBackUrl(mcObTenant)));
            config.setUseCustomStorage(true);
        } else {
            ObBackupOperationManager obBackupOperationManager =
                    OcpMultiClusterOperationManagers.getObBackupOperationManager(ocpClusterId);
            ObTenantLogBackupStorageEntity storageEntity =
                    obBackupOperationManager.getLogBackupInfo(tenantId);
            if (storageEntity == null) {
                return Optional.empty();
            }
            config = new BackupConfig();
            config.setUseCustomStorage(true);
            config.setLogBackupUrl(storageEntity.getLogBackupStorageUrl());
            config.setBackupStorageType(storageEntity.getStorageType());
            if (storageEntity.getStorageType().notFile()) {
                config.setOssSecretModel(ObjectStorageSecretModel
                        .fromObjectStorageSecretDto(storageEntity.getObjectStorageSecretDto()));
            }
            // Advanced configs are converted only when the entity has them; otherwise the new
            // config keeps its default list.
            if (storageEntity.getAdvancedConfigList() != null) {
                config.setAdvancedConfigList(BackupAdvancedConfigModel
                        .fromBackupAdvancedConfigDtos(storageEntity.getAdvancedConfigList()));
            }
        }
        return Optional.of(config);
    }

    /**
     * Unlike the tenant-based methods, connect info here is built from the cluster record's name.
     * The check is made on the raw data URL, while the path handed to getTdeBackupKeyPath comes
     * from the sanitized one.
     */
    public Optional<String> getTenantTdeBackupKeyPath(Long clusterId, BackupConfig backupConfig) {
        ExceptionUtils.require(StringUtils.isNotEmpty(backupConfig.getDataBackupUrl()),
                ErrorCodes.COMMON_ILLEGAL_ARGUMENT, new Object[] {"dataBackupUrl"});
        ObClusterEntity cluster = clusterDaoManager.nullSafeGetCluster(clusterId);
        List<Long> hostIds = cluster.getServers().stream().map(ObServerEntity::getHostId)
                .collect(Collectors.toList());
        RemoteBackupStorageConnectInfo connectInfo =
                getConnectInfo(cluster.getName(), backupConfig, hostIds);
        return backupInfoService
                .getTdeBackupKeyPath(Paths.get(backupConfig.getSanitizedDataBackupUrl()), connectInfo);
    }

    /**
     * Asks the live cluster itself, through a tenant operator, for the log backup storage of the
     * tenant's OB tenant id. A null answer gives empty; anything else is converted by BackupUtils.
     */
    @Override
    public Optional<BackupConfig> parseInnerLogBackupConfig(McObTenant tenant) {
        TenantOperator tenantOperator =
                mcObClusterOperatorFactory.createObOperator(tenant.getClusterName()).tenant();
        BackupStorageInfo storageInfo =
                tenantOperator.getLogBackupStorageInfo(tenant.getObTenantId());
        return storageInfo == null ? Optional.empty()
                : Optional.of(BackupUtils.buildBackupConfig(storageInfo));
    }

    /**
     * Builds an ObTenantEntity for the two-argument formatLogBackupUrl. Only the OB cluster id,
     * the cluster name and the OB tenant id are set, taken from the primary cluster found by the
     * tenant's cluster name; every other field keeps its default.
     */
    private ObTenantEntity mockTenantEntityForLogBackUrl(McObTenant mcObTenant) {
        McObClusterOperationManager mcObClusterOperationManager =
                OcpMultiClusterOperationManagers.tryGetMcObClusterOperationManager();
        McObCluster mcObCluster =
                mcObClusterOperationManager.getPrimaryMcObClusterByName(mcObTenant.getClusterName());
        ObClusterEntity mockObClusterEntity = new ObClusterEntity();
        mockObClusterEntity.setObClusterId(mcObCluster.getObClusterId());
        mockObClusterEntity.setName(mcObCluster.getObClusterName());

        ObTenantEntity mockObTenantEntity = new ObTenantEntity();
        mockObTenantEntity.setObCluster(mockObClusterEntity);
        mockObTenantEntity.setObTenantId(mcObTenant.getObTenantId());
        return mockObTenantEntity;
    }

    private RemoteBackupStorageConnectInfo getConnectInfo(McObTenant tenant,
            BackupConfig backupConfig,
            List<Long> hostIdList) {
        return getConnectInfo(tenant.getClusterName(), backupConfig, hostIdList);
    }

    /**
     * Turns a BackupConfig into physical connect info. The access key follows the storage type:
     * OSS gets endpoint, id and secret, COS adds the app id, S3 adds the region, and any other
     * type, such as FILE, gets no key. For the three object storage types the secret model must be
     * present.
     */
    private RemoteBackupStorageConnectInfo getConnectInfo(String clusterName,
            BackupConfig backupConfig,
            List<Long> hostIdList) {
        ObBackupStorageBaseInfo baseInfo = new ObBackupStorageBaseInfo();
        baseInfo.setBackupStorageType(backupConfig.getBackupStorageType());
        baseInfo.setAdvancedConfigList(
                JsonUtils.fromJsonList(JsonUtils.toJsonString(backupConfig.getAdvancedConfigList()),
                        BackupAdvancedConfigInfo.class));
        if (BackupStorageType.BACKUP_STORAGE_OSS.equals(backupConfig.getBackupStorageType())) {
            ObjectStorageSecretModel objectStorageSecretModel = backupConfig.getOssSecretModel();
            baseInfo.setOssAccessKey(OssAccessKey.builder()
                    .endpoint(objectStorageSecretModel.getEndpoint())
                    .accessKeyId(objectStorageSecretModel.getAccessKeyId())
                    .accessKeySecret(objectStorageSecretModel.getAccessKeySecret())
                    .build());
        } else if (BackupStorageType.BACKUP_STORAGE_COS.equals(backupConfig.getBackupStorageType())) {
            ObjectStorageSecretModel objectStorageSecretModel = backupConfig.getOssSecretModel();
            baseInfo.setCosAccessKey(CosAccessKey.builder()
                    .endpoint(objectStorageSecretModel.getEndpoint())
                    .accessKeyId(objectStorageSecretModel.getAccessKeyId())
                    .accessKeySecret(objectStorageSecretModel.getAccessKeySecret())
                    .appId(objectStorageSecretModel.getAppId())
                    .build());
        } else if (BackupStorageType.BACKUP_STORAGE_S3.equals(backupConfig.getBackupStorageType())) {
            ObjectStorageSecretModel objectStorageSecretModel = backupConfig.getOssSecretModel();
            baseInfo.setS3AccessKey(S3AccessKey.builder()
                    .endpoint(objectStorageSecretModel.getEndpoint())
                    .accessKeyId(objectStorageSecretModel.getAccessKeyId())
                    .accessKeySecret(objectStorageSecretModel.getAccessKeySecret())
                    .region(objectStorageSecretModel.getRegion())
                    .build());
        }

        // The OB version of the primary cluster with this name is passed along with the storage
        // info and the host ids.
        McObClusterOperationManager obClusterOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObClusterOperationManager();
        McObCluster mcObCluster =
                obClusterOperationManager.getPrimaryMcObClusterByName(clusterName);
        return RemoteBackupStorageConnectInfo.physical(baseInfo, hostIdList,
                mcObCluster.getObVersion());
    }

    /**
     * Picks the last RECOVERABLE section in list order. For sections typed RECOVERABLE, then
     * another type, then RECOVERABLE, the third one is returned. The result is empty when the
     * backup info or its aggregation is null, or when no item is RECOVERABLE.
     */
    private Optional<ObRecoverableSectionItem> getMaxRecoverableTime(ObTenantBackupInfo backupInfo) {
        if (backupInfo == null) {
            return Optional.empty();
        }
        ObRecoverableInfoAggregation recoverableInfo = backupInfo.getObRecoverableInfoAggregation();
        if (recoverableInfo == null) {
            return Optional.empty();
        }
        LatestSevenDaysAggregation daysInfo = recoverableInfo.getLatestSevenDaysAggregation();
        List<ObRecoverableSectionItem> sectionItems = daysInfo.getObRecoverableSectionItems();
        List<ObRecoverableSectionItem> recoverableSectionItems = sectionItems.stream()
                .filter(r -> r.getObRecoverableSectionItemType().equals(ObRecoverableSectionItemType.RECOVERABLE))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(recoverableSectionItems)) {
            return Optional.empty();
        }
        return Optional
                .ofNullable(recoverableSectionItems.get(recoverableSectionItems.size() - 1));
    }
}
