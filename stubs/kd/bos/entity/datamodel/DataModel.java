// Stand-in for the host platform: the data model of a form, holding the values of its fields.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DataModel {
    private final Map<String, Map<String, Object>> fields;
    private final AbstractBasePlugIn plugIn;
    private final Map<String, Object> values = new HashMap<>();
    private boolean initializing;
    private boolean dataChanged;

    /** fields: field key -> {"type": combo, text, integer, decimal or basedata, "entity": the base data's entity}. */
    public DataModel(Map<String, Map<String, Object>> fields, AbstractBasePlugIn plugIn) {
        this.fields = fields;
        this.plugIn = plugIn;
        fields.keySet().forEach(key -> values.put(key, convert(key, null)));
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    /** Converts the value to the field's type; a change marks the data changed and, outside beginInit and endInit, fires propertyChanged. */
    public void setValue(String key, Object value) {
        Object newValue = convert(key, value);
        if (Objects.equals(values.put(key, newValue), newValue)) {
            return;
        }
        dataChanged = true;
        if (!initializing) {
            plugIn.propertyChanged(new PropertyChangedArgs(new DynamicProperty(key), new ChangeData(newValue)));
        }
    }

    private Object convert(String key, Object value) {
        Map<String, Object> field = fields.get(key);
        switch ((String) field.get("type")) {
            case "integer":
                return value == null ? 0 : Integer.valueOf(value.toString());
            case "decimal":
                return value == null ? null : new BigDecimal(value.toString());
            case "basedata":
                return value == null || value instanceof DynamicObject ? value
                        : BusinessDataServiceHelper.loadSingle(value, (String) field.get("entity"));
            default:
                return value == null ? null : value.toString();
        }
    }

    public void beginInit() {
        initializing = true;
    }

    public void endInit() {
        initializing = false;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }
}
