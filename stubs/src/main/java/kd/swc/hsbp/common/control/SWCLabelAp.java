/** Salary platform library replacement (kd.swc.hsbp): builds labels. */
package kd.swc.hsbp.common.control;

import kd.bos.metadata.form.control.LabelAp;

public class SWCLabelAp {
    public static class Builder extends SWCApBuilder<Builder, LabelAp> {
        public Builder(String key) {
            super(new LabelAp(), key);
        }
    }
}
