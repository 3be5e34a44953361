/** Host platform stand-in: the tree model of a tree list: its root, current node and nodes hung by parent id. */
package host;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;

public class TreeModelImpl implements ITreeModel {
    private TreeNode root;
    private String currentNodeId;

    public TreeNode getRoot() {
        return root;
    }

    public void setRoot(TreeNode root) {
        this.root = root;
    }

    public String getCurrentNodeId() {
        return currentNodeId;
    }

    public void setCurrentNodeId(Object id) {
        this.currentNodeId = id == null ? null : id.toString();
    }

    public void addNode(String parentId, TreeNode node) {
        TreeNode parent = root == null ? null : root.getTreeNode(parentId);
        if (parent != null) {
            parent.addChild(node);
        }
    }
}
