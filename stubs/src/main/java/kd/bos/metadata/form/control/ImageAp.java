/** Host platform stand-in (kd.bos): the design-time description of an image. */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class ImageAp extends ControlAp {
    protected String getType() {
        return "image";
    }
}
