/*
 * License rows of an OB cluster, with the option list mapped to one text column by the nested
 * converter.
 */
package com.veldevel.ocp.core.metadb.repo.ob.entity;

import com.veldevel.ocp.core.constant.ob.cluster.ObLicenseOption;

import jakarta.persistence.AttributeConverter;
import jakarta.persistence.Convert;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.OffsetDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

@Data
@Entity
@Table(name = "ob_license_info")
public class ObLicenseInfoEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long clusterId;
    private String licenseType;
    @Convert(converter = OptionsConverter.class)
    private List<ObLicenseOption> options;
    private OffsetDateTime importTime;

    // Stored as a comma-separated list of option names.
    public static class OptionsConverter implements AttributeConverter<List<ObLicenseOption>, String> {
        @Override
        public String convertToDatabaseColumn(List<ObLicenseOption> options) {
            // A null list stays null and an empty list becomes an empty string.
            return options == null ? null : options.stream().map(Enum::name).collect(Collectors.joining(","));
        }

        @Override
        public List<ObLicenseOption> convertToEntityAttribute(String value) {
            // Null and empty text both read back as an empty list, so a stored null list returns
            // empty; names are not trimmed and an unknown name throws IllegalArgumentException.
            return value == null || value.isEmpty() ? List.of()
                    : Arrays.stream(value.split(",")).map(ObLicenseOption::valueOf).collect(Collectors.toList());
        }
    }
}
