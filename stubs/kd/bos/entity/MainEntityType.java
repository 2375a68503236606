// Stand-in for the host platform: the metadata of an entity, with its user option, operations and properties.
package kd.bos.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType implements IDataEntityType {
    private final String name;
    private final String userOption;
    private final Map<String, String> operations = new LinkedHashMap<>();
    private final Map<String, DynamicProperty> properties = new HashMap<>();

    public MainEntityType(String name, String userOption) {
        this.name = name;
        this.userOption = userOption;
    }

    public String getName() {
        return name;
    }

    public String getUserOption() {
        return userOption;
    }

    /** Operation key -> operation type. */
    public Map<String, String> getOperations() {
        return operations;
    }

    public Map<String, DynamicProperty> getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return properties.get(name);
    }
}
