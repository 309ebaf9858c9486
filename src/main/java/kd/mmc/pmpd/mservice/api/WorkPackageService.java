package kd.mmc.pmpd.mservice.api;

import java.util.Map;
import java.util.Set;

/**
 * 工作包服务接口
 */
public interface WorkPackageService {

    /**
     * 按项目获取工卡
     */
    Map<String, Object> getWorkCardByProject(Set<Long> projectIds, Map<String, Object> customParams);

    /**
     * 按项目获取工卡及工单
     */
    Map<String, Object> getWorkCardAndWorkOrderByProject(Set<Long> projectIds, Map<String, Object> customParams);
}
