/** Host platform stand-in (kd.bos): the event fired when a tree node is checked. */
package kd.bos.form.control.events;

public class TreeNodeCheckEvent extends TreeNodeEvent {
    private final boolean checked;

    public TreeNodeCheckEvent(Object source, Object parentNodeId, Object nodeId, boolean checked) {
        super(source, parentNodeId, nodeId);
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }
}
