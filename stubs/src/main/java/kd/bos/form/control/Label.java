/** Host platform stand-in (kd.bos): a label. */
package kd.bos.form.control;

import kd.bos.mvc.base.BaseView;

public class Label extends Control {
    private String text;

    public String getText() {
        return text;
    }

    /**
     * This stub stores the text and writes a log line, whereas the platform's Label also sends the
     * new text to the client.
     */
    public void setText(String text) {
        this.text = text;
        ((BaseView) view).getLog().add("label " + key + ": " + text);
    }
}
