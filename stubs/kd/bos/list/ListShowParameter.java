// Stand-in for the host platform: what a list is shown with.
package kd.bos.list;

import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private final FormConfig formConfig;

    public ListShowParameter(FormConfig formConfig) {
        this.formConfig = formConfig;
    }

    public FormConfig getFormConfig() {
        return formConfig;
    }
}
