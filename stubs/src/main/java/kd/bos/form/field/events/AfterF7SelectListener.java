/** Host platform stand-in (kd.bos): listens after an F7 pick was set. */
package kd.bos.form.field.events;

public interface AfterF7SelectListener {
    void afterF7Select(AfterF7SelectEvent evt);
}
