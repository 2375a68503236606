// Stand-in for the host platform: a list view.
package kd.bos.list;

public interface IListView {
    void refresh();
}
