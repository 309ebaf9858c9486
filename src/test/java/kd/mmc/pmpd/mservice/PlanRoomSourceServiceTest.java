/*
 * Calls the plan room source service through platform dispatch on stub data, checking the printer
 * list per room and when printers match a print setting.
 */
package kd.mmc.pmpd.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PlanRoomSourceServiceTest extends ServiceTestBase {

    @Test
    void getPlanRoomPrinterListsEachRoomsPrintersOfTheEntity() {
        Map<Long, Object> printers = invoke("PlanRoomSourceService", "getPlanRoomPrinter",
                ImmutableSet.of(101L, 102L), "pmpd_workcard");
        // Expects room 1 to hold printers 501 and 502, and room 2 only 501, for the work card
        // entity.
        assertEquals(ImmutableMap.of(1L, Arrays.asList(501L, 502L), 2L, Arrays.asList(501L)), printers);
    }

    @Test
    void marryPlanRoomPrinterToTempLateNeedsThePrinterInEveryRoom() {
        Map<String, Object> result = invoke("PlanRoomSourceService", "marryPlanRoomPrinterToTempLate",
                ImmutableSet.of(101L, 102L), "pmpd_workcard");
        // A match succeeds with only isSuccessful true; each failure carries isSuccessful false
        // and an error message.
        assertEquals(ImmutableMap.of("isSuccessful", true), result);

        Map<String, Object> failure = ImmutableMap.of("isSuccessful", false, "errormessage", "没有匹配到合适的打印机");
        // The match fails for the work order entity, for project 103 alone, and for an entity that
        // has no print setting.
        assertEquals(failure, invoke("PlanRoomSourceService", "marryPlanRoomPrinterToTempLate",
                ImmutableSet.of(101L, 102L), "pmpd_workorder"));
        assertEquals(failure, invoke("PlanRoomSourceService", "marryPlanRoomPrinterToTempLate",
                ImmutableSet.of(103L), "pmpd_workcard"));
        // no print setting for this entity
        assertEquals(failure, invoke("PlanRoomSourceService", "marryPlanRoomPrinterToTempLate",
                ImmutableSet.of(101L, 102L), "pmpd_hour_estimate"));
    }
}
