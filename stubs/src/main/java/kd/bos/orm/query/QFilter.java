/**
 * Stand-in for the host platform's QFilter: a condition on a property path, joined to others with
 * and / or (read left to right), evaluated against rows of the in-memory store.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter implements Serializable {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter other) {
        nests.add(new Object[] {"and", other});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        nests.add(new Object[] {"or", other});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testSelf(DynamicObject row) {
        List<Object> found = new ArrayList<>();
        collect(row, property, found);
        if (found.isEmpty()) {
            found.add(null);
        }
        boolean negative = cp.startsWith("not") || "!=".equals(cp) || "<>".equals(cp);
        for (Object v : found) {
            if (matches(v)) {
                return !negative;
            }
        }
        return negative;
    }

    /** The values at the path, through references and through every row of a collection. */
    static void collect(Object at, String path, List<Object> out) {
        if (at instanceof DynamicObjectCollection) {
            for (DynamicObject r : (DynamicObjectCollection) at) {
                collect(r, path, out);
            }
            return;
        }
        if (!(at instanceof DynamicObject)) {
            if (path.isEmpty()) {
                out.add(at);
            }
            return;
        }
        DynamicObject obj = (DynamicObject) at;
        if (path.isEmpty()) {
            out.add(obj.getPkValue());
            return;
        }
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        Object v = obj.get(head);
        if (v == null && dot < 0) {
            out.add(null);
            return;
        }
        collect(v, dot < 0 ? "" : path.substring(dot + 1), out);
    }

    private boolean matches(Object v) {
        switch (cp) {
            case "=":
            case "!=":
            case "<>":
                return same(v, value);
            case "in":
            case "not in":
                for (Object o : values(value)) {
                    if (same(v, o)) {
                        return true;
                    }
                }
                return false;
            case "like":
            case "not like": {
                String regex = String.valueOf(value).replace(".", "\\.").replace("%", ".*").replace("_", ".");
                return v != null && String.valueOf(v).matches(regex);
            }
            case "is null":
                return v == null || "".equals(v) || "0".equals(String.valueOf(v));
            case "is not null":
                return !(v == null || "".equals(v) || "0".equals(String.valueOf(v)));
            default:
                int c = compare(v, value);
                return (cp.contains(">") && c > 0) || (cp.contains("<") && c < 0) || (cp.contains("=") && c == 0);
        }
    }

    private static Collection<?> values(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            List<Object> list = new ArrayList<>();
            for (long l : (long[]) value) {
                list.add(l);
            }
            return list;
        }
        return Arrays.asList(value);
    }

    static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a == null || b == null) {
            return a == b || "".equals(a) || "".equals(b);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return bool(a) == bool(b);
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y) == 0;
        }
        return a.toString().equals(b.toString());
    }

    private static boolean bool(Object o) {
        return o instanceof Boolean ? (Boolean) o : "1".equals(o.toString()) || "true".equalsIgnoreCase(o.toString());
    }

    private static BigDecimal number(Object o) {
        if (o instanceof Number) {
            return new BigDecimal(o.toString());
        }
        try {
            return new BigDecimal(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return a instanceof Comparable && a.getClass() == b.getClass() ? ((Comparable) a).compareTo(b) : a.toString().compareTo(b.toString());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property + " " + cp + " " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
        for (Object[] nest : nests) {
            sb.append(' ').append(nest[0]).append(' ').append(nest[1]);
        }
        return sb.toString();
    }
}
