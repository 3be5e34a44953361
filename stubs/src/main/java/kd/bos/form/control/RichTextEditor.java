/** Host platform stand-in (kd.bos): a rich text editor and its text (the client's insertText is done by the view). */
package kd.bos.form.control;

import kd.bos.mvc.base.BaseView;

public class RichTextEditor extends Control {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        ((BaseView) view).getLog().add("editor " + key + " = " + text);
    }
}
