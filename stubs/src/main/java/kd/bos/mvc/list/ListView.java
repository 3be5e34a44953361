/**
 * Host platform stand-in (kd.bos): a list at run time (a list, an F7 list or a tree list) over the
 * rows of an entity: the list plug-ins' filter panel, columns, filters, data provider and cell
 * formatting, the tree of a tree list, the selection, opening bills and returning picks.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Store;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.IListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.query.QFilter;
import host.TreeModelImpl;

public class ListView extends BaseView {
    private final ListShowParameter listParameter;
    private final List<FilterColumn> commonFilterColumns = new ArrayList<>();
    private final List<FilterColumn> schemeFilterColumns = new ArrayList<>();
    private final List<IListColumn> columns = new ArrayList<>();
    private final List<QFilter> extraFilters = new ArrayList<>();
    /** The default value of each filter column that has one, until the user searches that column. */
    private final Map<String, Object> defaultFilters = new LinkedHashMap<>();
    private final List<DynamicObject> rows = new ArrayList<>();
    private final List<Map<String, Object>> shown = new ArrayList<>();
    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private final ITreeModel treeModel = new TreeModelImpl();
    /** For an F7 list of a basedata field: the field and its row in the parent form. */
    private String f7Field;
    private int f7Row = -1;

    protected ListView(ListShowParameter p, MainEntityType type, BaseView parent) {
        super(p, type, parent);
        this.listParameter = p;
    }

    public static ListView openList(ListShowParameter p, BaseView parent) {
        if (p.getBillFormId() == null) {
            p.setBillFormId(p.getFormId());
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType(p.getBillFormId());
        ListView view = new ListView(p, type, parent);
        view.prepare("listPlugins");
        view.model.createNewData();
        EventObject e = view.start();
        for (IFormPlugin plugin : view.plugins) {
            if (plugin instanceof StandardTreeListPlugin) {
                ((StandardTreeListPlugin) plugin).initializeTree(e);
            }
        }
        JSONObject filters = type.getSettings().getJSONObject("filters");
        if (filters != null) {
            for (Object o : filters.getJSONArray("common") == null ? new JSONArray() : filters.getJSONArray("common")) {
                String field = o.toString();
                view.commonFilterColumns.add(field.contains(".") ? new CommonBaseDataFilterColumn(field) : new CommonFilterColumn(field));
            }
            for (Object o : filters.getJSONArray("scheme") == null ? new JSONArray() : filters.getJSONArray("scheme")) {
                view.schemeFilterColumns.add(new SchemeFilterColumn(o.toString()));
            }
        }
        view.fillComboItems();
        FilterContainerInitArgs init = new FilterContainerInitArgs(view, view.commonFilterColumns, view.schemeFilterColumns);
        for (AbstractListPlugin plugin : view.listPlugins()) {
            plugin.filterContainerInit(init);
        }
        for (FilterColumn c : view.commonFilterColumns) {
            if (c.getDefaultValue() != null) {
                view.defaultFilters.put(c.getFieldName(), c.getDefaultValue());
            }
        }
        JSONArray cols = type.getSettings().getJSONArray("columns");
        for (Object o : cols == null ? new JSONArray(java.util.Arrays.asList("number", "name")) : cols) {
            view.columns.add(new ColumnDesc(o.toString()));
        }
        BeforeCreateListColumnsArgs colArgs = new BeforeCreateListColumnsArgs(view, view.columns);
        for (AbstractListPlugin plugin : view.listPlugins()) {
            plugin.beforeCreateListColumns(colArgs);
        }
        view.bind();
        view.getLog().add("list of " + type.getName() + (view.listParameter.getFormId().equals(type.getName()) ? "" : " in " + p.getFormId())
            + "; filter columns " + view.commonFilterColumns + " " + view.schemeFilterColumns);
        view.refresh();
        return view;
    }

    /** Options of a combo filter column from the field's metadata ("options" of the field). */
    private void fillComboItems() {
        for (FilterColumn c : commonFilterColumns) {
            JSONObject fields = type.getSettings().getJSONObject("fields");
            Object spec = fields == null ? null : fields.get(c.getFieldName());
            if (spec instanceof JSONObject && ((JSONObject) spec).getJSONObject("options") != null) {
                for (Map.Entry<String, Object> opt : ((JSONObject) spec).getJSONObject("options").entrySet()) {
                    c.getComboItems().add(new ComboItem(new kd.bos.dataentity.entity.LocaleString(String.valueOf(opt.getValue())), opt.getKey()));
                }
            }
        }
    }

    public List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> list = new ArrayList<>();
        for (IFormPlugin p : plugins) {
            if (p instanceof AbstractListPlugin) {
                list.add((AbstractListPlugin) p);
            }
        }
        return list;
    }

    public String getBillFormId() {
        return listParameter.getBillFormId();
    }

    public ITreeModel getTreeModel() {
        return treeModel;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }

    public List<FilterColumn> getSchemeFilterColumns() {
        return schemeFilterColumns;
    }

    public List<IListColumn> getColumns() {
        return columns;
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    /** The rows as shown: column to formatted value. */
    public List<Map<String, Object>> getShownRows() {
        return shown;
    }

    public void setF7Field(String field, int row) {
        this.f7Field = field;
        this.f7Row = row;
    }

    public String getF7Field() {
        return f7Field;
    }

    public int getF7Row() {
        return f7Row;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selected;
    }

    /** The user selects rows by id. */
    public void select(Object... ids) {
        selected.clear();
        for (Object id : ids) {
            DynamicObject row = Store.find(getBillFormId(), id);
            ListSelectedRow r = new ListSelectedRow(row == null ? id : row.getPkValue());
            if (row != null && row.containsProperty("name")) {
                r.setName(row.getString("name"));
            }
            selected.add(r);
        }
    }

    /** The filters of the list: its parameter's, the plug-ins' setFilter, the tree node's and the searched ones. */
    public List<QFilter> currentFilters() {
        List<QFilter> filters = new ArrayList<>(listParameter.getListFilterParameter().getQFilters());
        if (listParameter.getListFilterParameter().getFilter() != null) {
            filters.add(listParameter.getListFilterParameter().getFilter());
        }
        SetFilterEvent e = new SetFilterEvent(this, null);
        for (AbstractListPlugin plugin : listPlugins()) {
            plugin.setFilter(e);
        }
        filters.addAll(e.getQFilters());
        filters.addAll(e.getCustomQFilters());
        filters.addAll(extraFilters);
        for (Map.Entry<String, Object> d : defaultFilters.entrySet()) {
            filters.add(new QFilter(filterField(d.getKey()), "=", d.getValue()));
        }
        return filters;
    }

    /** Reads the rows again and formats their cells. */
    public void refresh() {
        ListDataProvider provider = new ListDataProvider();
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        for (AbstractListPlugin plugin : listPlugins()) {
            plugin.beforeCreateListDataProvider(args);
        }
        if (args.getListDataProvider() != null) {
            provider = args.getListDataProvider();
        }
        provider.setEntityName(getBillFormId());
        List<QFilter> filters = currentFilters();
        provider.setFilters(filters);
        // This stub reads one page of at most 10000 rows from the start, whatever the list's page
        // size; the platform list loads its rows page by page as the user moves through them.
        DynamicObjectCollection data = provider.getData(0, 10000);
        rows.clear();
        rows.addAll(data);
        shown.clear();
        getLog().add("filters " + filters);
        for (DynamicObject row : rows) {
            Map<String, Object> cells = new LinkedHashMap<>();
            cells.put("id", row.getPkValue());
            for (IListColumn col : columns) {
                Object v = row.get(col.getListFieldKey());
                PackageDataEvent pe = new PackageDataEvent(col, row, v instanceof DynamicObject ? ((DynamicObject) v).getString("name") : v);
                for (AbstractListPlugin plugin : listPlugins()) {
                    plugin.packageData(pe);
                }
                cells.put(col.getListFieldKey(), pe.getFormatValue());
            }
            shown.add(cells);
            getLog().add("row " + cells);
        }
    }

    /** The user searches the filter panel: field = value, as the scheme filter gives them. */
    public void searchFilter(String field, String value) {
        Map<String, List<Map<String, List<Object>>>> values = new HashMap<>();
        List<Map<String, List<Object>>> scheme = new ArrayList<>();
        Map<String, List<Object>> one = new HashMap<>();
        one.put("FieldName", new ArrayList<>(java.util.Arrays.asList((Object) field)));
        one.put("Value", new ArrayList<>(java.util.Arrays.asList((Object) value)));
        scheme.add(one);
        values.put("schemefilter", scheme);
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(this, values);
        for (AbstractListPlugin plugin : listPlugins()) {
            plugin.filterContainerSearchClick(args);
        }
        extraFilters.clear();
        for (Map<String, List<Object>> f : values.get("schemefilter")) {
            String name = String.valueOf(f.get("FieldName").get(0));
            defaultFilters.remove(name);
            extraFilters.add(new QFilter(filterField(name), "in", f.get("Value")));
        }
        refresh();
    }

    /** The field a filter column filters by: a basedata column ("bizapp.name") by the id its options carry. */
    private String filterField(String name) {
        for (FilterColumn c : commonFilterColumns) {
            if (c.getFieldName().equals(name) && c instanceof CommonBaseDataFilterColumn) {
                return name.substring(0, name.indexOf('.')) + ".id";
            }
        }
        return name;
    }

    /** The user opens the F7 of a filter column: its list, filtered as the plug-ins say. */
    public void filterF7(String fieldName) {
        BeforeFilterF7SelectEvent e = new BeforeFilterF7SelectEvent(this, fieldName);
        for (AbstractListPlugin plugin : listPlugins()) {
            plugin.filterContainerBeforeF7Select(e);
        }
        if (e.isCancel()) {
            getLog().add("F7 of " + fieldName + " cancelled");
            return;
        }
        ListShowParameter p = ShowFormHelper.createShowListForm(refEntity(fieldName), true);
        p.getListFilterParameter().getQFilters().addAll(e.getQfilters());
        p.getListFilterParameter().getQFilters().addAll(e.getCustomQFilters());
        showForm(p);
    }

    /** The entity a filter column such as "bizapp.name" refers to. */
    private String refEntity(String fieldName) {
        return type.findProperty(fieldName.substring(0, fieldName.indexOf('.'))).getRefEntity();
    }

    /** The options of a common basedata filter column: rows of its entity, filtered as the plug-ins say. */
    public List<DynamicObject> filterColumnOptions(String fieldName) {
        SetFilterEvent e = new SetFilterEvent(this, fieldName);
        for (AbstractListPlugin plugin : listPlugins()) {
            plugin.filterColumnSetFilter(e);
        }
        List<QFilter> filters = new ArrayList<>(e.getQFilters());
        filters.addAll(e.getCustomQFilters());
        List<DynamicObject> options = Store.query(refEntity(fieldName), filters.toArray(new QFilter[0]));
        List<String> names = new ArrayList<>();
        for (DynamicObject o : options) {
            names.add(o.getPkValue() + " " + o.getString("name"));
        }
        getLog().add("options of " + fieldName + ": " + names);
        return options;
    }

    /** The user opens a bill from the list: new, or the selected row to modify or view. */
    public BaseView showBill(OperationStatus status) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(getBillFormId());
        p.setStatus(status);
        p.setBillStatus(BillOperationStatus.valueOf(status.name()));
        if (status != OperationStatus.ADDNEW) {
            if (selected.isEmpty()) {
                throw new IllegalStateException("Select a row first");
            }
            p.setPkId(selected.get(0).getPrimaryKeyValue());
        }
        BeforeShowBillFormEvent e = new BeforeShowBillFormEvent(this, p);
        for (AbstractListPlugin plugin : listPlugins()) {
            plugin.beforeShowBill(e);
        }
        if (e.isCancel()) {
            getLog().add("open bill cancelled");
            return null;
        }
        getLog().add("opens bill " + p.getFormId() + " " + status + (p.getCaption() == null ? "" : " caption " + p.getCaption()));
        showForm(p);
        return getOpenChild();
    }

    /** The user clicks a node of the tree list: the tree list's filter and the node's children. */
    public void treeNodeClick(String nodeId) {
        TreeNodeEvent te = new TreeNodeEvent(this, null, nodeId);
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof TreeNodeClickListener) {
                ((TreeNodeClickListener) plugin).treeNodeClick(te);
            }
        }
        RefreshNodeEvent re = new RefreshNodeEvent(this, nodeId);
        BuildTreeListFilterEvent be = new BuildTreeListFilterEvent(this, nodeId);
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof StandardTreeListPlugin) {
                ((StandardTreeListPlugin) plugin).refreshNode(re);
                ((StandardTreeListPlugin) plugin).buildTreeListFilter(be);
            }
        }
        getLog().add("node " + nodeId + " children " + re.getChildNodes());
        extraFilters.clear();
        extraFilters.addAll(be.getQFilters());
        refresh();
    }
}
