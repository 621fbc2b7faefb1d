/*
 * Loads a backup directory's backup.properties from file storage and answers three questions from
 * it: the recoverable end time, the key path of an encrypted tenant, and the tenant's identity.
 * Every public method goes through read, so each fails with BACKUP_PARSER_INFO_ERROR when the
 * storage is not file storage, the file is unreadable or loading it fails.
 */
package com.veldevel.ocp.backup;

import com.veldevel.backup.core.data.model.TenantBackupFormatInfo;
import com.veldevel.ocp.backup.enums.ObRecoverableSectionItemType;
import com.veldevel.ocp.backup.model.LatestSevenDaysAggregation;
import com.veldevel.ocp.backup.model.ObRecoverableInfoAggregation;
import com.veldevel.ocp.backup.model.ObRecoverableSectionItem;
import com.veldevel.ocp.backup.model.QueryTimeScope;
import com.veldevel.ocp.backup.model.RemoteBackupStorageConnectInfo;
import com.veldevel.ocp.backup.model.dto.response.ObTenantBackupInfo;
import com.veldevel.ocp.common.time.TimeUtils;
import com.veldevel.ocp.core.exception.UnexpectedException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.obops.util.BackupUtils;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import org.springframework.stereotype.Service;

/**
 * Reads the backups OB clusters write: in each backup directory the file backup.properties, with the tenant
 * (cluster_name, ob_cluster_id, ob_tenant_id) and the archived range (start_scn, checkpoint_scn, in ns). Only file
 * storage can be read from here.
 */
@Service
public class BackupInfoService {
    private static final String BACKUP_FILE = "backup.properties";

    // one recoverable section, up to the archive's checkpoint
    public ObTenantBackupInfo parseObTenantBackupInfoAfterV4(Path dataBackupPath, Path logBackupPath,
            QueryTimeScope queryTimeScope, RemoteBackupStorageConnectInfo dataConnectInfo,
            RemoteBackupStorageConnectInfo logConnectInfo) {
        // Read only to fail early when the data backup's file is missing or unreadable; its
        // content is not used.
        read(dataBackupPath, dataConnectInfo);
        // checkpoint_scn is in nanoseconds; a missing key makes parseLong throw
        // NumberFormatException.
        long checkpointScn = Long.parseLong(read(logBackupPath, logConnectInfo).getProperty("checkpoint_scn"));
        ObRecoverableSectionItem.TimeInterval interval = new ObRecoverableSectionItem.TimeInterval();
        // Nanoseconds to microseconds: 1700000000123456789 becomes 1700000000123456, then a time
        // in the JVM's default zone; the interval carries only this end.
        interval.setEndTime(TimeUtils.ofEpochMicro(checkpointScn / 1000));
        ObRecoverableSectionItem section = new ObRecoverableSectionItem();
        section.setObRecoverableSectionItemType(ObRecoverableSectionItemType.RECOVERABLE);
        section.setRealRecoverableTimeInterval(interval);
        LatestSevenDaysAggregation days = new LatestSevenDaysAggregation();
        // The result nests one RECOVERABLE section three levels down, in an immutable one-item
        // list.
        days.setObRecoverableSectionItems(List.of(section));
        ObRecoverableInfoAggregation aggregation = new ObRecoverableInfoAggregation();
        aggregation.setLatestSevenDaysAggregation(days);
        ObTenantBackupInfo info = new ObTenantBackupInfo();
        info.setObRecoverableInfoAggregation(aggregation);
        return info;
    }

    // empty when the backup holds no key of an encrypted tenant
    public Optional<String> getTdeBackupKeyPath(Path dataBackupPath, RemoteBackupStorageConnectInfo connectInfo) {
        return Optional.ofNullable(read(dataBackupPath, connectInfo).getProperty("tde_key_path"));
    }

    public TenantBackupFormatInfo getTenantInfoFromCustomDataPath(Path dataBackupPath,
            RemoteBackupStorageConnectInfo connectInfo) {
        Properties backup = read(dataBackupPath, connectInfo);
        TenantBackupFormatInfo info = new TenantBackupFormatInfo();
        info.setClusterName(backup.getProperty("cluster_name"));
        // Long.valueOf throws NumberFormatException when either id key is absent or not a number.
        info.setObClusterId(Long.valueOf(backup.getProperty("ob_cluster_id")));
        info.setObTenantId(Long.valueOf(backup.getProperty("ob_tenant_id")));
        return info;
    }

    private Properties read(Path backupPath, RemoteBackupStorageConnectInfo connectInfo) {
        // The properties file sits directly inside the directory BackupUtils.fileStoragePath
        // derives from backupPath.
        Path file = BackupUtils.fileStoragePath(backupPath.toString()).resolve(BACKUP_FILE);
        // The storage type is checked first, so non-file storage fails without touching the local
        // file system.
        if (connectInfo.getStorageBaseInfo().getBackupStorageType().notFile() || !Files.isReadable(file)) {
            throw new UnexpectedException(ErrorCodes.BACKUP_PARSER_INFO_ERROR);
        }
        Properties properties = new Properties();
        // The reader decodes UTF-8 and is closed even when loading fails; an IOException keeps the
        // same error code with its cause.
        try (Reader reader = Files.newBufferedReader(file)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new UnexpectedException(e, ErrorCodes.BACKUP_PARSER_INFO_ERROR, new Object[0]);
        }
        return properties;
    }
}
