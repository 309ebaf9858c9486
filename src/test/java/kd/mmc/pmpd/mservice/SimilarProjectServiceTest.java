/*
 * Calls the similar-project service through platform dispatch, and checks its response map, the
 * stored result bill and the calculation log status; each test starts from a fresh stub store.
 */
package kd.mmc.pmpd.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class SimilarProjectServiceTest extends ServiceTestBase {

    @Test
    void getSimilarProjectStoresAndReturnsTheMatches() {
        Map<String, String> response = invoke("SimilarProjectService", "getSimilarProject", 101L, 1L);
        assertEquals("success", response.get("status"));
        // 103 is past the flight-hour threshold, 104 another type, 105 has no type
        assertEquals("[102]", response.get("result"));
        // Besides the returned list, the match must be stored as the first similar-project row,
        // and the log must be marked C and linked to the result bill.
        DynamicObject detail = stored("pmpd_smlarprojrecs", 0);
        assertEquals(102L, detail.getDynamicObjectCollection("smlarproject").get(0).getLong("project"));
        assertEquals("C", stored("pmpd_calcsimilar_log", 0).getString("calstatus"));
        assertEquals(detail.getLong("calclog"), stored("pmpd_calcsimilar_log", 0).getLong("id"));
    }

    @Test
    void schemeWithoutUsableElementStops() {
        Map<String, String> response = invoke("SimilarProjectService", "getSimilarProject", 101L, 2L);
        // The run stops on scheme 2, so the list is empty and the log is marked D.
        assertEquals("[]", response.get("result"));
        assertEquals("D", stored("pmpd_calcsimilar_log", 0).getString("calstatus"));
    }

    @Test
    void failures() {
        // Unknown scheme 9, unknown object 999, scheme 3 without element rows, and object 105 with
        // a blank main element each give a failure with a fixed message.
        assertFailure("找不到相似项目方案。", 101L, 9L);
        assertFailure("找不到数据对象。", 999L, 1L);
        assertFailure("相似项目方案,主要素与阈值要素分录必须维护一个。", 101L, 3L);
        // 105 has a blank aircraft type, the main element of scheme 1
        assertFailure("数据对象中字段【aircrafttype】的值为空，请维护字段值或调整相似项目方案。", 105L, 1L);
    }

    private static void assertFailure(String msg, Long objId, Long schemeId) {
        Map<String, String> response = invoke("SimilarProjectService", "getSimilarProject", objId, schemeId);
        assertEquals("failure", response.get("status"));
        assertEquals(msg, response.get("msg"));
    }
}
