// Stand-in for the host platform: a control of a form, whose click reaches its listening plug-ins.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;

public class Control {
    private final String key;
    private final List<AbstractBasePlugIn> clickListeners = new ArrayList<>();

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void addClickListener(AbstractBasePlugIn plugIn) {
        clickListeners.add(plugIn);
    }

    /** The host's part: a user's click on this control. */
    public void click() {
        for (AbstractBasePlugIn plugIn : clickListeners) {
            plugIn.click(new EventObject(this));
        }
    }
}
