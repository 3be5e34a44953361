/**
 * Host platform stand-in (kd.bos): a form's data model. setValue on a header field, an entry row or
 * a sub-entry row of the entry's current row fires propertyChanged with the old and new value on
 * the form's plug-ins (unless inside beginInit/endInit or unchanged) and marks the model changed.
 */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import host.Store;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.plugin.IFormPlugin;

public abstract class AbstractFormDataModel implements IDataModel {
    private final MainEntityType type;
    private DynamicObject dataEntity;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final Set<String> changedFields = new LinkedHashSet<>();
    private List<IFormPlugin> plugins = new ArrayList<>();
    private List<String> log = new ArrayList<>();
    private boolean changed;
    private int initDepth;

    protected AbstractFormDataModel(MainEntityType type) {
        this.type = type;
    }

    /** The plug-ins that hear property changes, and the list the host prints changes from. */
    public void attach(List<IFormPlugin> plugins, List<String> log) {
        this.plugins = plugins;
        this.log = log;
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    public void createNewData() {
        dataEntity = type.createInstance();
        // an entry's default rows: its "rows" in the metadata
        com.alibaba.fastjson.JSONObject entries = type.getSettings().getJSONObject("entries");
        for (String e : entries == null ? java.util.Collections.<String>emptySet() : entries.keySet()) {
            for (int i = entries.getJSONObject(e).getIntValue("rows"); i > 0; i--) {
                dataEntity.getDynamicObjectCollection(e).addNew();
            }
        }
        changed = false;
        changedFields.clear();
    }

    public void load(Object pkId) {
        dataEntity = Store.load(type.getName(), pkId);
        if (dataEntity == null) {
            throw new IllegalArgumentException("No " + type.getName() + " row of id " + pkId);
        }
        changed = false;
        changedFields.clear();
    }

    public IDataEntityProperty getProperty(String key) {
        return type.findProperty(key);
    }

    private boolean isEntry(MainEntityType t) {
        return t.getParent() != null;
    }

    /** The data entity that holds the field: the header, or the row of its entry. */
    private DynamicObject owner(String key, int row, int parentRow) {
        DynamicProperty p = type.findProperty(key);
        if (p == null) {
            throw new IllegalArgumentException("No field " + key + " in " + type.getName());
        }
        MainEntityType t = (MainEntityType) p.getParent();
        if (!isEntry(t)) {
            return dataEntity;
        }
        DynamicObjectCollection rows = rows(t.getName(), parentRow);
        int r = row < 0 ? getEntryCurrentRowIndex(t.getName()) : row;
        return r >= 0 && r < rows.size() ? rows.get(r) : null;
    }

    /** The rows of an entry; for a sub-entry, those of the given (or current) row of its parent entry. */
    private DynamicObjectCollection rows(String entryKey, int parentRow) {
        MainEntityType t = type.getEntryType(entryKey);
        if (t == null) {
            throw new IllegalArgumentException("No entry " + entryKey + " in " + type.getName());
        }
        MainEntityType parent = t.getParent();
        if (!isEntry(parent)) {
            return dataEntity.getDynamicObjectCollection(entryKey);
        }
        DynamicObjectCollection parentRows = rows(parent.getName(), -1);
        int r = parentRow < 0 ? getEntryCurrentRowIndex(parent.getName()) : parentRow;
        if (r < 0 || r >= parentRows.size()) {
            return new DynamicObjectCollection(t, null);
        }
        return parentRows.get(r).getDynamicObjectCollection(entryKey);
    }

    public Object getValue(String key) {
        return getValue(key, -1);
    }

    public Object getValue(String key, int row) {
        DynamicObject o = owner(key, row, -1);
        return o == null ? null : o.get(key);
    }

    public void setValue(String key, Object value) {
        setValue(key, value, -1, -1);
    }

    public void setValue(String key, Object value, int row) {
        setValue(key, value, row, -1);
    }

    public void setValue(String key, Object value, int row, int parentRow) {
        DynamicObject o = owner(key, row, parentRow);
        if (o == null) {
            return;
        }
        Object old = o.get(key);
        o.set(key, value);
        Object now = o.get(key);
        if (same(old, now)) {
            return;
        }
        changed = true;
        DynamicProperty p = type.findProperty(key);
        LocaleString name = p.getDisplayName();
        changedFields.add(name == null ? key : name.toString());
        int r = isEntry((MainEntityType) p.getParent()) ? (row < 0 ? getEntryCurrentRowIndex(p.getParent().getName()) : row) : 0;
        log.add("value " + key + (r > 0 || isEntry((MainEntityType) p.getParent()) ? "[" + r + "]" : "") + " = " + show(now));
        if (initDepth == 0) {
            boolean ml = "multilang".equals(p.getKind());
            PropertyChangedArgs e = new PropertyChangedArgs(this, p,
                new ChangeData[] {new ChangeData(r, parentRow, o, ml ? localeRows(key, old) : old, ml ? localeRows(key, now) : now)});
            for (IFormPlugin plugin : new ArrayList<>(plugins)) {
                plugin.propertyChanged(e);
            }
        }
    }

    /** A multilang value as its change reports it: rows of localeid and text, here the one of the current language. */
    private static DynamicObjectCollection localeRows(String key, Object value) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        if (value != null) {
            DynamicObject row = new DynamicObject();
            row.set("localeid", RequestContext.get().getLang().toString());
            row.set(key, value);
            rows.add(row);
        }
        return rows;
    }

    static String show(Object v) {
        if (v instanceof DynamicObject) {
            DynamicObject d = (DynamicObject) v;
            return d.getPkValue() + (d.containsProperty("name") && d.get("name") != null ? " " + d.get("name") : "");
        }
        if (v instanceof DynamicObjectCollection) {
            List<String> ids = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) v) {
                Object ref = row.containsProperty("fbasedataid") ? row.get("fbasedataid") : row;
                ids.add(ref instanceof DynamicObject ? show(ref) : String.valueOf(ref));
            }
            return ids.toString();
        }
        return String.valueOf(v);
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(String.valueOf(((DynamicObject) a).getPkValue()), String.valueOf(((DynamicObject) b).getPkValue()));
        }
        if (a instanceof DynamicObjectCollection || b instanceof DynamicObjectCollection) {
            return show(a).equals(show(b));
        }
        if (a instanceof java.math.BigDecimal && b instanceof java.math.BigDecimal) {
            return ((java.math.BigDecimal) a).compareTo((java.math.BigDecimal) b) == 0;
        }
        return Objects.equals(a, b);
    }

    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return rows(entryKey, -1);
    }

    public DynamicObjectCollection getEntityEntity(String entryKey) {
        return getEntryEntity(entryKey);
    }

    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = rows(entryKey, -1);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    /** Takes in rows a plug-in added to the collection itself: ids where missing, seq by position, sub-entries too. */
    public void updateEntryCache(DynamicObjectCollection rows) {
        renumber(rows);
        for (DynamicObject row : rows) {
            if (row.getLong("id") == 0L) {
                row.set("id", Store.newId());
            }
            for (Object v : row.getValues().values()) {
                if (v instanceof DynamicObjectCollection && !row.getDataEntityType().getEntryTypes().isEmpty()) {
                    updateEntryCache((DynamicObjectCollection) v);
                }
            }
        }
        changed = true;
    }

    public int getEntryRowCount(String entryKey) {
        return rows(entryKey, -1).size();
    }

    public int getEntryCurrentRowIndex(String entryKey) {
        Integer r = currentRows.get(entryKey.toLowerCase());
        if (r == null) {
            return rows(entryKey, -1).isEmpty() ? -1 : 0;
        }
        return r;
    }

    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey.toLowerCase(), row);
    }

    private DynamicObject newRow(String entryKey) {
        MainEntityType t = type.getEntryType(entryKey);
        DynamicObject row = t.createInstance();
        row.set("id", Store.newId());
        return row;
    }

    public int createNewEntryRow(String entryKey) {
        return insertEntryRow(entryKey, rows(entryKey, -1).size());
    }

    public int insertEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = rows(entryKey, -1);
        int at = Math.max(0, Math.min(row, rows.size()));
        rows.add(at, newRow(entryKey));
        renumber(rows);
        changed = true;
        log.add("row added " + entryKey + "[" + at + "]");
        return at;
    }

    public int[] appendEntryRow(String entryKey, int row, int count) {
        int[] added = new int[count];
        for (int i = 0; i < count; i++) {
            added[i] = insertEntryRow(entryKey, row + i);
        }
        return added;
    }

    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        int n = setter.getCount();
        int[] added = new int[n];
        beginInit();
        try {
            for (int i = 0; i < n; i++) {
                added[i] = createNewEntryRow(entryKey);
                for (String f : setter.getFields()) {
                    setValue(f, setter.get(f, i), added[i]);
                }
            }
        } finally {
            endInit();
        }
        return added;
    }

    /** Adds count new rows to the entry. */
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        return appendEntryRow(entryKey, rows(entryKey, -1).size(), count);
    }

    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        DynamicObjectCollection rows = rows(entryKey, -1);
        int[] sorted = rowIndexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < rows.size()) {
                rows.remove(sorted[i]);
            }
        }
        renumber(rows);
        changed = true;
        log.add("rows deleted " + entryKey + Arrays.toString(sorted));
        Integer cur = currentRows.get(entryKey.toLowerCase());
        if (cur != null && cur >= rows.size()) {
            currentRows.put(entryKey.toLowerCase(), rows.size() - 1);
        }
        AfterDeleteRowEventArgs e = new AfterDeleteRowEventArgs(this, (EntryProp) type.findProperty(entryKey), sorted);
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.afterDeleteRow(e);
        }
    }

    public void deleteEntryData(String entryKey) {
        DynamicObjectCollection rows = rows(entryKey, -1);
        if (!rows.isEmpty()) {
            rows.clear();
            changed = true;
            log.add("rows cleared " + entryKey);
        }
    }

    private static void renumber(DynamicObjectCollection rows) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getDataEntityType() != null && rows.get(i).getDataEntityType().getProperties().containsKey("seq")) {
                rows.get(i).set("seq", i + 1);
            }
        }
    }

    public boolean getDataChanged() {
        return changed;
    }

    public void setDataChanged(boolean changed) {
        this.changed = changed;
        if (!changed) {
            changedFields.clear();
        }
    }

    public String getChangeDesc() {
        return String.join(", ", changedFields);
    }

    public void beginInit() {
        initDepth++;
    }

    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }
}
