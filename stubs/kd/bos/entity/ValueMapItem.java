// Stand-in for the host platform: an item of a combo property.
package kd.bos.entity;

public class ValueMapItem {
    private final String imageKey;
    private final String name;
    private final String value;
    private boolean itemVisible;

    public ValueMapItem(String imageKey, String name, String value, boolean itemVisible) {
        this.imageKey = imageKey;
        this.name = name;
        this.value = value;
        this.itemVisible = itemVisible;
    }

    public String getImageKey() {
        return imageKey;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isItemVisible() {
        return itemVisible;
    }

    public void setItemVisible(boolean itemVisible) {
        this.itemVisible = itemVisible;
    }
}
