/**
 * Stand-in for the host platform's DynamicObject: values by property name (case-insensitive),
 * dotted paths through references, typed getters that give 0 / false / null for empty, and values
 * coerced to the field's kind when set. A reference read from the store holds the id until it is
 * first read, then the referenced row.
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;

public class DynamicObject implements Serializable {
    private MainEntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private DynamicObject parent;

    public DynamicObject() {
    }

    public DynamicObject(MainEntityType type) {
        this.type = type;
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    public DynamicObject getParent() {
        return parent;
    }

    public void setParent(DynamicObject parent) {
        this.parent = parent;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name.toLowerCase()) || (type != null && type.getProperties().containsKey(name));
    }

    public Object getPkValue() {
        return get("id");
    }

    private DynamicProperty prop(String name) {
        return type == null ? null : (DynamicProperty) type.getProperties().get(name);
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(name.substring(dot + 1));
            }
            return null;
        }
        String key = name.toLowerCase();
        DynamicProperty p = prop(key);
        Object v = values.get(key);
        if (p == null) {
            return v;
        }
        String kind = p.getKind();
        if ("basedata".equals(kind) && v != null && !(v instanceof DynamicObject)) {
            v = Store.find(p.getRefEntity(), v);
            values.put(key, v);
        } else if (v == null && "boolean".equals(kind)) {
            v = Boolean.FALSE;
        } else if (v == null && ("entry".equals(kind) || "subentry".equals(kind) || "mulbasedata".equals(kind))) {
            v = new DynamicObjectCollection(type.getEntryType(key), this);
            values.put(key, v);
        }
        return v;
    }

    public Object get(int index) {
        return get(type.getProperties().get(index).getName());
    }

    public void set(String name, Object value) {
        String key = name.toLowerCase();
        DynamicProperty p = prop(key);
        values.put(key, p == null ? value : coerce(p, value));
    }

    /** The value as the field's kind holds it; ids of a basedata field are read from the store. */
    private Object coerce(DynamicProperty p, Object v) {
        if (v instanceof LocaleString) {
            v = v.toString();
        }
        switch (p.getKind()) {
            case "basedata":
                if (v instanceof DynamicObject || v == null) {
                    return v;
                }
                if ("".equals(v.toString()) || "0".equals(v.toString())) {
                    return null;
                }
                return Store.find(p.getRefEntity(), v);
            case "mulbasedata": {
                DynamicObjectCollection rows = new DynamicObjectCollection(type.getEntryType(p.getName()), this);
                Collection<?> items = v instanceof Object[] ? java.util.Arrays.asList((Object[]) v)
                    : v instanceof Collection ? (Collection<?>) v : java.util.Collections.emptyList();
                for (Object item : items) {
                    if (item instanceof DynamicObject && ((DynamicObject) item).containsProperty("fbasedataid")
                        && rows.getDynamicObjectType() == ((DynamicObject) item).getDataEntityType()) {
                        rows.add((DynamicObject) item);
                    } else if (item instanceof DynamicObject && ((DynamicObject) item).containsProperty("fbasedataid")) {
                        // a row of another copy of the field (one deserialized): its reference
                        rows.addNew().set("fbasedataid", ((DynamicObject) item).get("fbasedataid"));
                    } else {
                        rows.addNew().set("fbasedataid", item);
                    }
                }
                return rows;
            }
            case "entry":
            case "subentry":
                return v;
            case "boolean":
                if (v == null) {
                    return Boolean.FALSE;
                }
                return v instanceof Boolean ? v : "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
            case "integer":
                return v == null || "".equals(v) ? 0 : v instanceof Number ? ((Number) v).intValue() : new BigDecimal(v.toString()).intValue();
            case "long":
                return v == null || "".equals(v) ? 0L : v instanceof Number ? ((Number) v).longValue() : new BigDecimal(v.toString()).longValue();
            case "decimal":
                return v == null || "".equals(v) ? null : v instanceof BigDecimal ? v : new BigDecimal(v.toString());
            case "date":
                return v == null || v instanceof Date || "".equals(v) ? ("".equals(v) ? null : v) : parseDate(v.toString());
            default:
                return v == null ? null : v.toString();
        }
    }

    private static Date parseDate(String s) {
        try {
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getString(String name) {
        Object v = get(name);
        if (v == null) {
            return null;
        }
        return v instanceof DynamicObject ? String.valueOf(((DynamicObject) v).getPkValue()) : v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null || "".equals(v)) {
            return 0L;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        return v instanceof Number ? ((Number) v).longValue() : new BigDecimal(v.toString().trim()).longValue();
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v == null) {
            return false;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    @Override
    public String toString() {
        return (type == null ? "" : type.getName()) + values;
    }
}
