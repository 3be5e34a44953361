/** Host platform stand-in (kd.bos): the base of tree list plug-ins: the tree model and the tree events. */
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.list.ListView;

public abstract class StandardTreeListPlugin extends AbstractListPlugin {
    public ITreeModel getTreeModel() {
        return ((ListView) getView()).getTreeModel();
    }

    public void initializeTree(EventObject e) {
    }

    public void refreshNode(RefreshNodeEvent e) {
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }
}
