// Stand-in for the host platform: the config of a list form.
package kd.bos.form;

public class FormConfig {
    private final String listUserOption;

    public FormConfig(String listUserOption) {
        this.listUserOption = listUserOption;
    }

    public String getListUserOption() {
        return listUserOption;
    }
}
