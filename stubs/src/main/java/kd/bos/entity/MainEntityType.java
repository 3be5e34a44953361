/**
 * Stand-in for the host platform's MainEntityType: an entity (or an entry of one) as its metadata
 * file describes it: display name, fields, entries, the plug-ins of its forms, control classes,
 * operations, and the file's other settings.
 */
package kd.bos.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType implements IDataEntityType, Serializable {
    private String name;
    private LocaleString displayName;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private final Map<String, MainEntityType> entryTypes = new LinkedHashMap<>();
    private MainEntityType parent;
    private JSONObject settings = new JSONObject();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public void addProperty(DynamicProperty p) {
        p.setParent(this);
        properties.add(p);
    }

    public MainEntityType getParent() {
        return parent;
    }

    public void setParent(MainEntityType parent) {
        this.parent = parent;
    }

    /** The settings of the metadata file: plugins, listPlugins, importPlugin, controls, ops and others. */
    public JSONObject getSettings() {
        return settings;
    }

    public void setSettings(JSONObject settings) {
        this.settings = settings;
    }

    public List<String> getPlugins(String kind) {
        List<String> list = new ArrayList<>();
        if (settings.getJSONArray(kind) != null) {
            for (Object o : settings.getJSONArray(kind)) {
                list.add(o.toString());
            }
        }
        return list;
    }

    public Map<String, MainEntityType> getEntryTypes() {
        return entryTypes;
    }

    /** The type of an entry, sub-entry or multi-select field of this entity or of its entries. */
    public MainEntityType getEntryType(String key) {
        MainEntityType t = entryTypes.get(key.toLowerCase());
        if (t != null) {
            return t;
        }
        for (MainEntityType e : entryTypes.values()) {
            t = e.getEntryType(key);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** The field of this entity, or of one of its entries, with that name. */
    public DynamicProperty findProperty(String key) {
        DynamicProperty p = (DynamicProperty) properties.get(key);
        if (p != null) {
            return p;
        }
        for (MainEntityType e : entryTypes.values()) {
            p = e.findProperty(key);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> all = new LinkedHashMap<>();
        for (IDataEntityProperty p : properties) {
            String kind = ((DynamicProperty) p).getKind();
            if (!"entry".equals(kind) && !"subentry".equals(kind)) {
                all.put(p.getName(), p);
            }
        }
        for (MainEntityType e : entryTypes.values()) {
            if (e.getProperties().get("fbasedataid") == null) {
                all.putAll(e.getAllFields());
            }
        }
        all.remove("id");
        all.remove("seq");
        return all;
    }

    public DynamicObject createInstance() {
        DynamicObject obj = new DynamicObject(this);
        for (IDataEntityProperty p : properties) {
            Object def = ((DynamicProperty) p).getDefaultValue();
            obj.set(p.getName(), def);
        }
        return obj;
    }
}
