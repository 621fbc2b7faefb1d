CREATE TABLE IF NOT EXISTS ocp_cluster_config (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(128) NOT NULL UNIQUE,
    current_value VARCHAR(1024)
);

CREATE TABLE IF NOT EXISTS mc_local_ocp_cluster_status (
    id BIGINT PRIMARY KEY,
    register_status VARCHAR(32) NOT NULL
);

CREATE TABLE IF NOT EXISTS mc_ocp_cluster (
    id BIGINT NOT NULL PRIMARY KEY,
    name VARCHAR(128),
    role VARCHAR(32),
    status VARCHAR(32),
    version VARCHAR(64),
    metadb_url VARCHAR(512),
    metadb_username VARCHAR(128),
    metadb_password VARCHAR(256)
);

CREATE TABLE IF NOT EXISTS mc_replication_task_definition (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    table_name VARCHAR(128) NOT NULL UNIQUE,
    interval_seconds BIGINT NOT NULL,
    enabled BOOLEAN NOT NULL DEFAULT FALSE,
    next_schedule_time BIGINT
);

-- The tables the leader owns and a follower reads; a follower's copies follow the leader's.
INSERT IGNORE INTO mc_replication_task_definition (table_name, interval_seconds) VALUES
    ('mc_ocp_cluster', 10), ('mc_ob_cluster', 10), ('mc_ob_tenant', 10), ('mc_obproxy_cluster', 10),
    ('mc_ob_link', 10);

CREATE TABLE IF NOT EXISTS mc_replication_task_instance (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    definition_id BIGINT NOT NULL,
    status VARCHAR(32) NOT NULL,
    start_time DATETIME(6),
    end_time DATETIME(6),
    KEY idx_mc_replication_task_instance_definition (definition_id)
);

CREATE TABLE IF NOT EXISTS ob_link (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    obproxy_cluster_id BIGINT NOT NULL,
    ob_cluster_name VARCHAR(128) NOT NULL,
    KEY idx_ob_link_obproxy_cluster (obproxy_cluster_id)
);

CREATE TABLE IF NOT EXISTS ob_license_info (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    cluster_id BIGINT NOT NULL,
    license_type VARCHAR(64),
    options VARCHAR(1024),
    import_time DATETIME(6),
    KEY idx_ob_license_info_cluster (cluster_id)
);

CREATE TABLE IF NOT EXISTS task_instance (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(256),
    type VARCHAR(32),
    status VARCHAR(32),
    context MEDIUMTEXT,
    create_time DATETIME(6)
);

CREATE TABLE IF NOT EXISTS subtask_instance (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    task_id BIGINT NOT NULL,
    name VARCHAR(256),
    status VARCHAR(32),
    KEY idx_subtask_instance_task (task_id)
);

CREATE TABLE IF NOT EXISTS MC_DISTRIBUTED_LOCK (
    lock_key VARCHAR(256) NOT NULL PRIMARY KEY,
    owner VARCHAR(64) NOT NULL,
    last_used BIGINT NOT NULL,
    ttl INT NOT NULL
);

-- Remote calls: a caller asks an executor (OCP cluster ids) to run a task; the leader's copy is used.
CREATE TABLE IF NOT EXISTS mc_remote_call (
    uuid VARCHAR(64) NOT NULL PRIMARY KEY,
    caller_id BIGINT NOT NULL,
    executor_id BIGINT NOT NULL,
    request_type VARCHAR(32) NOT NULL,
    task_type VARCHAR(32) NOT NULL,
    task_info MEDIUMTEXT NOT NULL,
    status VARCHAR(32) NOT NULL,
    task_id BIGINT,
    result_context MEDIUMTEXT,
    KEY idx_mc_remote_call_executor (executor_id, status)
);

CREATE TABLE IF NOT EXISTS distributed_lock (
    lock_key VARCHAR(256) NOT NULL PRIMARY KEY,
    owner VARCHAR(64) NOT NULL,
    last_used BIGINT NOT NULL,
    ttl INT NOT NULL
);

-- Passwords OCP keeps: users of OB tenants (target_type OB) and root@proxysys of OBProxy clusters (OBPROXY)
CREATE TABLE IF NOT EXISTS credential (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    target_type VARCHAR(16) NOT NULL DEFAULT 'OB',
    cluster_id BIGINT,
    cluster_name VARCHAR(128) NOT NULL,
    tenant_id BIGINT,
    tenant_name VARCHAR(128),
    username VARCHAR(128) NOT NULL,
    password VARCHAR(256) NOT NULL,
    UNIQUE KEY uk_credential (target_type, cluster_name, tenant_name, username)
);

-- The group's mc rows (the leader's copy is the one written; every metadb has the tables)
CREATE TABLE IF NOT EXISTS mc_ob_cluster (
    ob_cluster_name VARCHAR(128) NOT NULL,
    ob_cluster_id BIGINT NOT NULL,
    ocp_cluster_id BIGINT NOT NULL,
    ocp_ob_cluster_id BIGINT,
    type VARCHAR(32),
    ob_version VARCHAR(64),
    rootserver_json VARCHAR(4096),
    locker_id BIGINT,
    PRIMARY KEY (ob_cluster_name, ob_cluster_id)
);

CREATE TABLE IF NOT EXISTS mc_ob_tenant (
    ocp_cluster_id BIGINT NOT NULL,
    tenant_id BIGINT NOT NULL,
    cluster_name VARCHAR(128),
    ob_tenant_id BIGINT,
    tenant_name VARCHAR(128),
    mode VARCHAR(32),
    role VARCHAR(32),
    service_name VARCHAR(128),
    service_name_status VARCHAR(32),
    primary_tenant_ocp_cluster_id BIGINT,
    primary_tenant_id BIGINT,
    log_transport_mode VARCHAR(32),
    access_points_json VARCHAR(4096),
    locker_id BIGINT,
    PRIMARY KEY (ocp_cluster_id, tenant_id)
);

CREATE TABLE IF NOT EXISTS mc_obproxy_cluster (
    ocp_cluster_id BIGINT NOT NULL,
    obproxy_cluster_id BIGINT NOT NULL,
    obproxy_cluster_name VARCHAR(128),
    PRIMARY KEY (ocp_cluster_id, obproxy_cluster_id)
);

CREATE TABLE IF NOT EXISTS mc_ob_link (
    ocp_cluster_id BIGINT NOT NULL,
    obproxy_cluster_id BIGINT NOT NULL,
    ob_cluster_name VARCHAR(128) NOT NULL,
    PRIMARY KEY (ocp_cluster_id, obproxy_cluster_id, ob_cluster_name)
);

-- The OB clusters, tenants and OBProxy clusters this OCP cluster manages
CREATE TABLE IF NOT EXISTS ob_cluster (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    ob_cluster_id BIGINT NOT NULL,
    name VARCHAR(128) NOT NULL,
    ob_version VARCHAR(64),
    type VARCHAR(32),
    status VARCHAR(32),
    sync_status VARCHAR(32) DEFAULT 'VALID',
    service_name VARCHAR(128),
    rootserver_json VARCHAR(4096),
    cluster_mode VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS ob_server (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    cluster_id BIGINT NOT NULL,
    host_id BIGINT,
    ip VARCHAR(64),
    sql_port INT,
    version VARCHAR(64),
    status VARCHAR(32),
    KEY idx_ob_server_cluster (cluster_id)
);

CREATE TABLE IF NOT EXISTS ob_tenant (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    cluster_id BIGINT NOT NULL,
    ob_tenant_id BIGINT,
    name VARCHAR(128) NOT NULL,
    mode VARCHAR(32) NOT NULL DEFAULT 'MYSQL',
    role VARCHAR(32),
    status VARCHAR(32),
    locality VARCHAR(256),
    load_type VARCHAR(32),
    locked BOOLEAN,
    service_name VARCHAR(128),
    service_name_status VARCHAR(32),
    primary_zone VARCHAR(256),
    data_disk_quota BIGINT,
    KEY idx_ob_tenant_cluster (cluster_id)
);

-- A tenant's backup strategy: its mode and its storage (an ObBackupServiceStorageConfig as JSON)
CREATE TABLE IF NOT EXISTS ob_backup_strategy (
    cluster_name VARCHAR(128) NOT NULL,
    tenant_name VARCHAR(128) NOT NULL,
    backup_mode VARCHAR(32) NOT NULL,
    storage_json TEXT,
    PRIMARY KEY (cluster_name, tenant_name)
);

-- Where a primary tenant's log backup is read by its standby tenants
CREATE TABLE IF NOT EXISTS ob_tenant_log_backup_storage (
    tenant_id BIGINT NOT NULL PRIMARY KEY,
    log_backup_storage_url VARCHAR(1024) NOT NULL,
    storage_type VARCHAR(32) NOT NULL,
    object_storage_secret_json VARCHAR(1024),
    advanced_config_json TEXT
);

-- The zones of an OB cluster, with the architecture of their hosts
CREATE TABLE IF NOT EXISTS ob_zone (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    cluster_id BIGINT NOT NULL,
    name VARCHAR(128) NOT NULL,
    architecture VARCHAR(32) NOT NULL DEFAULT 'x86_64',
    KEY idx_ob_zone_cluster (cluster_id)
);

-- Packages OCP holds, e.g. OB server packages (type OB_SERVER_INSTALL_PACKAGE) of one version, OS and architecture
CREATE TABLE IF NOT EXISTS software_package (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(256) NOT NULL,
    type VARCHAR(64) NOT NULL,
    version VARCHAR(64) NOT NULL,
    os VARCHAR(32) NOT NULL,
    architecture VARCHAR(32) NOT NULL
);

-- OB parameters recorded before an operation of a scenario (e.g. UPGRADE) changes them, restored after it
CREATE TABLE IF NOT EXISTS ob_watched_parameter (
    cluster_id BIGINT NOT NULL,
    scenario VARCHAR(32) NOT NULL,
    name VARCHAR(128) NOT NULL,
    value VARCHAR(1024),
    PRIMARY KEY (cluster_id, scenario, name)
);

-- A stored pre-check and the task submitted after it
CREATE TABLE IF NOT EXISTS pre_check_context (
    check_id VARCHAR(64) NOT NULL PRIMARY KEY,
    task_id BIGINT
);

CREATE TABLE IF NOT EXISTS obproxy_cluster (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(128) NOT NULL,
    status VARCHAR(32),
    work_mode VARCHAR(32),
    min_ob_proxy_version VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS obproxy_server (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    obproxy_cluster_id BIGINT NOT NULL,
    ip VARCHAR(64),
    sql_port INT,
    status VARCHAR(32) NOT NULL DEFAULT 'RUNNING',
    KEY idx_obproxy_server_cluster (obproxy_cluster_id)
);

-- The users OCP keeps for an OBProxy cluster, e.g. proxyro (the password its proxies log in to OB with)
CREATE TABLE IF NOT EXISTS obproxy_sys_user (
    obproxy_cluster_id BIGINT NOT NULL,
    username VARCHAR(128) NOT NULL,
    password VARCHAR(256) NOT NULL,
    PRIMARY KEY (obproxy_cluster_id, username)
);
