/*
 * Maps a service name to a supplier that builds that service, filled once when the class loads;
 * getService looks the name up and builds a fresh instance on every call, or returns null for a
 * name that is not registered.
 */
package kd.mmc.pmpd.mservice;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * 微服务工厂：服务名 -> 服务实现
 */
public class ServiceFactory {

    private static final Map<String, Supplier<Object>> SERVICES = new HashMap<>(8);

    static {
        SERVICES.put("PlanRoomSourceService", PlanRoomSourceServiceImpl::new);
        SERVICES.put("SimilarProjectService", SimilarProjectServiceImpl::new);
        SERVICES.put("WorkPackageService", WorkPackageServiceImpl::new);
        SERVICES.put("WorkingHourService", WorkingHourServiceImpl::new);
    }

    /**
     * 未注册的服务返回null
     */
    public static Object getService(String serviceName) {
        Supplier<Object> supplier = SERVICES.get(serviceName);
        return supplier == null ? null : supplier.get();
    }
}
