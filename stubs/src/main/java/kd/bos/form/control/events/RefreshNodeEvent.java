/** Host platform stand-in (kd.bos): the event a tree list fires to fill a node's children. */
package kd.bos.form.control.events;

import java.util.EventObject;

public class RefreshNodeEvent extends EventObject {
    private Object nodeId;
    private java.util.List<kd.bos.entity.tree.TreeNode> childNodes = null;

    public RefreshNodeEvent(Object source, Object nodeId) {
        super(source);
        this.nodeId = nodeId;
    }

    public Object getNodeId() {
        return nodeId;
    }

    public void setNodeId(Object nodeId) {
        this.nodeId = nodeId;
    }

    public java.util.List<kd.bos.entity.tree.TreeNode> getChildNodes() {
        return childNodes;
    }

    public void setChildNodes(java.util.List<kd.bos.entity.tree.TreeNode> childNodes) {
        this.childNodes = childNodes;
    }
}
