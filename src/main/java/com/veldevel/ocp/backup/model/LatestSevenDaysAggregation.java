/*
 * Holds a list of recoverable sections; BackupInfoService puts in one.
 */
package com.veldevel.ocp.backup.model;

import java.util.List;

import lombok.Data;

@Data
public class LatestSevenDaysAggregation {
    private List<ObRecoverableSectionItem> obRecoverableSectionItems;
}
