/** Host platform stand-in (kd.bos): listens to entry cell clicks. */
package kd.bos.form.control.events;

public interface CellClickListener {
    default void cellClick(CellClickEvent evt) {
    }
    
    default void cellDoubleClick(CellClickEvent evt) {
    }
}
