/*
 * Sets each entry row's total hours on work-hour estimate bills to a sum of work order hours. The
 * bill's resource plan number gives its projects, the work order tree entries of those projects
 * are summed per industry, and each row takes the sum for its own industry. Report hours use the
 * plain fields with planhour, and standard hours use the s_ fields with standardhour.
 */
package kd.pmc.pmpd.business.workhour;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 从资源计划项目的工单更新工时评估单的总工时
 */
public class WorkHourHelper {

    /**
     * 保障预估单[计划工时]：总工时 = 工单同专业的计划工时之和
     */
    public static void updateReportWorkHour(List<Object> billIds) {
        DynamicObject[] bills = BusinessDataServiceHelper.load(billIds.toArray(),
                MetadataServiceHelper.getDataEntityType("pmpd_hour_estimate"));
        updateTotalHours(bills, "", "planhour");
    }

    /**
     * 标准工时：标准总工时 = 工单同专业的标准工时之和
     */
    public static void updateStandardWorkHour(DynamicObject[] bills) {
        updateTotalHours(bills, "s_", "standardhour");
    }

    private static void updateTotalHours(DynamicObject[] bills, String prefix, String orderHourField) {
        for (DynamicObject bill : bills) {
            // Two queries run per bill: one for the plan's projects and one for their work orders.
            Map<Long, BigDecimal> industryHours = getIndustryHours(bill.getString("resourceplan"), orderHourField);
            for (DynamicObject row : bill.getDynamicObjectCollection(prefix + "entryentity")) {
                // A row whose industry has no work order hours gets zero rather than keeping its
                // old total.
                row.set(prefix + "totalhours", industryHours.getOrDefault(row.getLong(prefix + "industry"), BigDecimal.ZERO));
            }
        }
        // All bills are saved together in one call after every row is set.
        SaveServiceHelper.save(bills);
    }

    /**
     * 资源计划的项目下工单的专业 -> 工时之和
     */
    private static Map<Long, BigDecimal> getIndustryHours(String resourcePlanNo, String orderHourField) {
        Set<Object> projectIds = new HashSet<>(16);
        for (DynamicObject row : QueryServiceHelper.query("pmpd_resourceplan", "entry_project.projcet project",
                new QFilter("billno", "=", resourcePlanNo).toArray())) {
            projectIds.add(row.get("project"));
        }
        Map<Long, BigDecimal> industryHours = new HashMap<>(16);
        for (DynamicObject row : QueryServiceHelper.query("pom_mroorder",
                "treeentryentity.industry industry, treeentryentity." + orderHourField + " workhour",
                new QFilter("treeentryentity.project", "in", projectIds).toArray())) {
            BigDecimal workHour = row.getBigDecimal("workhour");
            // Null hours count as zero, so the industry still appears. Example: hours 2.5 and 4
            // for industry 7 and a null for industry 8 give {7: 6.5, 8: 0}.
            industryHours.merge(row.getLong("industry"), workHour == null ? BigDecimal.ZERO : workHour, BigDecimal::add);
        }
        return industryHours;
    }
}
