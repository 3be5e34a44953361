/** Host platform stand-in (kd.bos): listens to entry row clicks. */
package kd.bos.form.control.events;

public interface RowClickEventListener {
    default void entryRowClick(RowClickEvent evt) {
    }
}
