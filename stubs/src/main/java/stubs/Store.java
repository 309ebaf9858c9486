// Stand-in for the platform: its database, held in memory as a JSON tree of DynamicObjects.
package stubs;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * The whole database here is one in-memory DynamicObject tree, read from a JSON file by load(File)
 * and written back only by save(File), unlike the platform, which keeps entities in a relational
 * database and has no such file step.
 */
public final class Store {
    public static final ObjectMapper MAPPER = new ObjectMapper()
            .enable(DeserializationFeature.USE_LONG_FOR_INTS, DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .setDateFormat(new SimpleDateFormat("yyyy-MM-dd"))
            .setTimeZone(TimeZone.getDefault());
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() * 1000);
    private static DynamicObject db;

    private Store() {
    }

    public static void load(File file) throws IOException {
        db = toObject(null, MAPPER.readValue(file, Map.class));
    }

    public static void save(File file) throws IOException {
        MAPPER.writerWithDefaultPrettyPrinter().writeValue(file, db);
    }

    public static DynamicObject getDb() {
        return db;
    }

    /**
     * Rollback in this stub is a deep copy of the whole tree, made by a JSON round trip through
     * MAPPER, which restore(DynamicObject) puts back in place; the platform's database undoes
     * changes through its transactions instead.
     */
    public static DynamicObject snapshot() {
        return copy(null, db);
    }

    public static void restore(DynamicObject snapshot) {
        db = snapshot;
    }

    public static long genLongId() {
        return IDS.incrementAndGet();
    }

    public static DynamicObjectCollection objects(String entity) {
        return db.getDynamicObject("entities").getDynamicObjectCollection(entity);
    }

    /** Copies of the objects with a row matching every filter. */
    public static List<DynamicObject> load(String entity, QFilter[] filters) {
        return objects(entity).stream().filter(object -> matches(filters, object, null, null))
                .map(object -> copy(entity, object)).collect(Collectors.toList());
    }

    /** Inserts a copy of the object, or replaces the stored one with its id. */
    public static void save(DynamicObject object) {
        if (object.getPkValue() == null) {
            object.set("id", genLongId());
        }
        DynamicObjectCollection objects = objects(object.getEntityName());
        for (int i = 0; i < objects.size(); i++) {
            if (Objects.equals(objects.get(i).getString("id"), object.getString("id"))) {
                objects.set(i, copy(null, object));
                return;
            }
        }
        objects.add(copy(null, object));
    }

    /**
     * Fields "a, b.c alias": a row per object, or per row of the one entry that the fields name.
     */
    public static DataSet query(String entity, String selectFields, QFilter[] filters) {
        List<String[]> fields = Arrays.stream(selectFields.split(",")).map(field -> field.trim().split("\\s+"))
                .collect(Collectors.toList());
        DynamicObjectCollection objects = objects(entity);
        String entry = fields.stream().map(field -> field[0].split("\\.")[0])
                .filter(head -> objects.stream().anyMatch(object -> object.get(head) instanceof DynamicObjectCollection))
                .findFirst().orElse(null);
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject object : objects) {
            Object entryRows = entry == null ? Collections.singletonList(null) : object.get(entry);
            for (DynamicObject row : entryRows == null ? new DynamicObjectCollection() : (List<DynamicObject>) entryRows) {
                if (matches(filters, object, entry, row)) {
                    rows.add(fields.stream().map(field -> value(object, entry, row, field[0])).toArray());
                }
            }
        }
        return new DataSet(fields.stream().map(field -> field[field.length - 1]).toArray(String[]::new), rows);
    }

    private static boolean matches(QFilter[] filters, DynamicObject object, String entry, DynamicObject row) {
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            String[] names = filter.getProperty().split("\\.", 2);
            Object head = object.get(names[0]);
            boolean match = !names[0].equals(entry) && head instanceof DynamicObjectCollection
                    ? ((DynamicObjectCollection) head).stream().anyMatch(r -> filter.test(value(r, null, null, names[1])))
                    : filter.test(value(object, entry, row, filter.getProperty()));
            if (!match) {
                return false;
            }
        }
        return true;
    }

    private static Object value(DynamicObject object, String entry, DynamicObject row, String path) {
        String[] names = path.split("\\.");
        Object value = names[0].equals(entry) ? row : object.get(names[0]);
        for (int i = 1; i < names.length; i++) {
            value = value instanceof DynamicObject ? ((DynamicObject) value).get(names[i]) : null;
        }
        return DynamicObject.idOf(value);
    }

    public static DynamicObject copy(String entity, DynamicObject object) {
        return toObject(entity, MAPPER.convertValue(object, Map.class));
    }

    private static DynamicObject toObject(String entity, Map<String, Object> json) {
        DynamicObject object = new DynamicObject(entity);
        json.forEach((key, value) -> object.set(key, toValue(value)));
        return object;
    }

    private static Object toValue(Object json) {
        if (json instanceof Map) {
            return toObject(null, (Map<String, Object>) json);
        }
        if (json instanceof List && ((List<?>) json).stream().allMatch(Map.class::isInstance)) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ((List<?>) json).forEach(row -> rows.add((DynamicObject) toValue(row)));
            return rows;
        }
        return json;
    }
}
