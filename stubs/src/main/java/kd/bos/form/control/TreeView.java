/** Host platform stand-in (kd.bos): a tree control: its nodes, focused and checked nodes, and listeners. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.mvc.base.BaseView;

public class TreeView extends Control {
    private final List<TreeNode> nodes = new ArrayList<>();
    private final List<TreeNodeClickListener> clickListeners = new ArrayList<>();
    private final List<TreeNodeCheckListener> checkListeners = new ArrayList<>();
    private final TreeState treeState = new TreeState();
    private boolean multi;
    private boolean rootVisible = true;

    public List<TreeNode> getNodes() {
        return nodes;
    }

    public void addNode(TreeNode node) {
        nodes.add(node);
        ((BaseView) view).getLog().add("tree " + key + " node " + outline(node));
    }

    /** A node and its children, short: "id text (child, child (grandchild))". */
    private static String outline(TreeNode node) {
        if (node == null || node.getChildren() == null || node.getChildren().isEmpty()) {
            return String.valueOf(node);
        }
        List<String> kids = new ArrayList<>();
        for (TreeNode c : node.getChildren()) {
            kids.add(outline(c));
        }
        return node + " (" + String.join(", ", kids) + ")";
    }

    public void addNodes(List<TreeNode> list) {
        for (TreeNode node : list) {
            addNode(node);
        }
    }

    public void updateNode(TreeNode node) {
        ((BaseView) view).getLog().add("tree " + key + " node " + node + (node.getChildren() == null ? "" : ": " + node.getChildren()));
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).getId().equals(node.getId())) {
                nodes.set(i, node);
                return;
            }
        }
        nodes.add(node);
    }

    /** The node with that id among the tree's nodes and their children. */
    public TreeNode findNode(String id) {
        for (TreeNode n : nodes) {
            TreeNode found = n.getTreeNode(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Only writes a log line here: no node is expanded, and no children are loaded or changed,
     * whereas the platform's TreeView sends the client a command to expand that node.
     */
    public void expand(String nodeId) {
        ((BaseView) view).getLog().add("tree " + key + " expanded " + nodeId);
    }

    public void focusNode(TreeNode node) {
        treeState.focusNodeId = node == null ? null : node.getId();
        ((BaseView) view).getLog().add("tree " + key + " focused " + node);
    }

    public void uncheckNode(String nodeId) {
        treeState.checked.remove(nodeId);
        treeState.selected.remove(nodeId);
    }

    public void checkNodes(List<TreeNode> list) {
        for (TreeNode n : list) {
            treeState.checked.add(n.getId());
        }
        ((BaseView) view).getLog().add("tree " + key + " checked " + list);
    }

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    /**
     * This stub only stores the flag and nothing reads it, whereas in the platform it sets whether
     * the client draws the root node.
     */
    public void setRootVisible(boolean rootVisible) {
        this.rootVisible = rootVisible;
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        clickListeners.add(listener);
    }

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        checkListeners.add(listener);
    }

    public TreeState getTreeState() {
        return treeState;
    }

    /** The user clicks a node. */
    public void treeNodeClick(String parentId, String nodeId) {
        treeState.focusNodeId = nodeId;
        treeState.selected.clear();
        treeState.selected.add(nodeId);
        TreeNodeEvent e = new TreeNodeEvent(this, parentId, nodeId);
        for (TreeNodeClickListener l : new ArrayList<>(clickListeners)) {
            l.treeNodeClick(e);
        }
    }

    /** The user checks nodes. */
    public void check(String... ids) {
        for (String id : ids) {
            treeState.checked.add(id);
            TreeNodeCheckEvent e = new TreeNodeCheckEvent(this, null, id, true);
            for (TreeNodeCheckListener l : new ArrayList<>(checkListeners)) {
                l.treeNodeCheck(e);
            }
        }
    }

    /** What the client reports of the tree: the focused node, the selected ids and the checked nodes. */
    public class TreeState {
        private String focusNodeId;
        private final List<String> selected = new ArrayList<>();
        private final List<String> checked = new ArrayList<>();

        public String getFocusNodeId() {
            return focusNodeId;
        }

        public List<String> getSelectedNodeId() {
            return selected;
        }

        public List<String> getCheckedNodeIds() {
            return checked;
        }

        /** The checked nodes as the client gives them: maps of id, parentid and text. */
        public List<Map<String, Object>> getSelectedNodes() {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String id : checked) {
                TreeNode n = findNode(id);
                Map<String, Object> m = new HashMap<>();
                m.put("id", id);
                m.put("parentid", n == null ? null : n.getParentid());
                m.put("text", n == null ? null : n.getText());
                list.add(m);
            }
            return list;
        }

        public Map<String, Object> getFocusNode() {
            Map<String, Object> m = new HashMap<>();
            m.put("id", focusNodeId);
            return m;
        }
    }
}
