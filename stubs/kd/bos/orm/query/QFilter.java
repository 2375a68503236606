// Stand-in for the host platform: a query filter; this stand-in compares with "=" only.
package kd.bos.orm.query;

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

    public boolean match(DynamicObject row) {
        return "=".equals(cp) && Objects.equals(row.get(property), value);
    }
}
