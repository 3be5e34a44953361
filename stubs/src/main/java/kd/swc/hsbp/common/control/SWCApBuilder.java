/** Salary platform library replacement (kd.swc.hsbp): builds a control's design-time description, property by property. */
package kd.swc.hsbp.common.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;

@SuppressWarnings("unchecked")
public abstract class SWCApBuilder<B extends SWCApBuilder<B, T>, T extends ControlAp> {
    protected final T ap;

    protected SWCApBuilder(T ap, String key) {
        this.ap = ap;
        ap.setKey(key);
    }

    protected B set(String name, Object value) {
        ap.setProperty(name, value instanceof LocaleString ? value.toString() : value);
        return (B) this;
    }

    public B setName(String text) {
        return set("text", text);
    }

    public B setWidth(Object width) {
        return set("width", width);
    }

    public B setHeight(Object height) {
        return set("height", height);
    }

    public B setGrow(int grow) {
        return set("grow", grow);
    }

    public B setShrink(int shrink) {
        return set("shrink", shrink);
    }

    public B setBackColor(String color) {
        return set("backColor", color);
    }

    public B setForeColor(String color) {
        return set("foreColor", color);
    }

    public B setFontSize(int size) {
        return set("fontSize", size);
    }

    public B setClickable(boolean clickable) {
        return set("clickable", clickable);
    }

    public B setBorderTop(String border) {
        return set("borderTop", border);
    }

    public B setBorderBottom(String border) {
        return set("borderBottom", border);
    }

    public B setBorderLeft(String border) {
        return set("borderLeft", border);
    }

    public B setBorderRight(String border) {
        return set("borderRight", border);
    }

    public B setMarginTop(String margin) {
        return set("marginTop", margin);
    }

    public B setMarginBottom(String margin) {
        return set("marginBottom", margin);
    }

    public B setPaddingTop(String padding) {
        return set("paddingTop", padding);
    }

    public B setPaddingBottom(String padding) {
        return set("paddingBottom", padding);
    }

    public B setPaddingLeft(String padding) {
        return set("paddingLeft", padding);
    }

    public B setPaddingRight(String padding) {
        return set("paddingRight", padding);
    }

    public B setRadius(String radius) {
        return set("radius", radius);
    }

    public T build() {
        return ap;
    }
}
