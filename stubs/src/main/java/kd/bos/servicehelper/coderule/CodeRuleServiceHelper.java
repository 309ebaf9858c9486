// Stand-in for the platform's kd.bos API: bill numbers, a running number per entity.
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import stubs.Store;

public class CodeRuleServiceHelper {
    public static String getNumber(String entityName, DynamicObject dataEntity, String orgId) {
        return String.format("%s-%04d", entityName, Store.objects(entityName).size() + 1);
    }
}
