/** Host platform stand-in (kd.bos): listens to toolbar item clicks. */
package kd.bos.form.control.events;

public interface ItemClickListener {
    default void itemClick(ItemClickEvent evt) {
    }
}
