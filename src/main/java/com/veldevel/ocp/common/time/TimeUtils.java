/*
 * Turns microseconds since the epoch into a date-time at the JVM's default zone offset; 1500000 is
 * 1.5 s after the epoch.
 */
package com.veldevel.ocp.common.time;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

public class TimeUtils {

    public static OffsetDateTime ofEpochMicro(long epochMicros) {
        return OffsetDateTime.ofInstant(Instant.EPOCH.plus(epochMicros, ChronoUnit.MICROS), ZoneId.systemDefault());
    }
}
