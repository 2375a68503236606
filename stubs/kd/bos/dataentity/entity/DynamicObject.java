// Stand-in for the host platform: a stored row, with its primary key and named values.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {
    private final Object pkValue;
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** keyValues holds names and values in turn: "number", "bd_x", ... */
    public DynamicObject(Object pkValue, Object... keyValues) {
        this.pkValue = pkValue;
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put((String) keyValues[i], keyValues[i + 1]);
        }
    }

    public Object getPkValue() {
        return pkValue;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public String getString(String name) {
        return (String) values.get(name);
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
