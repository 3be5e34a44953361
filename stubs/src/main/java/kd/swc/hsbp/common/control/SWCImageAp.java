/** Salary platform library replacement (kd.swc.hsbp): builds images. */
package kd.swc.hsbp.common.control;

import kd.bos.metadata.form.control.ImageAp;

public class SWCImageAp {
    public static class Builder extends SWCApBuilder<Builder, ImageAp> {
        public Builder(String key) {
            super(new ImageAp(), key);
        }

        public Builder setImageKey(String imageKey) {
            return set("imageKey", imageKey);
        }

        public Builder setImgWidth(String width) {
            return set("imgWidth", width);
        }
    }
}
