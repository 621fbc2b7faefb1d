/*
 * Wraps the section list holder one level further for the response.
 */
package com.veldevel.ocp.backup.model;

import lombok.Data;

@Data
public class ObRecoverableInfoAggregation {
    private LatestSevenDaysAggregation latestSevenDaysAggregation;
}
