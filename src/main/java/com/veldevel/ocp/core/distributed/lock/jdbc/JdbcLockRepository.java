package com.veldevel.ocp.core.distributed.lock.jdbc;

import com.veldevel.ocp.core.distributed.lock.LockRepository;

import javax.sql.DataSource;

import lombok.AllArgsConstructor;

import org.springframework.transaction.PlatformTransactionManager;

@AllArgsConstructor
public class JdbcLockRepository implements LockRepository {
    private final DataSource dataSource;
    private final PlatformTransactionManager transactionManager;
    private final String ownerId;
    private final String tableName;
}
