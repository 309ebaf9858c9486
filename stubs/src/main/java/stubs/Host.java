// Stand-in for the platform: it finds a service by name and calls it, or calls an event plug-in.
//   Host DB.json invoke SERVICE METHOD ARG...   (each ARG a JSON text)
//   Host DB.json event PLUGINCLASS KEY...
// It prints the returned value as JSON and writes the store back to DB.json; on an exception it
// prints the message on stderr, writes nothing and exits 1.
package stubs;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Arrays;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.servicehelper.DispatchServiceHelper;

public final class Host {
    private Host() {
    }

    public static void main(String[] args) {
        File db = new File(args[0]);
        try {
            Store.load(db);
            Object result = "event".equals(args[1]) ? event(args[2], Arrays.copyOfRange(args, 3, args.length))
                    : invoke(args[2], args[3], Arrays.copyOfRange(args, 4, args.length));
            System.out.println(SerializationUtils.toJsonString(result));
            Store.save(db);
        } catch (Exception e) {
            System.err.println(e.getMessage() == null ? e.toString() : e.getMessage());
            System.exit(1);
        }
    }

    public static Object invoke(String serviceName, String methodName, String... jsonArgs) {
        Type[] types = getMethod(getService("mmc", "pmpd", serviceName), methodName, jsonArgs.length)
                .getGenericParameterTypes();
        Object[] args = new Object[jsonArgs.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = Store.MAPPER.convertValue(SerializationUtils.fromJsonString(jsonArgs[i], Object.class),
                    Store.MAPPER.constructType(types[i]));
        }
        return DispatchServiceHelper.invokeBizService("mmc", "pmpd", serviceName, methodName, args);
    }

    public static Object event(String plugInClass, String... businessKeys) throws ReflectiveOperationException {
        IEventServicePlugin plugIn = (IEventServicePlugin) Class.forName(plugInClass).newInstance();
        return plugIn.handleEvent(new EntityEvent(Arrays.asList(businessKeys)));
    }

    public static Object getService(String cloudId, String appId, String serviceName) {
        try {
            Object service = Class.forName("kd." + cloudId + "." + appId + ".mservice.ServiceFactory")
                    .getMethod("getService", String.class).invoke(null, serviceName);
            if (service == null) {
                throw new IllegalArgumentException("No service " + serviceName);
            }
            return service;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Method getMethod(Object service, String methodName, int parameterCount) {
        return Arrays.stream(service.getClass().getMethods())
                .filter(method -> method.getName().equals(methodName) && method.getParameterCount() == parameterCount)
                .findFirst().orElseThrow(() -> new IllegalArgumentException("No method " + methodName));
    }
}
