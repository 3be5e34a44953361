/** Host platform stand-in (kd.bos): listens to tree node checks. */
package kd.bos.form.control.events;

public interface TreeNodeCheckListener {
    default void treeNodeCheck(TreeNodeCheckEvent evt) {
    }
}
