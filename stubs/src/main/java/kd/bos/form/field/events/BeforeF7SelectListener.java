/** Host platform stand-in (kd.bos): listens before a basedata field opens its F7. */
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent evt);
}
