package kd.mmc.pmpd.mservice.api;

import java.util.Map;

/**
 * 相似项目服务接口
 */
public interface ISimilarProjectService {

    /**
     * 按相似项目方案计算相似项目
     */
    Map<String, String> getSimilarProject(Long objId, Long sechmeId);
}
