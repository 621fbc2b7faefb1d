CREATE TABLE IF NOT EXISTS ocp_cluster_config (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(128) NOT NULL UNIQUE,
    current_value VARCHAR(1024)
);

CREATE TABLE IF NOT EXISTS mc_local_ocp_cluster_status (
    id BIGINT PRIMARY KEY,
    register_status VARCHAR(32) NOT NULL
);
