// Stand-in for the platform's kd.bos API: an object of the in-memory store (stubs.Store).
package kd.bos.dataentity.entity;

import com.fasterxml.jackson.annotation.JsonValue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import stubs.Store;

public class DynamicObject {
    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    @JsonValue
    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    /**
     * Builds the type from the keys set so far, so it lists only fields already given values, in
     * insertion order; the platform's type comes from the entity's metadata and lists every
     * declared field.
     */
    public DynamicObjectType getDynamicObjectType() {
        return new DynamicObjectType(values.keySet());
    }

    public String getString(String key) {
        Object value = idOf(values.get(key));
        return value == null ? null : value.toString();
    }

    public long getLong(String key) {
        String value = getString(key);
        return value == null || value.isEmpty() ? 0L : new BigDecimal(value).longValue();
    }

    public boolean getBoolean(String key) {
        String value = getString(key);
        return Boolean.parseBoolean(value) || "1".equals(value);
    }

    public BigDecimal getBigDecimal(String key) {
        String value = getString(key);
        return value == null || value.isEmpty() ? null : new BigDecimal(value);
    }

    public Date getDate(String key) {
        Object value = values.get(key);
        return value == null || value instanceof Date ? (Date) value : Store.MAPPER.convertValue(value, Date.class);
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) values.get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) values.computeIfAbsent(key, k -> new DynamicObjectCollection());
    }

    /** A reference reads as its id. */
    public static Object idOf(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
