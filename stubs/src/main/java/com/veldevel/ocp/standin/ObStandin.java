// Stand-in for the OceanBase clusters, OBProxies and host agents themselves: their state, kept in the ob_standin database.
package com.veldevel.ocp.standin;

import com.zaxxer.hikari.HikariDataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The database is set by the system properties (or environment variables) ocp.ob-standin.url
 * (OCP_OB_STANDIN_URL), ocp.ob-standin.username and ocp.ob-standin.password; every OCP cluster of
 * one machine sees the same OB clusters. The tables are created on first use.
 */
public final class ObStandin {

    // Rows a user or a test writes to describe OB clusters (see the README). ob_cluster.id is the
    // stand-in's own key of a cluster; log_restore_source is written as OB's ALTER SYSTEM SET
    // LOG_RESTORE_SOURCE takes it (SERVICE=ip:port USER=user@tenant PASSWORD=.. or LOCATION=..);
    // recovery_delay is in microseconds; recovery_until_scn 0 is unlimited (OB's maximum SCN); sync_status is
    // the log restore status a standby reports ('RESTORE SUSPEND' while its log transport is suspended);
    // tenant_id 0 in ob_parameter is a cluster parameter.
    private static final String SCHEMA = """
        CREATE TABLE IF NOT EXISTS ob_cluster (
            id BIGINT NOT NULL PRIMARY KEY,
            name VARCHAR(128) NOT NULL,
            ob_cluster_id BIGINT NOT NULL,
            role VARCHAR(16) NOT NULL DEFAULT 'PRIMARY',
            status VARCHAR(32) NOT NULL DEFAULT 'VALID',
            primary_id BIGINT,
            protection_mode VARCHAR(32) NOT NULL DEFAULT 'MAXIMUM_PERFORMANCE',
            switchover_status VARCHAR(32),
            switchover_info VARCHAR(256),
            edition VARCHAR(64) NOT NULL DEFAULT 'Enterprise Edition',
            UNIQUE KEY uk_ob_cluster (name, ob_cluster_id)
        );
        CREATE TABLE IF NOT EXISTS ob_server (
            cluster_id BIGINT NOT NULL,
            svr_ip VARCHAR(64) NOT NULL,
            svr_port INT NOT NULL DEFAULT 2882,
            sql_port INT NOT NULL DEFAULT 2881,
            zone VARCHAR(128) NOT NULL,
            status VARCHAR(32) NOT NULL DEFAULT 'ACTIVE',
            version VARCHAR(64) NOT NULL,
            PRIMARY KEY (svr_ip, svr_port),
            UNIQUE KEY uk_ob_server_sql (svr_ip, sql_port)
        );
        CREATE TABLE IF NOT EXISTS ob_tenant (
            cluster_id BIGINT NOT NULL,
            tenant_id BIGINT NOT NULL,
            name VARCHAR(128) NOT NULL,
            mode VARCHAR(16) NOT NULL DEFAULT 'MYSQL',
            type VARCHAR(16) NOT NULL DEFAULT 'USER',
            role VARCHAR(16) NOT NULL DEFAULT 'PRIMARY',
            status VARCHAR(32) NOT NULL DEFAULT 'NORMAL',
            switchover_status VARCHAR(32) NOT NULL DEFAULT 'NORMAL',
            protection_mode VARCHAR(32) NOT NULL DEFAULT 'MAXIMUM_PERFORMANCE',
            protection_level VARCHAR(32) NOT NULL DEFAULT 'MAXIMUM_PERFORMANCE',
            sync_scn BIGINT NOT NULL DEFAULT 0,
            recovery_until_scn BIGINT NOT NULL DEFAULT 0,
            log_restore_source VARCHAR(1024),
            recovery_delay BIGINT,
            sync_status VARCHAR(64) NOT NULL DEFAULT 'NORMAL',
            service_name VARCHAR(128),
            PRIMARY KEY (cluster_id, tenant_id),
            UNIQUE KEY uk_ob_tenant_name (cluster_id, name)
        );
        CREATE TABLE IF NOT EXISTS ob_resource_pool (
            cluster_id BIGINT NOT NULL,
            pool_id BIGINT NOT NULL,
            name VARCHAR(128) NOT NULL,
            tenant_id BIGINT,
            unit_count INT NOT NULL DEFAULT 1,
            zone_list VARCHAR(512) NOT NULL,
            max_cpu DOUBLE NOT NULL DEFAULT 1,
            min_cpu DOUBLE NOT NULL DEFAULT 1,
            memory_size BIGINT NOT NULL DEFAULT 1073741824,
            data_disk_size BIGINT NOT NULL DEFAULT 0,
            PRIMARY KEY (cluster_id, pool_id)
        );
        CREATE TABLE IF NOT EXISTS ob_unit (
            cluster_id BIGINT NOT NULL,
            unit_id BIGINT NOT NULL,
            pool_id BIGINT NOT NULL,
            svr_ip VARCHAR(64) NOT NULL,
            svr_port INT NOT NULL DEFAULT 2882,
            PRIMARY KEY (cluster_id, unit_id)
        );
        CREATE TABLE IF NOT EXISTS ob_user (
            cluster_id BIGINT NOT NULL,
            tenant_id BIGINT NOT NULL,
            username VARCHAR(128) NOT NULL,
            password VARCHAR(256) NOT NULL,
            PRIMARY KEY (cluster_id, tenant_id, username)
        );
        CREATE TABLE IF NOT EXISTS ob_parameter (
            cluster_id BIGINT NOT NULL,
            tenant_id BIGINT NOT NULL DEFAULT 0,
            name VARCHAR(128) NOT NULL,
            value VARCHAR(1024),
            PRIMARY KEY (cluster_id, tenant_id, name)
        );
        CREATE TABLE IF NOT EXISTS ob_log_backup (
            cluster_id BIGINT NOT NULL,
            tenant_id BIGINT NOT NULL,
            dest VARCHAR(1024) NOT NULL,
            status VARCHAR(32) NOT NULL DEFAULT 'DOING',
            checkpoint_scn BIGINT NOT NULL DEFAULT 0,
            PRIMARY KEY (cluster_id, tenant_id)
        );
        CREATE TABLE IF NOT EXISTS obproxy_config (
            address VARCHAR(128) NOT NULL,
            name VARCHAR(128) NOT NULL,
            value VARCHAR(1024),
            PRIMARY KEY (address, name)
        );
        CREATE TABLE IF NOT EXISTS host_agent_command (
            id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
            host VARCHAR(64) NOT NULL,
            command VARCHAR(64) NOT NULL,
            args VARCHAR(1024),
            create_time TIMESTAMP(6) NOT NULL DEFAULT CURRENT_TIMESTAMP(6)
        )
        """;

    private static volatile JdbcTemplate jdbc;

    private ObStandin() {
    }

    public static JdbcTemplate jdbc() {
        if (jdbc == null) {
            synchronized (ObStandin.class) {
                if (jdbc == null) {
                    HikariDataSource dataSource = new HikariDataSource();
                    dataSource.setJdbcUrl(setting("ocp.ob-standin.url", "jdbc:mariadb://127.0.0.1:3306/ob_standin"));
                    dataSource.setUsername(setting("ocp.ob-standin.username", "ocp"));
                    dataSource.setPassword(setting("ocp.ob-standin.password", "ocp"));
                    dataSource.setMaximumPoolSize(4);
                    JdbcTemplate template = new JdbcTemplate(dataSource);
                    for (String ddl : SCHEMA.split(";")) {
                        template.execute(ddl);
                    }
                    jdbc = template;
                }
            }
        }
        return jdbc;
    }

    private static String setting(String name, String defaultValue) {
        String value = System.getProperty(name, System.getenv(name.toUpperCase().replaceAll("[.-]", "_")));
        return value != null ? value : defaultValue;
    }
}
