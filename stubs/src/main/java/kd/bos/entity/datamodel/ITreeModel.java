/** Host platform stand-in (kd.bos): the tree of a tree list. */
package kd.bos.entity.datamodel;

import kd.bos.entity.tree.TreeNode;

public interface ITreeModel {
    TreeNode getRoot();

    void setRoot(TreeNode root);

    String getCurrentNodeId();

    void setCurrentNodeId(Object id);

    void addNode(String parentId, TreeNode node);
}
