/*
 * Calls WorkingHourEventServicePlugin.handleEvent directly with an EntityEvent keyed by one work
 * order id, and checks the returned map and the standard hours left on the resource plan.
 */
package kd.mmc.pmpd.mservice.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bec.model.EntityEvent;
import kd.mmc.pmpd.mservice.ServiceTestBase;

class WorkingHourEventServicePluginTest extends ServiceTestBase {

    private static Map<String, Object> handle(String workOrderId) {
        return (Map<String, Object>) new WorkingHourEventServicePlugin()
                .handleEvent(new EntityEvent(Collections.singletonList(workOrderId)));
    }

    @Test
    void changedWorkOrderReestimatesItsProjectsPlans() {
        stored("pom_mroorder", 0).getDynamicObjectCollection("treeentryentity").get(0).set("standardhour", 20);
        // 20 + 20 = 40 h: 40 % is 16, or 8 a day, and 60 % is 24, or 12 a day.
        assertEquals("success", handle("3001").get("status"));
        // industries 11 and 12 now both have 20 standard hours: 40 % over days 0-1, 60 % over days 2-3
        assertEquals("8 8 12 12", stored("pmpd_resourceplan", 0).getDynamicObjectCollection("entry_standard_workhour")
                .stream().map(row -> row.getBigDecimal("standard_workhour").stripTrailingZeros().toPlainString())
                .collect(Collectors.joining(" ")));
    }

    @Test
    void orderWithoutOpenPlanFails() {
        // The plugin's message puts its own class name in brackets ahead of the text that the
        // service tests see.
        assertEquals("[WorkingHourEventServicePlugin]ResourcePlanNos is empty.", handle("3002").get("msg"));
    }
}
