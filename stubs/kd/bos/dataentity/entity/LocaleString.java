// Stand-in for the host platform: a text that the host would hold in several languages.
package kd.bos.dataentity.entity;

public class LocaleString {
    private String text;

    public LocaleString(String text) {
        this.text = text;
    }

    public String getDefaultItem() {
        return text;
    }

    public void setLocaleValue(String text) {
        this.text = text;
    }
}
