// Stand-in for the host platform: an item of a combo control; it keeps what the jobs read.
package kd.bos.form.field;

public class ComboItem {
    private final String value;
    private final boolean itemVisible;

    public ComboItem(String imageKey, String caption, String value, boolean itemVisible) {
        this.value = value;
        this.itemVisible = itemVisible;
    }

    public String getValue() {
        return value;
    }

    public boolean isItemVisible() {
        return itemVisible;
    }
}
