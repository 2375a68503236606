// Stand-in for the host platform: a form view on a mobile device.
package kd.bos.mvc.form;

import kd.bos.form.IMobileView;

public class MobileFormView extends FormView implements IMobileView {
    public MobileFormView(String entityId) {
        super(entityId);
    }
}
