// Stand-in for the host platform: the metadata of a base data entity.
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {
    private final String numberProperty;
    private final String nameProperty;
    private final String masteridPropName;
    private final int masteridType;

    public BasedataEntityType(String name, String numberProperty, String nameProperty, String masteridPropName, int masteridType) {
        super(name, null);
        this.numberProperty = numberProperty;
        this.nameProperty = nameProperty;
        this.masteridPropName = masteridPropName;
        this.masteridType = masteridType;
    }

    public String getNumberProperty() {
        return numberProperty;
    }

    public String getNameProperty() {
        return nameProperty;
    }

    public String getMasteridPropName() {
        return masteridPropName;
    }

    public int getMasteridType() {
        return masteridType;
    }
}
