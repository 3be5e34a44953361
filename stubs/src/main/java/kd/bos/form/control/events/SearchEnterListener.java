/** Host platform stand-in (kd.bos): listens to a search box. */
package kd.bos.form.control.events;

public interface SearchEnterListener {
    default void search(SearchEnterEvent evt) {
    }
}
