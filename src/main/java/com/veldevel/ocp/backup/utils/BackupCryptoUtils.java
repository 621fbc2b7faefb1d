package com.veldevel.ocp.backup.utils;

import com.veldevel.ocp.backup.model.dto.ObjectStorageAccessKey;

public final class BackupCryptoUtils {

    // backup strategies keep their access keys unencrypted in the metadb here: nothing to decrypt
    public static ObjectStorageAccessKey decrypt(ObjectStorageAccessKey accessKey) {
        // Returns the same instance, not a copy, so changes to either show through.
        return accessKey;
    }
}
