package com.veldevel.ocp.core.mc.operation;

import com.veldevel.ocp.core.constant.file.FileType;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The software packages kept in one OCP cluster's metadb (the local one, or another cluster's).
 */
@RequiredArgsConstructor
public class SoftwarePackageManagerImpl implements SoftwarePackageManager {
    private final JdbcTemplate jdbcTemplate;

    @Override
    public List<String> getSoftwarePackageNamesByArchAndOs(FileType fileType, String architecture, String os) {
        // The type column is matched against the FileType constant name, so renaming a constant
        // stops matching rows already stored. No match gives an empty list.
        return jdbcTemplate.queryForList("SELECT name FROM software_package WHERE type = ? AND architecture = ?"
                + " AND os = ? ORDER BY name", String.class, fileType.name(), architecture, os);
    }
}
