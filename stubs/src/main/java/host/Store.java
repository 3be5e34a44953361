/**
 * Host platform stand-in: the one in-memory store of rows per entity number, loaded from plain JSON
 * data files ({"entity": [{"id": 1, ...}]}, references by id). The list views, F7 lists, data
 * helpers and basedata loading read it; the save operation writes it.
 */
package host;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class Store {
    private static final Map<String, List<DynamicObject>> ROWS = new LinkedHashMap<>();
    private static long nextId = 1000000L;

    public static synchronized void clear() {
        ROWS.clear();
    }

    /** Adds the rows of a data file's text. */
    public static synchronized void load(String json) {
        JSONObject data = JSON.parseObject(json);
        for (String entity : data.keySet()) {
            JSONArray rows = data.getJSONArray(entity);
            MainEntityType type = EntityMetadataCache.find(entity);
            for (int i = 0; i < rows.size(); i++) {
                DynamicObject obj = toObject(type, rows.getJSONObject(i));
                if (type == null) {
                    obj.getValues().put("__entity", entity.toLowerCase());
                }
                put(entity, obj);
            }
        }
    }

    private static DynamicObject toObject(MainEntityType type, JSONObject row) {
        DynamicObject obj = type == null ? new DynamicObject() : new DynamicObject(type);
        for (Map.Entry<String, Object> e : row.entrySet()) {
            String key = e.getKey().toLowerCase();
            DynamicProperty p = type == null ? null : (DynamicProperty) type.getProperties().get(key);
            Object v = e.getValue();
            if (p == null) {
                obj.getValues().put(key, v instanceof JSONObject ? toObject(null, (JSONObject) v) : v);
            } else if ("entry".equals(p.getKind()) || "subentry".equals(p.getKind()) || "mulbasedata".equals(p.getKind())) {
                DynamicObjectCollection rows = new DynamicObjectCollection(type.getEntryType(key), obj);
                for (Object item : (JSONArray) v) {
                    if (item instanceof JSONObject) {
                        rows.add(toObject(rows.getDynamicObjectType(), (JSONObject) item));
                    } else {
                        DynamicObject ref = new DynamicObject(rows.getDynamicObjectType());
                        ref.getValues().put("fbasedataid", item);
                        rows.add(ref);
                    }
                }
                obj.getValues().put(key, rows);
            } else if ("basedata".equals(p.getKind())) {
                obj.getValues().put(key, v);
            } else {
                obj.set(key, v);
            }
        }
        if (!row.containsKey("id")) {
            obj.set("id", newId());
        }
        return obj;
    }

    public static synchronized long newId() {
        return ++nextId;
    }

    private static void put(String entity, DynamicObject obj) {
        List<DynamicObject> rows = rows(entity);
        long id = obj.getPkValue() instanceof Number ? ((Number) obj.getPkValue()).longValue() : 0L;
        if (id >= nextId) {
            nextId = id + 1;
        }
        rows.removeIf(r -> sameId(r.getPkValue(), obj.getPkValue()));
        rows.add(obj);
    }

    public static synchronized List<DynamicObject> rows(String entity) {
        return ROWS.computeIfAbsent(entity.toLowerCase(), k -> new ArrayList<>());
    }

    public static boolean sameId(Object a, Object b) {
        if (a == null || b == null) {
            return false;
        }
        return String.valueOf(a).trim().equals(String.valueOf(b).trim());
    }

    /** The stored row of that id, or null. */
    public static synchronized DynamicObject find(String entity, Object id) {
        if (entity == null) {
            return null;
        }
        if (id instanceof DynamicObject) {
            id = ((DynamicObject) id).getPkValue();
        }
        for (DynamicObject r : rows(entity)) {
            if (sameId(r.getPkValue(), id)) {
                return r;
            }
        }
        return null;
    }

    /** The stored rows that meet every filter. */
    public static synchronized List<DynamicObject> query(String entity, QFilter... filters) {
        List<DynamicObject> list = new ArrayList<>();
        for (DynamicObject r : rows(entity)) {
            boolean ok = true;
            for (QFilter f : filters == null ? new QFilter[0] : filters) {
                ok = ok && (f == null || f.test(r));
            }
            if (ok) {
                list.add(r);
            }
        }
        return list;
    }

    /** A copy of the stored row, for a form to edit. */
    public static synchronized DynamicObject load(String entity, Object id) {
        DynamicObject r = find(entity, id);
        return r == null ? null : copy(r);
    }

    /** Stores a copy of the data entity (references as ids), giving it and its rows ids; a new one, its creator and create time. */
    public static synchronized Object save(DynamicObject obj) {
        if (find(obj.getDataEntityType().getName(), obj.getPkValue()) == null && obj.containsProperty("creator")) {
            obj.set("creator", RequestContext.get().getUserId());
            obj.set("createtime", new Date());
        }
        assignIds(obj);
        put(obj.getDataEntityType().getName(), copy(obj));
        return obj.getPkValue();
    }

    private static void assignIds(DynamicObject obj) {
        if (obj.getLong("id") == 0L) {
            obj.set("id", newId());
        }
        for (Object v : obj.getValues().values()) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    assignIds(row);
                }
            }
        }
    }

    public static synchronized boolean delete(String entity, Object id) {
        return rows(entity).removeIf(r -> sameId(r.getPkValue(), id));
    }

    /** A copy of a row whose references are ids again, to be read from the store when used. */
    public static DynamicObject copy(DynamicObject src) {
        DynamicObject c = src.getDataEntityType() == null ? new DynamicObject() : new DynamicObject(src.getDataEntityType());
        for (Map.Entry<String, Object> e : src.getValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection old = (DynamicObjectCollection) v;
                DynamicObjectCollection rows = new DynamicObjectCollection(old.getDynamicObjectType(), c);
                for (DynamicObject row : old) {
                    rows.add(copy(row));
                }
                v = rows;
            } else if (v instanceof DynamicObject && src.getDataEntityType() != null) {
                v = ((DynamicObject) v).getPkValue();
            }
            c.getValues().put(e.getKey(), v);
        }
        return c;
    }
}
