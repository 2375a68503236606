// Stand-in for the host platform: where a shown form's close goes, a class by name or a plug-in.
package kd.bos.form;

public class CloseCallBack {
    private String className;
    private ICloseCallBack plugin;
    private final String actionId;

    public CloseCallBack(String className, String actionId) {
        this.className = className;
        this.actionId = actionId;
    }

    public CloseCallBack(ICloseCallBack plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public String getClassName() {
        return className;
    }

    public ICloseCallBack getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
