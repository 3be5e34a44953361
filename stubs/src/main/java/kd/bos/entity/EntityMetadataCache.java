/**
 * Stand-in for the host platform's EntityMetadataCache: reads an entity's metadata from
 * forms/&lt;number&gt;.json on the classpath. The file gives "name", "fields" (name to a kind, or to
 * {type, entity, name, default, alias}), "entries" (name to {fields, entries}), "plugins",
 * "listPlugins", "importPlugin", "controls" (key to a control class), "ops" (key to an operation),
 * "query" ({entity, joins: [{alias, entity, name}], select: [...]}) and "extends" (a file whose
 * fields, entries and controls come first).
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String number) {
        MainEntityType type = find(number);
        if (type == null) {
            throw new IllegalArgumentException("No metadata for entity " + number);
        }
        return type;
    }

    /** The entity's metadata, or null when it has no metadata file. */
    public static MainEntityType find(String number) {
        if (number == null) {
            return null;
        }
        String key = number.toLowerCase();
        MainEntityType type = CACHE.get(key);
        if (type == null) {
            JSONObject json = read(key);
            if (json == null) {
                return null;
            }
            type = json.containsKey("query") ? new QueryEntityType() : new MainEntityType();
            type.setName(key);
            type.setSettings(json);
            type.setDisplayName(new LocaleString(json.getString("name")));
            fill(type, json);
            if (type instanceof QueryEntityType) {
                JSONObject q = json.getJSONObject("query");
                QueryEntityType qt = (QueryEntityType) type;
                qt.setEntityName(q.getString("entity"));
                JSONArray joins = q.getJSONArray("joins");
                for (int i = 0; joins != null && i < joins.size(); i++) {
                    JSONObject j = joins.getJSONObject(i);
                    qt.getJoinEntitys().add(new JoinEntity(j.getString("alias"), j.getString("entity"), j.getString("name")));
                }
                for (Object s : q.getJSONArray("select")) {
                    qt.getSelectFields().add(new QuerySelectField(s.toString()));
                }
            }
            CACHE.put(key, type);
        }
        return type;
    }

    static JSONObject read(String number) {
        try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("forms/" + number + ".json")) {
            if (in == null) {
                return null;
            }
            JSONObject json = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
            String base = json.getString("extends");
            if (base != null) {
                JSONObject merged = read(base);
                for (String part : new String[] {"fields", "entries", "controls", "ops"}) {
                    JSONObject all = merged.getJSONObject(part) == null ? new JSONObject(true) : merged.getJSONObject(part);
                    if (json.getJSONObject(part) != null) {
                        all.putAll(json.getJSONObject(part));
                    }
                    json.put(part, all);
                }
                for (String k : merged.keySet()) {
                    json.putIfAbsent(k, merged.get(k));
                }
            }
            return json;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void fill(MainEntityType type, JSONObject json) {
        JSONObject fields = json.getJSONObject("fields");
        if (fields == null || !fields.containsKey("id")) {
            type.addProperty(new DynamicProperty("id", "long"));
        }
        if (fields != null) {
            for (Map.Entry<String, Object> f : fields.entrySet()) {
                JSONObject spec = f.getValue() instanceof JSONObject ? (JSONObject) f.getValue() : new JSONObject();
                String kind = f.getValue() instanceof String ? (String) f.getValue() : spec.getString("type");
                String name = f.getKey().toLowerCase();
                DynamicProperty p = "basedata".equals(kind) ? new BasedataProp(name, kind) : new DynamicProperty(name, kind == null ? "text" : kind);
                p.setRefEntity(spec.getString("entity"));
                p.setDefaultValue(spec.get("default"));
                if (spec.containsKey("alias")) {
                    p.setAlias(spec.getString("alias"));
                }
                if (spec.getString("name") != null) {
                    p.setDisplayName(new LocaleString(spec.getString("name")));
                }
                type.addProperty(p);
                if ("mulbasedata".equals(kind)) {
                    MainEntityType item = new MainEntityType();
                    item.setName(name);
                    item.setParent(type);
                    item.addProperty(new DynamicProperty("id", "long"));
                    BasedataProp ref = new BasedataProp("fbasedataid", "basedata");
                    ref.setRefEntity(p.getRefEntity());
                    item.addProperty(ref);
                    type.getEntryTypes().put(name, item);
                }
            }
        }
        JSONObject entries = json.getJSONObject("entries");
        if (entries != null) {
            for (Map.Entry<String, Object> e : entries.entrySet()) {
                String name = e.getKey().toLowerCase();
                MainEntityType item = new MainEntityType();
                item.setName(name);
                item.setParent(type);
                JSONObject spec = (JSONObject) e.getValue();
                item.setDisplayName(new LocaleString(spec.getString("name")));
                fill(item, spec);
                item.addProperty(new DynamicProperty("seq", "integer"));
                type.addProperty(new EntryProp(name, type.getParent() == null ? "entry" : "subentry"));
                type.getEntryTypes().put(name, item);
            }
        }
    }
}
