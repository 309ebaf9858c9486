// Stand-in for the platform's kd.bos API: JSON through Jackson; JSON integers read as Long.
package kd.bos.dataentity.serialization;

import com.fasterxml.jackson.core.JsonProcessingException;

import stubs.Store;

public class SerializationUtils {
    public static <T> T fromJsonString(String json, Class<T> type) {
        try {
            return Store.MAPPER.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String toJsonString(Object value) {
        try {
            return Store.MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
