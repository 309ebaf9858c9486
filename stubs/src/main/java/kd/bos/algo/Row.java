// Stand-in for the platform's kd.bos API: one row of a query.
package kd.bos.algo;

import java.util.Arrays;

public class Row {
    private final RowMeta rowMeta;
    private final Object[] values;

    public Row(RowMeta rowMeta, Object[] values) {
        this.rowMeta = rowMeta;
        this.values = values;
    }

    public Object get(int index) {
        return values[index];
    }

    public Object get(String fieldName) {
        return values[Arrays.asList(rowMeta.getFieldNames()).indexOf(fieldName)];
    }

    public Long getLong(int index) {
        return values[index] == null ? null : Long.valueOf(values[index].toString());
    }

    public String getString(int index) {
        return values[index] == null ? null : values[index].toString();
    }
}
