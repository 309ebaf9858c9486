// Stand-in for the platform's kd.bos API: data access on the in-memory store.
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import stubs.Store;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    /**
     * This stub ignores algoKey, which kd.bos uses to name the query.
     */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        return Store.query(entityName, selectFields, filters);
    }

    public DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    public long genLongId(String entityName) {
        return Store.genLongId();
    }
}
