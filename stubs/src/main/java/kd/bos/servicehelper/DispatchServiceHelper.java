// Stand-in for the platform's kd.bos API: calls a service that kd.<cloud>.<app>.mservice.ServiceFactory
// names, by its public method of that name and argument count.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;

import stubs.Host;

public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
                                          Object... paras) {
        Object service = Host.getService(cloudId, appId, serviceName);
        try {
            return Host.getMethod(service, methodName, paras.length).invoke(service, paras);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
