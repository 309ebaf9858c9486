/*
 * Finds the plan rooms that serve any of the given projects and lists, per room id, the printers
 * whose entry is set for the given entity number.
 */
package kd.pmc.pmps.business.standplan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 计划室
 */
public class PlanRoomHelper {

    /**
     * 服务这些项目的计划室 -> 其中该实体的打印机；没有计划室时返回null
     */
    public static Map<Long, List<Long>> getPorjectPlanRoomPrinter(Set<Long> projectIds, String entitynumber) {
        DynamicObject[] planRooms = BusinessDataServiceHelper.load("pmps_planroom",
                "id, entry_printer.printer, entry_printer.entitynumber",
                new QFilter("entry_project.project", "in", projectIds).toArray());
        // Null, not an empty map, signals that no room serves these projects.
        if (planRooms.length == 0) {
            return null;
        }
        Map<Long, List<Long>> printerMap = new HashMap<>(planRooms.length);
        for (DynamicObject planRoom : planRooms) {
            // A room with no matching printer still gets an entry, holding an empty list.
            List<Long> printers = new ArrayList<>(10);
            for (DynamicObject entry : planRoom.getDynamicObjectCollection("entry_printer")) {
                if (StringUtils.equals(entry.getString("entitynumber"), entitynumber)) {
                    // Printers keep their entry order, and duplicates are kept.
                    printers.add(entry.getLong("printer"));
                }
            }
            printerMap.put(planRoom.getLong("id"), printers);
        }
        return printerMap;
    }
}
