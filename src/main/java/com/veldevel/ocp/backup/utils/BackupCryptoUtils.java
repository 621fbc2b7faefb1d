package com.veldevel.ocp.backup.utils;

import com.veldevel.ocp.backup.model.dto.ObjectStorageAccessKey;

public final class BackupCryptoUtils {

    public static ObjectStorageAccessKey decrypt(ObjectStorageAccessKey accessKey) {
        throw new UnsupportedOperationException("Standby tenant creation");
    }
}
