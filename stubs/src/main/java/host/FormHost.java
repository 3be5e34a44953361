/**
 * Host platform stand-in: the start. Reads typed commands (from a file named as the first
 * argument, or standard input), one a line, '#' for comments, works the forms through the host
 * stand-in as a user would, and prints after each command what the user sees.
 */
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportEntityMapping;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.list.ListView;

public class FormHost {
    private BaseView current;

    public static void main(String[] args) throws Exception {
        FormHost host = new FormHost();
        BufferedReader in = args.length > 0 ? Files.newBufferedReader(Paths.get(args[0]), StandardCharsets.UTF_8)
            : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                host.run(line);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            for (String out : host.output()) {
                System.out.println("  " + out);
            }
        }
    }

    /** The form the user works now. */
    public BaseView current() {
        return current;
    }

    /** What the user saw since the last call. */
    public List<String> output() {
        synchronized (BaseView.OUTPUT) {
            List<String> lines = new ArrayList<>(BaseView.OUTPUT);
            BaseView.OUTPUT.clear();
            return lines;
        }
    }

    /** Runs one command. */
    public void run(String line) throws Exception {
        List<String> a = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line.trim());
        while (m.find()) {
            a.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        String cmd = a.get(0);
        switch (cmd) {
            case "data":
                Store.load(read(a.get(1)));
                break;
            case "sql":
                try (Connection c = new DBRoute(a.get(1)).connect(); Statement st = c.createStatement()) {
                    for (String sql : read(a.get(2)).split(";")) {
                        if (!sql.trim().isEmpty() && st.execute(sql)) {
                            try (java.sql.ResultSet rs = st.getResultSet()) {
                                while (rs.next()) {
                                    List<Object> row = new ArrayList<>();
                                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                                        row.add(rs.getObject(i));
                                    }
                                    BaseView.OUTPUT.add("[" + a.get(1) + "] " + row);
                                }
                            }
                        }
                    }
                }
                break;
            case "open":
            case "list": {
                FormShowParameter p = "list".equals(cmd) ? new ListShowParameter() : new BillShowParameter();
                p.setFormId(a.get(1));
                BaseView parent = null;
                int i = 2;
                if ("open".equals(cmd) && a.size() > 2 && !a.get(2).contains("=")) {
                    ((BillShowParameter) p).setPkId(a.get(2));
                    p.setStatus(OperationStatus.EDIT);
                    i = 3;
                }
                for (; i < a.size(); i++) {
                    String[] kv = a.get(i).split("=", 2);
                    if ("status".equals(kv[0])) {
                        p.setStatus(OperationStatus.valueOf(kv[1]));
                    } else if ("billstatus".equals(kv[0])) {
                        ((BillShowParameter) p).setBillStatus(BillOperationStatus.valueOf(kv[1]));
                    } else if ("parent".equals(kv[0])) {
                        parent = current;
                    } else if ("form".equals(kv[0])) {
                        ((ListShowParameter) p).setBillFormId(p.getFormId());
                        p.setFormId(kv[1]);
                    } else {
                        p.setCustomParam(kv[0], kv[1].startsWith("bool:") ? Boolean.valueOf(kv[1].substring(5))
                            : kv[1].startsWith("long:") ? Long.valueOf(kv[1].substring(5)) : kv[1]);
                    }
                }
                if (parent != null) {
                    parent.showForm(p);
                } else {
                    current = BaseView.open(p, null);
                }
                break;
            }
            case "set": {
                BaseView v = target(a.get(1));
                v.getModel().setValue(a.get(1), value(v, a.get(1), a.get(2)), a.size() > 3 ? Integer.parseInt(a.get(3)) : -1);
                break;
            }
            case "row":
                this.<EntryGrid>control(a.get(1)).selectRows(Integer.parseInt(a.get(2)));
                break;
            case "select":
                if (current instanceof ListView) {
                    ((ListView) current).select((Object[]) a.get(1).split(","));
                } else {
                    this.<EntryGrid>control(a.get(1)).selectRows(Arrays.stream(a.get(2).split(",")).mapToInt(Integer::parseInt).toArray());
                }
                break;
            case "click": {
                Control c = control(a.get(1));
                String op = c.getView() instanceof BaseView ? boundOperation((BaseView) c.getView(), a.get(1)) : null;
                if (op != null) {
                    c.getView().invokeOperation(op);
                } else {
                    c.click();
                }
                break;
            }
            case "item": {
                Set<ItemClickListener> done = new LinkedHashSet<>();
                for (BaseView v = current; v != null; v = v.getParent()) {
                    for (Control c : new ArrayList<>(v.getControls().values())) {
                        for (ItemClickListener l : new ArrayList<>(c.getItemClickListeners())) {
                            if (done.add(l)) {
                                l.itemClick(new kd.bos.form.control.events.ItemClickEvent(c, a.get(1), a.get(1)));
                            }
                        }
                    }
                    if (!done.isEmpty()) {
                        break;
                    }
                }
                BaseView owner = target(a.get(1));
                String op = boundOperation(owner, a.get(1));
                if (op != null) {
                    owner.invokeOperation(op);
                }
                break;
            }
            case "op":
                if (current instanceof ListView && Arrays.asList("new", "modify", "view").contains(a.get(1))) {
                    ((ListView) current).showBill("new".equals(a.get(1)) ? OperationStatus.ADDNEW
                        : "modify".equals(a.get(1)) ? OperationStatus.EDIT : OperationStatus.VIEW);
                } else {
                    target(a.get(1)).invokeOperation(a.get(1));
                }
                break;
            case "f7":
                if (current instanceof ListView) {
                    ((ListView) current).filterF7(a.get(1));
                } else {
                    this.<BasedataEdit>control(a.get(1)).showF7(a.size() > 2 ? Integer.parseInt(a.get(2)) : -1);
                }
                break;
            case "options":
                ((ListView) current).filterColumnOptions(a.get(1));
                break;
            case "pick":
                pick(a.subList(1, a.size()).toArray());
                break;
            case "confirm": {
                BaseView v = current;
                while (v.getPendingConfirm() == null && v.getParent() != null) {
                    v = v.getParent();
                }
                v.answerConfirm(MessageBoxResult.valueOf(a.get(1)));
                break;
            }
            case "return": {
                String text = a.get(1);
                current.returnDataToParent(text.startsWith("{") || text.startsWith("[") ? JSON.parse(text) : text);
                current.close();
                break;
            }
            case "close":
                current.close();
                break;
            case "hyperlink":
                this.<EntryGrid>control(a.get(1)).hyperLinkClick(a.get(2), Integer.parseInt(a.get(3)));
                break;
            case "cell":
                this.<EntryGrid>control(a.get(1)).cellClick(a.get(2), Integer.parseInt(a.get(3)));
                break;
            case "tree":
                if (current instanceof ListView && (!(((ListView) current).getControls().get(a.get(1)) instanceof TreeView)
                    || "treeview".equals(a.get(1))) && ((ListView) current).getTreeModel().getRoot() != null) {
                    ((ListView) current).treeNodeClick(a.get(2));
                } else {
                    TreeView tv = control(a.get(1));
                    kd.bos.entity.tree.TreeNode node = tv.findNode(a.get(2));
                    tv.treeNodeClick(node == null ? null : node.getParentid(), a.get(2));
                }
                break;
            case "filter":
                this.<kd.bos.form.control.FilterGrid>control(a.get(1)).addFilterRow(a.get(2), a.get(3), a.subList(4, a.size()).toArray());
                break;
            case "check":
                this.<TreeView>control(a.get(1)).check(a.subList(2, a.size()).toArray(new String[0]));
                break;
            case "search":
                if (current instanceof ListView && !(control(a.get(1)) instanceof Search)) {
                    ((ListView) current).searchFilter(a.get(1), a.get(2));
                } else {
                    this.<Search>control(a.get(1)).search(a.get(2));
                }
                break;
            case "import":
                importRows(a.get(1), read(a.get(2)));
                break;
            case "show":
                show(a.size() > 1 ? target(a.get(1)) : current);
                break;
            default:
                throw new IllegalArgumentException("Unknown command " + cmd);
        }
        // the newest open form, from the first form down; a form shown in a container without plug-ins is only looked at
        while (current != null && current.getParent() != null) {
            current = current.getParent();
        }
        for (BaseView child; current != null && (child = current.getOpenChild()) != null
            && !(child.getPlugins().isEmpty() && child.getFormShowParameter().getOpenStyle().getShowType() == kd.bos.form.ShowType.InContainer);) {
            current = child;
        }
    }

    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

    /** The open form nearest the current one that has the key (a field, a control or an operation). */
    private BaseView target(String key) {
        for (BaseView v = current; v != null; v = v.getParent()) {
            MainEntityType t = v.getFormType();
            JSONObject controls = t.getSettings().getJSONObject("controls");
            JSONObject ops = t.getSettings().getJSONObject("ops");
            if (t.findProperty(key) != null || (controls != null && controls.containsKey(key)) || v.getControls().containsKey(key)
                || (ops != null && ops.containsKey(key))) {
                return v;
            }
        }
        return current;
    }

    /** The operation a button or toolbar item is bound to in the metadata ("op" of the control), or null. */
    private static String boundOperation(BaseView v, String key) {
        Object spec = v.getFormType().getSettings().getJSONObject("controls");
        return spec instanceof JSONObject && ((JSONObject) spec).get(key) instanceof JSONObject
            ? ((JSONObject) spec).getJSONObject(key).getString("op") : null;
    }

    @SuppressWarnings("unchecked")
    private <T extends Control> T control(String key) {
        return (T) target(key).getControl(key);
    }

    private static Object value(BaseView view, String key, String text) {
        if ("null".equals(text)) {
            return null;
        }
        DynamicProperty p = view.getFormType().findProperty(key);
        return p != null && "mulbasedata".equals(p.getKind()) ? Arrays.asList((Object[]) text.split(",")) : text;
    }

    /** The user picks rows in the open list. */
    private void pick(Object[] ids) {
        ListView list = (ListView) current;
        list.select(ids);
        BaseView parent = list.getParent();
        if (list.getF7Field() != null && parent != null) {
            String field = list.getF7Field();
            DynamicProperty p = parent.getFormType().findProperty(field);
            Object value = "mulbasedata".equals(p.getKind()) ? Arrays.asList(list.getSelectedRows().getPrimaryKeyValues())
                : ids.length == 0 ? null : list.getSelectedRows().get(0).getPrimaryKeyValue();
            list.close();
            parent.getModel().setValue(field, value, list.getF7Row());
            BasedataEdit edit = parent.getControl(field);
            AfterF7SelectEvent e = new AfterF7SelectEvent(edit, list.getSelectedRows());
            for (AfterF7SelectListener l : new ArrayList<>(edit.getAfterF7SelectListeners())) {
                l.afterF7Select(e);
            }
        } else {
            list.returnDataToParent(list.getSelectedRows());
            list.close();
        }
    }

    /** Imports rows (a JSON array of field to value) into an entity, as the host's import does. */
    public void importRows(String formId, String json) {
        JSONArray rows = JSON.parseArray(json);
        BaseView view = BaseView.forImport(formId);
        MainEntityType type = view.getFormType();
        List<ImportBillData> datas = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            ImportEntityMapping mapping = new ImportEntityMapping();
            for (IDataEntityProperty p : type.getProperties()) {
                mapping.getCols().put(p.getName(), new ImportEntityMapping.ColInfo(p.getName(), view.isMustInput(p.getName())));
            }
            datas.add(new ImportBillData(rows.getJSONObject(i), mapping));
        }
        ImportLogger logger = new ImportLogger();
        String pluginName = type.getSettings().getString("importPlugin");
        try {
            BatchImportPlugin plugin = pluginName == null ? new BatchImportPlugin()
                : (BatchImportPlugin) Class.forName(pluginName).getDeclaredConstructor().newInstance();
            plugin.save(datas, logger);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (String msg : logger.getMessages()) {
            view.getLog().add("import error " + msg);
        }
        for (ImportBillData d : datas) {
            view.getModel().createNewData();
            BeforeImportDataEventArgs before = new BeforeImportDataEventArgs(view.getModel(), d.getData());
            for (IFormPlugin plugin : view.getPlugins()) {
                plugin.beforeImportData(before);
            }
            if (before.isCancel()) {
                continue;
            }
            view.getModel().beginInit();
            for (Map.Entry<String, Object> e : d.getData().entrySet()) {
                view.getModel().setValue(e.getKey(), e.getValue());
            }
            view.getModel().endInit();
            if (before.isFireAfterImportData()) {
                for (IFormPlugin plugin : view.getPlugins()) {
                    plugin.afterImportData(new ImportDataEventArgs(view.getModel(), d.getData()));
                }
            }
            view.getLog().add("imported " + show(view.getModel().getDataEntity(), Store.save(view.getModel().getDataEntity())));
        }
    }

    private static String show(DynamicObject obj, Object id) {
        return id + " " + obj.getValues().entrySet().stream().filter(e -> !(e.getValue() instanceof DynamicObjectCollection))
            .map(e -> e.getKey() + "=" + (e.getValue() instanceof DynamicObject ? ((DynamicObject) e.getValue()).getPkValue() : e.getValue()))
            .reduce((x, y) -> x + ", " + y).orElse("");
    }

    /** Prints the whole form: values, entry rows, and the states of hidden, locked and must-input keys. */
    private static void show(BaseView v) {
        List<String> log = v.getLog();
        if (v instanceof ListView) {
            ((ListView) v).refresh();
            return;
        }
        DynamicObject d = v.getModel().getDataEntity();
        log.add("form " + v.getFormShowParameter().getFormId() + " status " + v.getFormShowParameter().getStatus()
            + (v.getModel().getDataChanged() ? " (changed: " + v.getModel().getChangeDesc() + ")" : " (unchanged)"));
        log.add("values " + show(d, d.getPkValue()));
        for (String entry : v.getFormType().getEntryTypes().keySet()) {
            if (v.getFormType().getEntryTypes().get(entry).getProperties().get("fbasedataid") != null) {
                continue;
            }
            DynamicObjectCollection rows = v.getModel().getEntryEntity(entry);
            for (int i = 0; i < rows.size(); i++) {
                log.add(entry + "[" + i + "] " + show(rows.get(i), rows.get(i).getPkValue()));
                for (String sub : v.getFormType().getEntryTypes().get(entry).getEntryTypes().keySet()) {
                    for (DynamicObject r : rows.get(i).getDynamicObjectCollection(sub)) {
                        log.add("  " + sub + " " + show(r, r.getPkValue()));
                    }
                }
            }
        }
        List<String> states = new ArrayList<>();
        for (IDataEntityProperty p : v.getFormType().getAllFields().values()) {
            String k = p.getName();
            states.add(k + (v.isVisible(k) ? "" : " hidden") + (v.isEnable(k) ? "" : " locked") + (v.isMustInput(k) ? " required" : ""));
        }
        log.add("fields " + String.join(", ", states));
        if (v.getPendingConfirm() != null) {
            log.add("confirm showing: " + v.getPendingConfirm());
        }
    }
}
