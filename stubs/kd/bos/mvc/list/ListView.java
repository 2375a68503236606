// Stand-in for the host platform: a list view, whose controller is the source of its closes.
package kd.bos.mvc.list;

import kd.bos.form.FormConfig;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {
    private final ListController controller = new ListController(this);
    private int refreshCount;

    public ListView(String entityId, String listUserOption) {
        super(entityId, new ListShowParameter(new FormConfig(listUserOption)));
    }

    @Override
    public void refresh() {
        refreshCount++;
    }

    public int getRefreshCount() {
        return refreshCount;
    }

    @Override
    protected Object getController() {
        return controller;
    }
}
