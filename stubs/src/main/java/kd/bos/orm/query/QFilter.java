// Stand-in for the platform's kd.bos API: a query condition, "=" or "in"; values compare as text.
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * Operators other than "in" act as "=" here, unlike kd.bos, which honours ">" and "like".
     */
    public boolean test(Object fieldValue) {
        Collection<?> values = "in".equals(cp) ? (Collection<?>) value : Collections.singleton(value);
        return values.stream().anyMatch(v -> Objects.equals(text(v), text(fieldValue)));
    }

    private static String text(Object value) {
        return Objects.toString(DynamicObject.idOf(value), null);
    }
}
