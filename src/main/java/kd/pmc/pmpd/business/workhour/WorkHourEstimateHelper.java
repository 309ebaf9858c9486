/*
 * Spreads each entry row's total hours over its stage days, splits every day across shifts, and
 * writes daily sub-rows plus a per-date summary entry to the bill, using the s_ prefix for the
 * standard field set. Stage days, shift count and start date come from the thread's
 * EstimateContext, which resetContext must set first. Daily results accumulate in the context's
 * summary map, which is not cleared here, so the caller clears it before each pass or earlier
 * totals are added again.
 */
package kd.pmc.pmpd.business.workhour;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.pmc.pmpd.common.model.DailySummaryResult;
import kd.pmc.pmpd.common.model.EstimateContext;

/**
 * 工时评估：阶段工时分摊到每天、每班，再按日汇总
 */
public class WorkHourEstimateHelper {

    /**
     * @param estimate true 预估工时字段，false 标准工时（s_）字段
     * @param consumer 按日期顺序接收每天的汇总，可为null
     */
    public static void estimateWorkHour(boolean estimate, DynamicObject bill,
                                        BiConsumer<Date, DailySummaryResult> consumer) {
        String prefix = estimate ? "" : "s_";
        EstimateContext context = EstimateContext.get();
        Map<Date, DailySummaryResult> dailySummaries = context.getDailySummaries();
        for (DynamicObject row : bill.getDynamicObjectCollection(prefix + "entryentity")) {
            DynamicObjectCollection dailyRows = row.getDynamicObjectCollection(prefix + "subentryentity_daily");
            // Clearing first makes a rerun replace the daily rows instead of appending to them.
            dailyRows.clear();
            for (Map.Entry<Date, BigDecimal> dailyHour : getDailyHours(context, row, prefix).entrySet()) {
                DailySummaryResult result = splitShifts(dailyHour.getValue(), context.getShiftCount());
                DynamicObject dailyRow = dailyRows.addNew();
                dailyRow.set("seq", dailyRows.size());
                dailyRow.set(prefix + "daily_industry", row.getLong(prefix + "industry"));
                dailyRow.set(prefix + "daily_industryone", row.getLong(prefix + "industryone"));
                dailyRow.set(prefix + "daily_date", dailyHour.getKey());
                setWorkHour(dailyRow, prefix + "daily_", result);
                // Several rows that land on the same date are summed field by field into one
                // summary.
                dailySummaries.merge(dailyHour.getKey(), result, WorkHourEstimateHelper::add);
            }
        }
        DynamicObjectCollection summaryRows = bill.getDynamicObjectCollection(prefix + "entryentity_summary");
        summaryRows.clear();
        // The context map is a TreeMap, so summary rows and consumer calls come in ascending date
        // order, and any dates already in the map before this call are included.
        dailySummaries.forEach((date, result) -> {
            DynamicObject summaryRow = summaryRows.addNew();
            summaryRow.set("seq", summaryRows.size());
            summaryRow.set(prefix + "summary_date", date);
            setWorkHour(summaryRow, prefix + "summary_", result);
            if (consumer != null) {
                consumer.accept(date, result);
            }
        });
    }

    /**
     * 第n个阶段的工时 = 总工时 * 阶段百分比，平摊到第n个阶段的每天（两位小数，最后一天取余数）
     */
    private static Map<Date, BigDecimal> getDailyHours(EstimateContext context, DynamicObject row, String prefix) {
        Map<Date, BigDecimal> dailyHours = new TreeMap<>();
        BigDecimal totalHours = row.getBigDecimal(prefix + "totalhours");
        List<DynamicObject> stageRows = WorkHourTemplateHelper.sortBySeq(
                row.getDynamicObjectCollection(prefix + "subentryentity_stage"));
        // Stage rows and context stages pair up by position after both are sorted by seq; extra
        // entries on either side are ignored.
        for (int n = 0; n < stageRows.size() && n < context.getStageDays().size(); n++) {
            BigDecimal stageHours = totalHours.multiply(stageRows.get(n).getBigDecimal(prefix + "stage_percentage"))
                    .divide(WorkHourTemplateHelper.HUNDRED);
            int[] days = context.getStageDays().get(n);
            BigDecimal dayCount = BigDecimal.valueOf(days[1] - days[0] + 1L);
            // Example: 30 stage hours over days 0 to 6 gives 30/7 = 4.29 for days 0 to 5 and 30 -
            // 4.29*6 = 4.26 on day 6, so the stage still sums to exactly 30.
            BigDecimal dayHours = stageHours.divide(dayCount, 2, RoundingMode.HALF_UP);
            for (int day = days[0]; day <= days[1]; day++) {
                BigDecimal hours = day < days[1] ? dayHours
                        : stageHours.subtract(dayHours.multiply(dayCount.subtract(BigDecimal.ONE)));
                // Stages that share a day add their hours on that date.
                dailyHours.merge(context.getDate(day), hours, BigDecimal::add);
            }
        }
        return dailyHours;
    }

    /**
     * 按班制平分到早、中、晚班（两位小数，最后一个班取余数）
     */
    private static DailySummaryResult splitShifts(BigDecimal hours, int shiftCount) {
        BigDecimal[] shiftHours = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        BigDecimal count = BigDecimal.valueOf(shiftCount);
        BigDecimal shiftHour = hours.divide(count, 2, RoundingMode.HALF_UP);
        // Only the first shiftCount-1 slots get the rounded share and unused slots stay zero, so a
        // two-shift day has no late hours.
        for (int i = 0; i < shiftCount - 1; i++) {
            shiftHours[i] = shiftHour;
        }
        // Example with 10 hours and three shifts: 3.33, 3.33 and 10 - 6.66 = 3.34. shiftCount must
        // be 1 to 3, since zero fails the divide and more than three overruns the array.
        shiftHours[shiftCount - 1] = hours.subtract(shiftHour.multiply(count.subtract(BigDecimal.ONE)));
        return new DailySummaryResult(hours, shiftHours[0], shiftHours[1], shiftHours[2]);
    }

    private static DailySummaryResult add(DailySummaryResult a, DailySummaryResult b) {
        return new DailySummaryResult(a.getWorkHour().add(b.getWorkHour()),
                a.getEarlyWorkHour().add(b.getEarlyWorkHour()), a.getMidWorkHour().add(b.getMidWorkHour()),
                a.getLateWorkHour().add(b.getLateWorkHour()));
    }

    private static void setWorkHour(DynamicObject row, String prefix, DailySummaryResult result) {
        row.set(prefix + "workhour", result.getWorkHour());
        row.set(prefix + "earlyworkhour", result.getEarlyWorkHour());
        row.set(prefix + "midworkhour", result.getMidWorkHour());
        row.set(prefix + "lateworkhour", result.getLateWorkHour());
    }
}
