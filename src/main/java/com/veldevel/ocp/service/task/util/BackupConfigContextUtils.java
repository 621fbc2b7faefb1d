/*
 * Stores a backup config in a task context as JSON under LOG_BACKUP_CONFIG_JSON, for later steps
 * to parse.
 */
package com.veldevel.ocp.service.task.util;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.executor.internal.util.JsonUtils;
import com.veldevel.ocp.obops.tenant.model.BackupConfig;

public class BackupConfigContextUtils {

    public static void putLogBackupConfig(Context context, BackupConfig config) {
        context.put(ContextKey.LOG_BACKUP_CONFIG_JSON, JsonUtils.unsafeToJsonString(config));
    }
}
