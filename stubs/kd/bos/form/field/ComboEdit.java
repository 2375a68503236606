// Stand-in for the host platform: the control of a combo field.
package kd.bos.form.field;

import java.util.List;

import kd.bos.entity.property.ComboProp;
import kd.bos.form.control.Control;

public class ComboEdit extends Control {
    private final ComboProp property;
    private List<ComboItem> comboItems;

    public ComboEdit(String key, ComboProp property) {
        super(key);
        this.property = property;
    }

    public ComboProp getProperty() {
        return property;
    }

    /** The items last set on the control, or null when none were. */
    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }
}
