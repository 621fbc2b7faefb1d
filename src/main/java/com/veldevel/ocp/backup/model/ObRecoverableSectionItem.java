/*
 * A backup section of one type with an interval holding just its end time, as BackupInfoService
 * fills it.
 */
package com.veldevel.ocp.backup.model;

import com.veldevel.ocp.backup.enums.ObRecoverableSectionItemType;

import java.time.OffsetDateTime;

import lombok.Data;

@Data
public class ObRecoverableSectionItem {
    private ObRecoverableSectionItemType obRecoverableSectionItemType;
    private TimeInterval realRecoverableTimeInterval;

    @Data
    public static class TimeInterval {
        private OffsetDateTime endTime;
    }
}
