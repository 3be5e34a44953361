/**
 * Host platform stand-in (kd.bos): a control of a form. Its class comes from the form's metadata
 * ("controls"), else from the kind of the field of the same key; it keeps the listeners plug-ins
 * register, which the host calls when the user works the control.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.mvc.base.BaseView;

public class Control {
    protected String key;
    protected IFormView view;
    private Map<String, Object> metadata;
    private final List<ClickListener> clickListeners = new ArrayList<>();
    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    public static Control create(BaseView view, String key) {
        JSONObject controls = view.getFormType().getSettings().getJSONObject("controls");
        Object spec = controls == null ? null : controls.get(key);
        String cls = spec instanceof JSONObject ? ((JSONObject) spec).getString("class") : (String) spec;
        if (cls == null) {
            DynamicProperty p = view.getFormType().findProperty(key);
            String kind = p == null ? "" : p.getKind();
            switch (kind) {
                case "basedata":
                case "mulbasedata":
                    cls = "kd.bos.form.field.BasedataEdit";
                    break;
                case "combo":
                    cls = "kd.bos.form.field.ComboEdit";
                    break;
                case "mulcombo":
                    cls = "kd.bos.form.field.MulComboEdit";
                    break;
                case "integer":
                case "long":
                case "decimal":
                    cls = "kd.bos.form.field.DecimalEdit";
                    break;
                case "entry":
                    cls = "kd.bos.form.control.EntryGrid";
                    break;
                case "subentry":
                    cls = "kd.bos.form.control.SubEntryGrid";
                    break;
                case "":
                    cls = "kd.bos.form.control.Control";
                    break;
                default:
                    cls = "kd.bos.form.field.TextEdit";
            }
        }
        Control c = null;
        for (String pkg : new String[] {"", "kd.bos.form.control.", "kd.bos.form.field.", "kd.bos.form.container."}) {
            try {
                c = (Control) Class.forName(pkg + cls).getDeclaredConstructor().newInstance();
                break;
            } catch (ReflectiveOperationException | RuntimeException e) {
                // try the next package
            }
        }
        if (c == null) {
            throw new IllegalArgumentException("No control class " + cls);
        }
        c.key = key;
        c.view = view;
        return c;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, Object> metadata) {
        this.metadata = metadata;
    }

    /** A control's drawn metadata, short: its texts in order. */
    public static String describe(Object metadata) {
        StringBuilder sb = new StringBuilder();
        collectText(metadata, sb);
        return sb.toString().trim();
    }

    private static void collectText(Object o, StringBuilder sb) {
        if (o instanceof Map) {
            Object text = ((Map<?, ?>) o).get("text");
            if (text != null) {
                sb.append(text).append(" | ");
            }
            for (Object v : ((Map<?, ?>) o).values()) {
                if (v instanceof Map || v instanceof List) {
                    collectText(v, sb);
                }
            }
        } else if (o instanceof List) {
            for (Object v : (List<?>) o) {
                collectText(v, sb);
            }
        }
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListeners.add(listener);
    }

    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }

    public List<ItemClickListener> getItemClickListeners() {
        return itemClickListeners;
    }

    /** The user clicks the control. */
    public void click() {
        EventObject e = new EventObject(this);
        for (ClickListener l : new ArrayList<>(clickListeners)) {
            l.click(e);
        }
    }

    /** The user clicks an item of this toolbar. */
    public void itemClick(String itemKey, String operationKey) {
        ItemClickEvent e = new ItemClickEvent(this, itemKey, operationKey);
        for (ItemClickListener l : new ArrayList<>(itemClickListeners)) {
            l.itemClick(e);
        }
    }

    public void setVisible(String viewKey, boolean visible) {
        view.setVisible(visible, key);
    }

    public void setFocus(boolean focus) {
        ((BaseView) view).getLog().add("focus " + key);
    }
}
