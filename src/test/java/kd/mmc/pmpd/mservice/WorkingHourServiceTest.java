/*
 * Calls WorkingHourService.reestimate through invoke for one resource plan number and checks what
 * ends up in the store: the estimate bill's entry totals, one entry's per-day split over shifts,
 * the daily summary and, when flags ask for them, the copies on the resource plan. The helper
 * values() reads chosen fields of each row as space-joined plain numbers. The failure cases check
 * the messages for empty input and the effect of an exception on the stored bills.
 */
package kd.mmc.pmpd.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import stubs.Store;

class WorkingHourServiceTest extends ServiceTestBase {

    private static Map<String, Object> reestimate(String resourcePlanNo, Map<String, Object> params) {
        return invoke("WorkingHourService", "reestimate", Collections.singletonList(resourcePlanNo), params);
    }

    /** The given fields of each row, as text. */
    private static List<String> values(List<DynamicObject> rows, String... fields) {
        // stripTrailingZeros makes 12.50 read as 12.5, and toPlainString prints 20 (which strips
        // to 2E+1) as 20; a field that is not set makes new BigDecimal throw, so the test fails.
        return rows.stream().map(row -> Arrays.stream(fields).map(field -> new BigDecimal(row.getString(field))
                .stripTrailingZeros().toPlainString()).collect(Collectors.joining(" "))).collect(Collectors.toList());
    }

    @Test
    void reestimateUpdatesTheBillAndWritesBackToThePlan() {
        Map<String, Object> response = reestimate("RP-001", ImmutableMap.of("writebackToResourcePlan", true,
                "updateStandardWorkHour", true, "updateReportWorkHour", true));
        // The separators in the expected text are full-width colon and comma characters.
        assertEquals("totalCount：1，successCount：1，failCount：0", response.get("result"));
        DynamicObject bill = stored("pmpd_hour_estimate", 0);
        assertEquals(Arrays.asList("12.5", "25"), values(bill.getDynamicObjectCollection("entryentity"), "totalhours"));
        assertEquals(Arrays.asList("10", "20"), values(bill.getDynamicObjectCollection("s_entryentity"), "s_totalhours"));
        // industry 11: 12.5 h, 40 % over days 0-1 and 60 % over days 2-3, two shifts
        assertEquals(Arrays.asList("2.5 1.25 1.25 0", "2.5 1.25 1.25 0", "3.75 1.88 1.87 0", "3.75 1.88 1.87 0"),
                values(bill.getDynamicObjectCollection("entryentity").get(0).getDynamicObjectCollection("subentryentity_daily"),
                        "daily_workhour", "daily_earlyworkhour", "daily_midworkhour", "daily_lateworkhour"));
        // In the row above, 3.75 over two shifts gives 1.88 and 1.87, the last shift taking what
        // rounding left. Each summary day adds both entry rows: days 0-1 are 2.5 + 5 = 7.5, and on
        // day 2 the early shift is 1.88 + 3.75 = 5.63.
        List<String> summary = Arrays.asList("7.5 3.75 3.75", "7.5 3.75 3.75", "11.25 5.63 5.62", "11.25 5.63 5.62");
        assertEquals(summary, values(bill.getDynamicObjectCollection("entryentity_summary"),
                "summary_workhour", "summary_earlyworkhour", "summary_midworkhour"));
        DynamicObject plan = stored("pmpd_resourceplan", 0);
        assertEquals(summary, values(plan.getDynamicObjectCollection("entry_workhour"),
                "summary_workhour", "summary_earlyworkhour", "summary_midworkhour"));
        assertEquals("2026-01-08", plan.getDynamicObjectCollection("entry_workhour").get(3).getString("summary_date"));
        // Standard hours come from the s_entryentity totals, 10 + 20 = 30: 40 % is 12 over two
        // days, 6 each, and 60 % is 18, 9 each.
        assertEquals(Arrays.asList("6", "6", "9", "9"),
                values(plan.getDynamicObjectCollection("entry_standard_workhour"), "standard_workhour"));
    }

    @Test
    void reestimateWithoutFlagsLeavesThePlan() {
        reestimate("RP-001", ImmutableMap.of());
        assertEquals(4, stored("pmpd_hour_estimate", 0).getDynamicObjectCollection("entryentity_summary").size());
        // Without the flags the bill still gets its four summary days but the plan's entry stays
        // empty; the stub's getDynamicObjectCollection creates an empty entry when none was
        // written, so isEmpty holds then too.
        assertTrue(stored("pmpd_resourceplan", 0).getDynamicObjectCollection("entry_workhour").isEmpty());
    }

    @Test
    void lastDayAndLastShiftTakeTheRemainder() {
        stored("pmpd_resourceplan", 1).set("workrepaircycle", 3);
        stored("pmpd_hour_estimate", 1).set("shiftsystem", "3");
        stored("pmpd_hour_estimate", 1).getDynamicObjectCollection("entryentity").get(0).set("totalhours", 10);
        // These edits give a three-day cycle, three shifts and 10 h on the first entry row; with
        // calculateStandardWorkHour off, RP-002 succeeds, though in failures it throws under
        // default options.
        reestimate("RP-002", ImmutableMap.of("calculateStandardWorkHour", false));
        // 10 h over three days gives 3.33, 3.33 and 3.34, the last day taking 10 - 6.66; 3.34 over
        // three shifts gives 1.11, 1.11 and 1.12.
        assertEquals(Arrays.asList("3.33 1.11 1.11 1.11", "3.33 1.11 1.11 1.11", "3.34 1.11 1.11 1.12"),
                values(stored("pmpd_hour_estimate", 1).getDynamicObjectCollection("entryentity_summary"), "summary_workhour",
                        "summary_earlyworkhour", "summary_midworkhour", "summary_lateworkhour"));
    }

    @Test
    void failures() {
        Map<String, Object> response = invoke("WorkingHourService", "reestimate", Collections.emptyList(), ImmutableMap.of());
        assertEquals("ResourcePlanNos is empty.", response.get("msg"));
        assertEquals("WorkHourEstimateBillIds is empty.", reestimate("RP-009", ImmutableMap.of()).get("msg"));

        // RP-002 has no TRT
        String before = SerializationUtils.toJsonString(Store.objects("pmpd_hour_estimate"));
        // Unlike the empty-input cases, which come back as msg, this failure escapes invoke as a
        // KDBizException naming the bill; the JSON comparison then requires the stored bills to be
        // unchanged.
        KDBizException exception = assertThrows(KDBizException.class, () -> reestimate("RP-002", ImmutableMap.of()));
        assertTrue(exception.getMessage().contains("EST-002"));
        assertEquals(before, SerializationUtils.toJsonString(Store.objects("pmpd_hour_estimate")));
    }
}
