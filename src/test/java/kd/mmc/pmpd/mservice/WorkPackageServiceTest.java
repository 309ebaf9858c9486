/*
 * Calls WorkPackageService through invoke with a set of project ids and an options map, and checks
 * the response maps. getWorkCardByProject gives each project a set of work card ids, and
 * getWorkCardAndWorkOrderByProject gives each project a list of card, order and order-number rows.
 * An empty project set gives a failure status and a message.
 */
package kd.mmc.pmpd.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class WorkPackageServiceTest extends ServiceTestBase {

    @Test
    void getWorkCardByProjectMergesSourcesWithoutEmptyCards() {
        Map<String, Object> response = invoke("WorkPackageService", "getWorkCardByProject",
                ImmutableSet.of(101L, 102L), ImmutableMap.of("includePanelWorkCard", true));
        // Map and set equality ignore order and implementation class, so only the ids are checked.
        assertEquals(ImmutableMap.of(101L, ImmutableSet.of(1001L, 1002L, 1011L), 102L, ImmutableSet.of(1003L)),
                response.get("result"));

        // With includeWorkPackWorkCard off and includeInternalWorkCard given as the text "true",
        // only card 1021 remains, and project 101 is left out of the map rather than mapped to an
        // empty set.
        response = invoke("WorkPackageService", "getWorkCardByProject", ImmutableSet.of(101L, 102L),
                ImmutableMap.of("includeWorkPackWorkCard", false, "includeInternalWorkCard", "true"));
        assertEquals(ImmutableMap.of(102L, ImmutableSet.of(1021L)), response.get("result"));
    }

    @Test
    void getWorkCardAndWorkOrderByProjectReturnsEachRow() {
        Map<String, Object> response = invoke("WorkPackageService", "getWorkCardAndWorkOrderByProject",
                ImmutableSet.of(102L), ImmutableMap.of("returnWorkOrderNo", true, "includeInternalWorkCard", true));
        assertEquals("success", response.get("status"));
        List<Map<String, Object>> expected = Arrays.asList(
                ImmutableMap.of("workCardId", 1003L, "workOrderId", 2003L, "workOrderNo", "WO-2003"),
                ImmutableMap.of("workCardId", 1021L, "workOrderId", 2021L, "workOrderNo", "WO-2021"));
        // The rows are a list, so their order, 1003 before 1021, is part of the check.
        assertEquals(ImmutableMap.of(102L, expected), response.get("result"));
    }

    @Test
    void emptyProjectListFails() {
        Map<String, Object> response = invoke("WorkPackageService", "getWorkCardAndWorkOrderByProject",
                ImmutableSet.of(), null);
        assertEquals("failure", response.get("status"));
        assertEquals("传入的项目号为空。", response.get("msg"));
    }
}
