// Stand-in for the host platform: a master id property that points at another base data type.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MasterBasedataProp extends DynamicProperty {
    private final IDataEntityType complexType;

    public MasterBasedataProp(String name, IDataEntityType complexType) {
        super(name);
        this.complexType = complexType;
    }

    public IDataEntityType getComplexType() {
        return complexType;
    }
}
