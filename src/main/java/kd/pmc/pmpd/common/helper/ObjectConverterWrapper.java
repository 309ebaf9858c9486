/*
 * Converts loosely typed field values to a boolean or a long, treating null as false or zero.
 */
package kd.pmc.pmpd.common.helper;

/**
 * 类型转换：Boolean、数字或文本
 */
public class ObjectConverterWrapper {

    /**
     * null为false
     */
    public static boolean getBoolean(Object value) {
        if (value instanceof Number) {
            // The value is truncated first, so 0.5 gives false.
            return ((Number) value).intValue() != 0;
        }
        // Any text other than true, ignoring case, gives false.
        return value != null && Boolean.parseBoolean(value.toString().trim());
    }

    /**
     * null或空文本为0
     */
    public static long getLong(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value == null ? "" : value.toString().trim();
        // Text must be a whole number; "1.5" throws NumberFormatException.
        return text.isEmpty() ? 0L : Long.parseLong(text);
    }
}
