// Stand-in for the host platform: a property of an entity type or a form.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicProperty {
    private final String name;

    public DynamicProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
