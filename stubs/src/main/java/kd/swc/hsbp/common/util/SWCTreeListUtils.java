/** Salary platform library replacement (kd.swc.hsbp): tree helpers. */
package kd.swc.hsbp.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

public class SWCTreeListUtils {
    /** The ids of the leaves beneath the node, or the node's own id when it is a leaf. */
    public static List<String> getLeafNodes(TreeNode node) {
        List<String> ids = new ArrayList<>();
        if (node == null) {
            return ids;
        }
        if (node.getChildren() == null || node.getChildren().isEmpty()) {
            ids.add(node.getId());
            return ids;
        }
        for (TreeNode child : node.getChildren()) {
            ids.addAll(getLeafNodes(child));
        }
        return ids;
    }
}
