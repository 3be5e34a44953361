/** Host platform stand-in (kd.bos): the event fired when a tree node is checked. */
package kd.bos.form.control.events;

import java.util.EventObject;

public class TreeNodeCheckEvent extends EventObject {
    private Object parentNodeId;
    private Object nodeId;
    private boolean checked;

    public TreeNodeCheckEvent(Object source, Object parentNodeId, Object nodeId, boolean checked) {
        super(source);
        this.parentNodeId = parentNodeId;
        this.nodeId = nodeId;
        this.checked = checked;
    }

    public Object getParentNodeId() {
        return parentNodeId;
    }

    public void setParentNodeId(Object parentNodeId) {
        this.parentNodeId = parentNodeId;
    }

    public Object getNodeId() {
        return nodeId;
    }

    public void setNodeId(Object nodeId) {
        this.nodeId = nodeId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
