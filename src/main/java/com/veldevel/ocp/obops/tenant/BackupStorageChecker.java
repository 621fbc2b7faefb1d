/*
 * Checks that backup destinations are usable for a cluster and records each failure in a
 * TestBackupStorageConfigResult instead of throwing. getChecker returns a lambda that collects the
 * cluster's server IPs for the message. It strips any query string from the storage, data and log
 * URLs, drops empty and repeated ones, and tests each remaining URL against the local file system.
 */
package com.veldevel.ocp.obops.tenant;

import com.veldevel.backup.core.enums.BackupStorageType;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.i18n.I18nService;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObServerEntity;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.obops.cluster.ClusterDaoManager;
import com.veldevel.ocp.obops.tenant.model.BackupConfig;
import com.veldevel.ocp.obops.tenant.param.TestBackupStorageConfigResult;
import com.veldevel.ocp.obops.util.BackupUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public interface BackupStorageChecker {

    /**
     * Every destination of the config must be reachable from each server of the cluster: for file storage a
     * directory they can write (the servers of the clusters run on this machine); object storage can't be reached
     * from here.
     */
    static BackupStorageChecker getChecker(BackupStorageType backupStorageType) {
        return (clusterId, backupConfig, result) -> {
            // The IPs appear only in the error message arguments; nothing is checked on those
            // servers.
            List<String> ips = BeanUtils.getBean(ClusterDaoManager.class).nullSafeGetCluster(clusterId).getServers()
                    .stream().map(ObServerEntity::getIp).collect(Collectors.toList());
            // Stripping after ? happens before distinct, so URLs that differ only in their query
            // parameters are checked and reported once.
            Stream.of(backupConfig.getStorageUrl(), backupConfig.getDataBackupUrl(), backupConfig.getLogBackupUrl())
                    .filter(StringUtils::isNotEmpty).map(url -> StringUtils.substringBefore(url, "?")).distinct()
                    .forEach(url -> {
                        Path dir = BackupUtils.fileStoragePath(url);
                        // For non-file storage every URL is reported, whatever the path. For file
                        // storage a path that is missing, is not a directory or is not writable is
                        // reported.
                        if (backupStorageType.notFile() || !Files.isDirectory(dir) || !Files.isWritable(dir)) {
                            // The same array feeds both the localized message and the stored
                            // arguments, so the two always agree.
                            Object[] args = {ips, url};
                            result.addInvalidResult(ErrorCodes.OB_BACKUP_STORAGE_NOT_VISITABLE, BeanUtils.getBean(
                                    I18nService.class).i18n(ErrorCodes.OB_BACKUP_STORAGE_NOT_VISITABLE.getKey(), args),
                                    args);
                        }
                    });
        };
    }

    void checkStorageVisitable(Long clusterId, BackupConfig backupConfig, TestBackupStorageConfigResult result);
}
