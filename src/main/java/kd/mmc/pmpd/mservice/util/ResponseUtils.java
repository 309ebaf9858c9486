/*
 * Builds the map a service returns, which always holds the three keys status, msg and result:
 * success leaves msg empty and carries the result, while failure carries the message and a null
 * result.
 */
package kd.mmc.pmpd.mservice.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务返回结果：status（success/failure）、msg、result
 */
public class ResponseUtils {

    public static Map<String, Object> success(Object result) {
        return response("success", "", result);
    }

    public static Map<String, Object> fail(String msg) {
        return response("failure", msg, null);
    }

    private static Map<String, Object> response(String status, String msg, Object result) {
        Map<String, Object> response = new HashMap<>(4);
        response.put("status", status);
        response.put("msg", msg);
        response.put("result", result);
        return response;
    }
}
