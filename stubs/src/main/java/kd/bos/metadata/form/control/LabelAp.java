/** Host platform stand-in (kd.bos): the design-time description of a label. */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp {
    protected String getType() {
        return "label";
    }
}
