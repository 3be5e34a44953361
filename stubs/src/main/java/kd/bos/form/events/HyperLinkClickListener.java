/** Host platform stand-in (kd.bos): listens to hyperlink cells of an entry. */
package kd.bos.form.events;

public interface HyperLinkClickListener {
    default void hyperLinkClick(HyperLinkClickEvent evt) {
    }
}
