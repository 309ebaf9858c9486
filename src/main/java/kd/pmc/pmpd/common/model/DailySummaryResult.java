/*
 * Immutable holder for one day's hours, the total and its early, mid and late shift parts. When
 * built by splitShifts the parts add up to the total and unused shifts hold zero. Values are
 * stored as given, with no null checks.
 */
package kd.pmc.pmpd.common.model;

import java.math.BigDecimal;

/**
 * 一天的工时：合计及早、中、晚班
 */
public class DailySummaryResult {

    private final BigDecimal workHour;
    private final BigDecimal earlyWorkHour;
    private final BigDecimal midWorkHour;
    private final BigDecimal lateWorkHour;

    public DailySummaryResult(BigDecimal workHour, BigDecimal earlyWorkHour, BigDecimal midWorkHour,
                              BigDecimal lateWorkHour) {
        this.workHour = workHour;
        this.earlyWorkHour = earlyWorkHour;
        this.midWorkHour = midWorkHour;
        this.lateWorkHour = lateWorkHour;
    }

    public BigDecimal getWorkHour() {
        return workHour;
    }

    public BigDecimal getEarlyWorkHour() {
        return earlyWorkHour;
    }

    public BigDecimal getMidWorkHour() {
        return midWorkHour;
    }

    public BigDecimal getLateWorkHour() {
        return lateWorkHour;
    }
}
