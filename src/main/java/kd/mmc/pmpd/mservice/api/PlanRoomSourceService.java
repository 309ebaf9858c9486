package kd.mmc.pmpd.mservice.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 计划室资源服务接口
 */
public interface PlanRoomSourceService {

    /**
     * 获取各项目计划室的打印机
     */
    Map<Long, List<Long>> getPlanRoomPrinter(Set<Long> projectid, String entitynumber);

    /**
     * 匹配计划室打印机与打印设置
     */
    Map<String, Object> marryPlanRoomPrinterToTempLate(Set<Long> projectid, String entitynumber);
}
