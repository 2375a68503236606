// Stand-in for the host platform: the stored rows of each entity, held in memory.
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    private static final Map<String, Map<Object, DynamicObject>> ROWS = new HashMap<>();

    public static void save(String entity, DynamicObject row) {
        ROWS.computeIfAbsent(entity, e -> new LinkedHashMap<>()).put(row.getPkValue(), row);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return ROWS.getOrDefault(entity, Map.of()).get(pk);
    }

    /** The first stored row of the entity that matches every filter, or null. */
    public static DynamicObject loadSingleFromCache(String entity, String fields, QFilter[] filters) {
        for (DynamicObject row : ROWS.getOrDefault(entity, Map.of()).values()) {
            boolean match = true;
            for (QFilter filter : filters) {
                match &= filter.match(row);
            }
            if (match) {
                return row;
            }
        }
        return null;
    }
}
