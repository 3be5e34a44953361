/** Host platform stand-in (kd.bos): the event fired when a control not in the metadata is asked for. */
package kd.bos.form.events;

import java.util.EventObject;

public class OnGetControlArgs extends EventObject {
    private String key;
    private kd.bos.form.control.Control control;

    public OnGetControlArgs(Object source, String key, kd.bos.form.control.Control control) {
        super(source);
        this.key = key;
        this.control = control;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public kd.bos.form.control.Control getControl() {
        return control;
    }

    public void setControl(kd.bos.form.control.Control control) {
        this.control = control;
    }
}
