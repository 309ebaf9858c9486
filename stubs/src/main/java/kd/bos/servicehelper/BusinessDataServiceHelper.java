// Stand-in for the platform's kd.bos API: loads copies of whole objects from the in-memory store.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;
import kd.bos.orm.query.QFilter;
import stubs.Store;

public class BusinessDataServiceHelper {
    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject[] objects = load(new Object[]{pk}, new EntityType(entityName));
        return objects.length == 0 ? null : objects[0];
    }

    public static DynamicObject[] load(Object[] pks, EntityType type) {
        List<DynamicObject> objects = Store.load(type.getName(), new QFilter("id", "in", Arrays.asList(pks)).toArray());
        return objects.toArray(new DynamicObject[0]);
    }

    /**
     * selectProperties is ignored and whole objects load; the platform loads only the named
     * properties.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return Store.load(entityName, filters).toArray(new DynamicObject[0]);
    }
}
