// Stand-in for the host platform: the controller of a list view.
package kd.bos.mvc.list;

import kd.bos.list.IListView;

public class ListController {
    private final IListView view;

    public ListController(IListView view) {
        this.view = view;
    }

    public IListView getView() {
        return view;
    }
}
