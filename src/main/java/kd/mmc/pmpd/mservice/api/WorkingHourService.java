package kd.mmc.pmpd.mservice.api;

import java.util.List;
import java.util.Map;

/**
 * 作业工时服务接口
 */
public interface WorkingHourService {

    /**
     * 工时重算
     */
    Map<String, Object> reestimate(List<String> resourcePlanNos, Map<String, Object> params);
}
