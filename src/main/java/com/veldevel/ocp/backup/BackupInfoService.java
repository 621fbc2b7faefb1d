package com.veldevel.ocp.backup;

import com.veldevel.backup.core.data.model.TenantBackupFormatInfo;
import com.veldevel.ocp.backup.model.QueryTimeScope;
import com.veldevel.ocp.backup.model.RemoteBackupStorageConnectInfo;
import com.veldevel.ocp.backup.model.dto.response.ObTenantBackupInfo;

import java.nio.file.Path;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class BackupInfoService {

    public ObTenantBackupInfo parseObTenantBackupInfoAfterV4(Path dataBackupPath, Path logBackupPath,
            QueryTimeScope queryTimeScope, RemoteBackupStorageConnectInfo dataConnectInfo,
            RemoteBackupStorageConnectInfo logConnectInfo) {
        throw new UnsupportedOperationException("Standby tenant creation");
    }

    public Optional<String> getTdeBackupKeyPath(Path dataBackupPath, RemoteBackupStorageConnectInfo connectInfo) {
        throw new UnsupportedOperationException("Standby tenant creation");
    }

    public TenantBackupFormatInfo getTenantInfoFromCustomDataPath(Path dataBackupPath,
            RemoteBackupStorageConnectInfo connectInfo) {
        throw new UnsupportedOperationException("Standby tenant creation");
    }
}
