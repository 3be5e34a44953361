/** Salary platform library replacement (kd.swc.hsbp): builds flex panels. */
package kd.swc.hsbp.common.control;

import kd.bos.metadata.form.container.FlexPanelAp;

public class SWCFlexPanelAp {
    public static class Builder extends SWCApBuilder<Builder, FlexPanelAp> {
        public Builder(String key) {
            super(new FlexPanelAp(), key);
        }

        public Builder setDirection(String direction) {
            return set("direction", direction);
        }

        public Builder setJustifyContent(String value) {
            return set("justifyContent", value);
        }

        public Builder setAlignItems(String value) {
            return set("alignItems", value);
        }

        public Builder setWrap(boolean wrap) {
            return set("wrap", wrap);
        }

        public Builder setOverflow(String overflow) {
            return set("overflow", overflow);
        }
    }
}
