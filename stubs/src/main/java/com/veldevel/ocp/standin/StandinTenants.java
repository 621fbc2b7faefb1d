// Stand-in for OceanBase's resource pools, standby tenant creation and restore, log archive and user replay.
package com.veldevel.ocp.standin;

import static com.veldevel.ocp.standin.ObStandin.jdbc;

import com.veldevel.ocp.obsdk.accessor.standby.model.ChangeLogRestoreSourceInput;
import com.veldevel.ocp.obsdk.exception.OceanBaseException;
import com.veldevel.ocp.obsdk.operator.resource.model.ObUnitConfig;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * A running log backup (ob_log_backup DOING) archives into its dest, a file:// directory, the file
 * backup.properties: the tenant (cluster_name, ob_cluster_id, ob_tenant_id, tenant_name) and the archived range
 * (start_scn, checkpoint_scn, in ns), whenever the log backup is looked at or restored from. A restore reads it back;
 * a standby's users are its source's, replayed.
 */
public final class StandinTenants {
    private static final String BACKUP_FILE = "backup.properties";
    private static final Pattern SERVICE = Pattern.compile(
        "SERVICE=([^:;\\s]+):(\\d+)\\S* USER=[^@\\s]+@(\\S+)");

    private StandinTenants() {
    }

    // as ALTER SYSTEM SET LOG_RESTORE_SOURCE takes it
    static String logRestoreSource(ChangeLogRestoreSourceInput input) {
        return input.getLogBackupStorage() != null ? "LOCATION=" + input.getLogBackupStorage()
            : "SERVICE=" + input.getAccessPoints().stream().map(p -> p.getIp() + ":" + p.getPort())
                .collect(Collectors.joining(";")) + " USER=" + input.getUsername() + "@"
                + input.getPrimaryTenantName() + " PASSWORD=" + input.getPassword();
    }

    // unitCount units in each zone, on its first servers
    static void createResourcePool(long clusterId, String name, ObUnitConfig config, int unitCount, List<String> zones) {
        long poolId = jdbc().queryForObject("SELECT IFNULL(MAX(pool_id), 1000) + 1 FROM ob_resource_pool"
            + " WHERE cluster_id = ?", Long.class, clusterId);
        jdbc().update("INSERT INTO ob_resource_pool (cluster_id, pool_id, name, unit_count, zone_list, max_cpu, min_cpu,"
            + " memory_size, data_disk_size) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", clusterId, poolId, name, unitCount,
            String.join(";", zones), config.getMaxCpu(), config.getMinCpu(), config.getMemorySize(),
            config.getDataDiskSize());
        for (String zone : zones) {
            List<Map<String, Object>> servers = jdbc().queryForList("SELECT svr_ip, svr_port FROM ob_server"
                + " WHERE cluster_id = ? AND zone = ? ORDER BY svr_ip LIMIT ?", clusterId, zone, unitCount);
            check(servers.size() == unitCount, "zone " + zone + " has fewer than " + unitCount + " servers");
            for (Map<String, Object> server : servers) {
                jdbc().update("INSERT INTO ob_unit (cluster_id, unit_id, pool_id, svr_ip, svr_port) SELECT ?,"
                    + " IFNULL(MAX(unit_id), 0) + 1, ?, ?, ? FROM ob_unit WHERE cluster_id = ?", clusterId, poolId,
                    server.get("svr_ip"), server.get("svr_port"), clusterId);
            }
        }
    }

    // CREATE STANDBY TENANT: the source must accept the login it names
    static void createStandbyTenant(long clusterId, String name, String pool, ChangeLogRestoreSourceInput input) {
        String source = logRestoreSource(input);
        long[] primary = serviceTenant(source);
        check(primary != null && jdbc().queryForObject("SELECT COUNT(*) FROM ob_user WHERE cluster_id = ?"
            + " AND tenant_id = ? AND username = ? AND password = ?", Integer.class, primary[0], primary[1],
            input.getUsername(), input.getPassword()) == 1, "log restore source not reachable: " + name);
        long syncScn = jdbc().queryForObject("SELECT sync_scn FROM ob_tenant WHERE cluster_id = ? AND tenant_id = ?",
            Long.class, primary[0], primary[1]);
        newStandby(clusterId, name, pool, source, syncScn, 0, primary);
    }

    // ALTER SYSTEM RESTORE: the tenant of the data backup, restored until the end of the archive, which it then reads
    static void restoreStandbyTenant(long clusterId, String name, String pool, String dataUri, String logUri) {
        archive("b.dest = ?", logUri);
        Properties data = read(dataUri);
        long checkpoint = Long.parseLong(read(logUri).getProperty("checkpoint_scn"));
        List<Long> sourceCluster = jdbc().queryForList("SELECT id FROM ob_cluster WHERE name = ? AND ob_cluster_id = ?",
            Long.class, data.getProperty("cluster_name"), Long.valueOf(data.getProperty("ob_cluster_id")));
        check(!sourceCluster.isEmpty(), "backup of an unknown cluster: " + dataUri);
        newStandby(clusterId, name, pool, "LOCATION=" + logUri, checkpoint, checkpoint,
            new long[] {sourceCluster.get(0), Long.parseLong(data.getProperty("ob_tenant_id"))});
    }

    private static void newStandby(long clusterId, String name, String pool, String source, long syncScn,
        long recoveryUntilScn, long[] primary) {
        long tenantId = jdbc().queryForObject("SELECT GREATEST(MAX(tenant_id) + 2, 1002) FROM ob_tenant"
            + " WHERE cluster_id = ?", Long.class, clusterId);
        check(jdbc().update("UPDATE ob_resource_pool SET tenant_id = ? WHERE cluster_id = ? AND name = ?"
            + " AND tenant_id IS NULL", tenantId, clusterId, pool) == 1, "resource pool not free: " + pool);
        jdbc().update("INSERT INTO ob_tenant (cluster_id, tenant_id, name, role, log_restore_source, sync_scn,"
            + " recovery_until_scn) VALUES (?, ?, ?, 'STANDBY', ?, ?, ?)", clusterId, tenantId, name, source, syncScn,
            recoveryUntilScn);
        replayUsers(primary[0], primary[1]);
    }

    // a user DDL on a tenant reaches the standbys restoring its logs, and theirs
    static void replayUsers(long clusterId, long tenantId) {
        List<String> dests = jdbc().queryForList("SELECT CONCAT('LOCATION=', dest) FROM ob_log_backup"
            + " WHERE cluster_id = ? AND tenant_id = ?", String.class, clusterId, tenantId);
        for (Map<String, Object> standby : jdbc().queryForList("SELECT cluster_id, tenant_id, log_restore_source"
            + " FROM ob_tenant WHERE role = 'STANDBY' AND log_restore_source IS NOT NULL")) {
            String source = (String) standby.get("log_restore_source");
            long[] primary = serviceTenant(source);
            if (dests.contains(source) || primary != null && primary[0] == clusterId && primary[1] == tenantId) {
                long standbyCluster = (Long) standby.get("cluster_id");
                long standbyTenant = (Long) standby.get("tenant_id");
                jdbc().update("INSERT INTO ob_user (cluster_id, tenant_id, username, password) SELECT ?, ?, username,"
                    + " password FROM ob_user WHERE cluster_id = ? AND tenant_id = ? ON DUPLICATE KEY UPDATE"
                    + " password = VALUES(password)", standbyCluster, standbyTenant, clusterId, tenantId);
                replayUsers(standbyCluster, standbyTenant);
            }
        }
    }

    // {cluster, tenant} a SERVICE source names, null for another source
    private static long[] serviceTenant(String source) {
        Matcher service = SERVICE.matcher(source);
        return !service.find() ? null : jdbc().query("SELECT t.cluster_id, t.tenant_id FROM ob_server s JOIN ob_tenant t"
            + " ON t.cluster_id = s.cluster_id WHERE s.svr_ip = ? AND s.sql_port = ? AND t.name = ?",
            (rs, i) -> new long[] {rs.getLong(1), rs.getLong(2)}, service.group(1), Integer.valueOf(service.group(2)),
            service.group(3)).stream().findFirst().orElse(null);
    }

    // the archiver of a tenant's running log backup has archived up to now; a test may run it too
    public static void runLogBackup(long clusterId, long tenantId) {
        archive("b.cluster_id = ? AND b.tenant_id = ?", clusterId, tenantId);
    }

    // each running log backup with a file:// dest that matches
    private static void archive(String condition, Object... args) {
        Object[] scnAndArgs = new Object[args.length + 1];
        scnAndArgs[0] = System.currentTimeMillis() * 1_000_000;
        System.arraycopy(args, 0, scnAndArgs, 1, args.length);
        jdbc().update("UPDATE ob_log_backup b SET checkpoint_scn = ? WHERE status = 'DOING' AND " + condition,
            scnAndArgs);
        for (Map<String, Object> backup : jdbc().queryForList("SELECT b.dest, b.checkpoint_scn, b.tenant_id,"
            + " t.name, c.name AS cluster_name, c.ob_cluster_id FROM ob_log_backup b JOIN ob_tenant t ON t.cluster_id"
            + " = b.cluster_id AND t.tenant_id = b.tenant_id JOIN ob_cluster c ON c.id = b.cluster_id"
            + " WHERE b.status = 'DOING' AND b.dest LIKE 'file://%' AND " + condition, args)) {
            Path dir = path((String) backup.get("dest"));
            Properties archive = Files.exists(dir.resolve(BACKUP_FILE)) ? read((String) backup.get("dest"))
                : new Properties();
            archive.setProperty("cluster_name", (String) backup.get("cluster_name"));
            archive.setProperty("ob_cluster_id", backup.get("ob_cluster_id").toString());
            archive.setProperty("ob_tenant_id", backup.get("tenant_id").toString());
            archive.setProperty("tenant_name", (String) backup.get("name"));
            archive.putIfAbsent("start_scn", backup.get("checkpoint_scn").toString());
            archive.setProperty("checkpoint_scn", backup.get("checkpoint_scn").toString());
            try {
                Files.createDirectories(dir);
                try (Writer writer = Files.newBufferedWriter(dir.resolve(BACKUP_FILE))) {
                    archive.store(writer, null);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    // OB can't read a backup that isn't there
    private static Properties read(String uri) {
        Path file = path(uri).resolve(BACKUP_FILE);
        check(Files.isReadable(file), "no backup at " + uri);
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return properties;
    }

    private static Path path(String uri) {
        return Paths.get(uri.replaceFirst("^file://", ""));
    }

    private static void check(boolean condition, String message) {
        if (!condition) {
            throw new OceanBaseException(message);
        }
    }
}
