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
    address VARCHAR(256),
    metadb_url VARCHAR(512),
    metadb_username VARCHAR(128),
    metadb_password VARCHAR(256)
);

CREATE TABLE IF NOT EXISTS mc_replication_task_definition (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    table_name VARCHAR(128),
    interval_seconds BIGINT,
    enabled BOOLEAN,
    next_schedule_time BIGINT
);

CREATE TABLE IF NOT EXISTS mc_replication_task_instance (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    definition_id BIGINT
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
