// Stand-in for the platform's kd.bos API: queries on the in-memory store.
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import stubs.Store;

public class QueryServiceHelper {
    /**
     * orderBys is ignored, so rows keep store order; the platform sorts by them.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                       String orderBys) {
        return Store.query(entityName, selectFields, filters);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DataSet dataSet = Store.query(entityName, selectFields, filters);
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (Row row : dataSet) {
            DynamicObject object = result.addNew();
            for (String fieldName : dataSet.getRowMeta().getFieldNames()) {
                object.set(fieldName, row.get(fieldName));
            }
        }
        return result;
    }
}
