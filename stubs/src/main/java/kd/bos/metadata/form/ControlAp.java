/** Host platform stand-in (kd.bos): the design-time description of a control: its key, its properties, and what it builds at run time. */
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.control.Control;

public abstract class ControlAp {
    private String key;
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getId() {
        return key;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    protected abstract String getType();

    /** The control's metadata as the client gets it. */
    public Map<String, Object> createControl() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("key", key);
        m.put("type", getType());
        m.putAll(properties);
        return m;
    }

    /** The run-time control. */
    public Control buildRuntimeControl() {
        Control c = new Control();
        c.setKey(key);
        c.setMetadata(createControl());
        return c;
    }
}
