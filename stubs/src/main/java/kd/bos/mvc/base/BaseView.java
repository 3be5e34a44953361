/**
 * Host platform stand-in (kd.bos): a form at run time. It opens a form from its metadata (plug-ins,
 * model, lifecycle events in order), keeps control states per key and per row, notifications,
 * the pending confirm, child forms and the page cache, runs operations with their before / after
 * events, and writes what a user would see to the host's output.
 */
package kd.bos.mvc.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSONObject;

import host.Store;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.EntryState;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.list.ListView;

public class BaseView implements IFormView {
    /** What the user sees, line by line; the host prints and clears it after each command. */
    public static final List<String> OUTPUT = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, BaseView> VIEWS = new LinkedHashMap<>();

    protected final FormShowParameter parameter;
    protected final MainEntityType type;
    protected final BaseView parent;
    protected final List<IFormPlugin> plugins = new ArrayList<>();
    protected final List<BaseView> children = new ArrayList<>();
    protected IDataModel model;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Boolean> enable = new LinkedHashMap<>();
    private final Map<String, Boolean> mustInput = new LinkedHashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<String> log;
    private ConfirmCallBackListener pendingConfirm;
    private String pendingConfirmText;
    private String pendingConfirmValue;
    private BillOperationStatus billStatus;
    private Object returnData;
    private boolean closed;

    protected BaseView(FormShowParameter parameter, MainEntityType type, BaseView parent) {
        this.parameter = parameter;
        this.type = type;
        this.parent = parent;
        if (parameter.getPageId() == null) {
            parameter.setPageId(UUID.randomUUID().toString().replace("-", ""));
        }
        String prefix = "[" + parameter.getFormId() + "] ";
        this.log = new ArrayList<String>() {
            @Override
            public boolean add(String s) {
                return OUTPUT.add(prefix + s);
            }
        };
        synchronized (VIEWS) {
            VIEWS.put(parameter.getPageId(), this);
        }
    }

    /** Opens a form (or a list, for a ListShowParameter) from its metadata and runs its lifecycle. */
    public static BaseView open(FormShowParameter p, BaseView parent) {
        if (p instanceof ListShowParameter) {
            return ListView.openList((ListShowParameter) p, parent);
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType(p.getFormId());
        BaseView view = new BaseView(p, type, parent);
        if (p instanceof BillShowParameter) {
            view.billStatus = ((BillShowParameter) p).getBillStatus();
        }
        view.prepare("plugins");
        JSONObject controls = type.getSettings().getJSONObject("controls");
        for (String key : controls == null ? Collections.<String>emptySet() : controls.keySet()) {
            Object spec = controls.get(key);
            if (spec instanceof JSONObject && ((JSONObject) spec).containsKey("visible")) {
                view.visible.put(key, ((JSONObject) spec).getBoolean("visible"));
            }
        }
        EventObject e = view.start();
        Object pk = p instanceof BillShowParameter ? ((BillShowParameter) p).getPkId() : null;
        if (pk != null && !"0".equals(String.valueOf(pk))) {
            view.model.load(pk);
            for (IFormPlugin plugin : view.plugins) {
                plugin.afterLoadData(e);
            }
        } else {
            view.model.createNewData();
            for (IFormPlugin plugin : view.plugins) {
                plugin.afterCreateNewData(e);
            }
        }
        view.model.setDataChanged(false);
        view.bind();
        return view;
    }

    /** A form's plug-ins and model without its lifecycle, for an import of its rows. */
    public static BaseView forImport(String formId) {
        FormShowParameter p = new BillShowParameter();
        p.setFormId(formId);
        MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
        BaseView view = new BaseView(p, type, null);
        view.prepare("plugins");
        return view;
    }

    /** Creates the plug-ins the metadata names under pluginKind, and the model they hear. */
    protected void prepare(String pluginKind) {
        for (String name : type.getPlugins(pluginKind)) {
            try {
                IFormPlugin plugin = (IFormPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Cannot create plug-in " + name, ex);
            }
        }
        model = new BillModel(type);
        ((AbstractFormDataModel) model).attach(plugins, log);
    }

    /** The plug-ins' initialize and registerListener; gives the event object of the lifecycle. */
    protected EventObject start() {
        EventObject e = new EventObject(this);
        for (IFormPlugin plugin : plugins) {
            plugin.initialize();
        }
        for (IFormPlugin plugin : plugins) {
            plugin.registerListener(e);
        }
        return e;
    }

    protected void bind() {
        EventObject e = new EventObject(this);
        for (IFormPlugin plugin : plugins) {
            plugin.beforeBindData(e);
        }
        for (IFormPlugin plugin : plugins) {
            plugin.afterBindData(e);
        }
    }

    // ---- what the host and tests read ----

    public List<IFormPlugin> getPlugins() {
        return plugins;
    }

    public MainEntityType getFormType() {
        return type;
    }

    public BaseView getParent() {
        return parent;
    }

    public List<BaseView> getChildren() {
        return children;
    }

    /** The newest open child form, or null. */
    public BaseView getOpenChild() {
        for (int i = children.size() - 1; i >= 0; i--) {
            if (!children.get(i).closed) {
                return children.get(i);
            }
        }
        return null;
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public String getPendingConfirm() {
        return pendingConfirm == null ? null : pendingConfirmText;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    public Map<String, Control> getControls() {
        return controls;
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key.toLowerCase(), Boolean.TRUE);
    }

    public boolean isEnable(String key) {
        return enable.getOrDefault(key.toLowerCase(), Boolean.TRUE);
    }

    public boolean isEnable(String key, int row) {
        Boolean b = enable.get(key.toLowerCase() + "#" + row);
        return b == null ? isEnable(key) : b;
    }

    public boolean isMustInput(String key) {
        Boolean b = mustInput.get(key.toLowerCase());
        if (b != null) {
            return b;
        }
        Object spec = type.getSettings().getJSONObject("fields") == null ? null : type.getSettings().getJSONObject("fields").get(key);
        return spec instanceof JSONObject && ((JSONObject) spec).getBooleanValue("mustInput");
    }

    public void setMustInput(String key, boolean must) {
        mustInput.put(key.toLowerCase(), must);
        log.add("must input " + must + ": " + key);
    }

    public List<String> getLog() {
        return log;
    }

    /** The user answers the pending confirm. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener l = pendingConfirm;
        if (l == null) {
            throw new IllegalStateException("No confirm is showing");
        }
        pendingConfirm = null;
        // the host answers OK as Yes
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, l.getCallBackId(), result == MessageBoxResult.OK ? MessageBoxResult.Yes : result);
        e.setCustomVaule(pendingConfirmValue);
        for (IFormPlugin plugin : l.getPlugin() == null ? new ArrayList<>(plugins) : Collections.singletonList(l.getPlugin())) {
            plugin.confirmCallBack(e);
        }
    }

    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
        log.add("bill status " + billStatus);
    }

    // ---- IFormView ----

    public IDataModel getModel() {
        return model;
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        String k = key.toLowerCase();
        Control c = controls.get(k);
        if (c == null) {
            c = Control.create(this, k);
            controls.put(k, c);
        }
        OnGetControlArgs e = new OnGetControlArgs(this, k, c);
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.onGetControl(e);
        }
        return (T) e.getControl();
    }

    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    public String getEntityId() {
        return type.getName();
    }

    public String getPageId() {
        return parameter.getPageId();
    }

    public IPageCache getPageCache() {
        return new PageCache(getPageId());
    }

    public IFormView getParentView() {
        return parent;
    }

    public IFormView getView(String pageId) {
        synchronized (VIEWS) {
            return pageId == null ? null : VIEWS.get(pageId);
        }
    }

    public void setVisible(Boolean value, String... keys) {
        setState(visible, "visible", value, -1, keys);
    }

    public void setVisible(Boolean value, int row, String... keys) {
        setState(visible, "visible", value, row, keys);
    }

    public void setEnable(Boolean value, String... keys) {
        setState(enable, "enable", value, -1, keys);
    }

    public void setEnable(Boolean value, int row, String... keys) {
        setState(enable, "enable", value, row, keys);
    }

    /** Keeps a state of keys, of one entry row (key#row) or of the whole form (row -1). */
    private void setState(Map<String, Boolean> states, String name, Boolean value, int row, String... keys) {
        for (String key : keys) {
            states.put(key.toLowerCase() + (row < 0 ? "" : "#" + row), value);
        }
        log.add(name + " " + value + (row < 0 ? "" : " in row " + row) + ": " + String.join(", ", keys));
    }

    public void setStatus(OperationStatus status) {
        parameter.setStatus(status);
        log.add("status " + status);
    }

    public void updateView() {
        log.add("view updated");
    }

    /**
     * Refreshing one control, here or with a row in the overload below, does nothing in this stub
     * and writes no log line, while the platform sends that control's current value to the client.
     */
    public void updateView(String key) {
    }

    public void updateView(String key, int row) {
    }

    private void notify(String kind, String msg) {
        notifications.add(kind + ": " + msg);
        log.add(kind + ": " + msg);
    }

    public void showTipNotification(String msg) {
        notify("tip", msg);
    }

    /**
     * The delay is ignored in this stub; the platform uses it to set how long the tip stays shown.
     */
    public void showTipNotification(String msg, Integer delay) {
        notify("tip", msg);
    }

    public void showErrorNotification(String msg) {
        notify("error", msg);
    }

    public void showSuccessNotification(String msg) {
        notify("success", msg);
    }

    /**
     * Here too the delay is ignored, unlike the platform, where it sets how long the message stays
     * shown.
     */
    public void showSuccessNotification(String msg, Integer delay) {
        notify("success", msg);
    }

    public void showMessage(String msg) {
        notify("message", msg);
    }

    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(msg, null, options, ConfirmTypes.Default, listener, null, null);
    }

    public void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        showConfirm(msg, null, options, type, listener, null, null);
    }

    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        showConfirm(msg, detail, options, type, listener, null, null);
    }

    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener,
        Map<Integer, String> btnNameMaps) {
        showConfirm(msg, detail, options, type, listener, btnNameMaps, null);
    }

    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener,
        Map<Integer, String> btnNameMaps, String customValue) {
        // The platform sends the message box to the client and calls the plug-in back when the
        // user answers. In this stub the box is only recorded, and a newer confirm replaces one
        // not yet answered. No plug-in hears anything until answerConfirm is called.
        pendingConfirm = listener;
        pendingConfirmValue = customValue;
        pendingConfirmText = msg + (detail == null || detail.isEmpty() ? "" : " (" + detail + ")");
        notifications.add("confirm: " + pendingConfirmText);
        log.add("confirm " + options + (btnNameMaps == null ? "" : " " + btnNameMaps.values()) + ": " + pendingConfirmText);
    }

    public void showForm(FormShowParameter p) {
        String filters = p instanceof ListShowParameter ? " filters " + ((ListShowParameter) p).getListFilterParameter().getQFilters() : "";
        log.add("opens " + p.getFormId() + (p instanceof ListShowParameter ? " of " + ((ListShowParameter) p).getBillFormId() : "")
            + " " + p.getCustomParams() + filters
            + (p.getOpenStyle().getTargetKey() == null ? "" : " in " + p.getOpenStyle().getTargetKey()));
        String target = p.getOpenStyle().getTargetKey();
        for (BaseView c : new ArrayList<>(children)) {
            if (target != null && target.equals(c.parameter.getOpenStyle().getTargetKey())) {
                c.close();  // a container shows one form: the new one replaces it
            }
        }
        // Unlike the platform, which asks the client to open the form and runs its plug-ins in a
        // later request, this stub builds the child and runs its whole lifecycle inside this call.
        BaseView child = open(p, this);
        children.add(child);
    }

    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.beforeClosed(e);
        }
        if (e.isCancel()) {
            log.add("close cancelled");
            return;
        }
        closed = true;
        log.add("closed");
        for (BaseView c : children) {
            if (c.parameter.getOpenStyle().getTargetKey() != null) {
                c.close();  // forms shown in its containers close with it
            }
        }
        synchronized (VIEWS) {
            VIEWS.remove(getPageId());
        }
        CloseCallBack cb = parameter.getCloseCallBack();
        if (parent != null && cb != null) {
            parent.closedCallBack(cb, returnData);
        }
        if (parent instanceof ListView) {
            ((ListView) parent).refresh();
        }
    }

    /** A child form opened with that callback closed. */
    public void closedCallBack(CloseCallBack cb, Object data) {
        ClosedCallBackEvent e = new ClosedCallBackEvent(this, cb.getActionId(), data);
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            if (cb.getPlugin() == plugin || (cb.getPlugin() == null && plugin.getClass().getName().equals(cb.getClassName()))) {
                plugin.closedCallBack(e);
                return;
            }
        }
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.closedCallBack(e);
        }
    }

    public void returnDataToParent(Object data) {
        returnData = data;
        log.add("returns to parent: " + data);
    }

    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        JSONObject ops = type.getSettings().getJSONObject("ops");
        Object spec = ops == null ? null : ops.get(operateKey);
        String opType = spec instanceof JSONObject ? ((JSONObject) spec).getString("type") : spec != null ? spec.toString() : operateKey;
        FormOperate op = new FormOperate(operateKey, opType, option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(op);
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.beforeDoOperation(before);
            if (before.isCancel()) {
                break;
            }
        }
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            result.setSuccess(false);
            log.add("operation " + operateKey + " cancelled");
            return result;
        }
        if ("saveparam".equals(opType)) {
            saveParam(option, result);
        } else if (spec instanceof JSONObject && ((JSONObject) spec).containsKey("entry")) {
            entryOperation(opType, ((JSONObject) spec).getString("entry"));
        } else {
            run(opType, result);
        }
        log.add("operation " + operateKey + (result.isSuccess() ? " done" : " failed: " + result.getMessage()));
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(op, operateKey, result);
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.afterDoOperation(after);
        }
        return result;
    }

    /** The operation's own work on the data. */
    protected void run(String opType, OperationResult result) {
        DynamicObject data = model.getDataEntity();
        String status = null;
        // The platform runs an operation through its validators and operation plug-ins before it
        // writes to the database. This stub only checks must-input fields on save and submit, sets
        // the status field and saves the row to the host store. A type not listed below does no
        // work at all.
        switch (opType) {
            case "save":
                break;
            case "submit":
                status = "B";
                break;
            case "audit":
                status = "C";
                break;
            case "unsubmit":
            case "unaudit":
                status = "A";
                break;
            case "enable":
            case "disable":
                data.set("enable", "enable".equals(opType) ? "1" : "0");
                Store.save(data);
                model.setDataChanged(false);
                return;
            case "delete":
                Store.delete(type.getName(), data.getPkValue());
                return;
            case "close":
                close();
                return;
            default:
                return;
        }
        // only the operations that store entered data check the must-input fields
        String missing = "save".equals(opType) || "submit".equals(opType) ? missingInput() : null;
        if (missing != null) {
            result.setSuccess(false);
            result.setMessage("请填写“" + missing + "”。");
            notify("error", result.getMessage());
            return;
        }
        if (status != null && data.containsProperty("status")) {
            data.set("status", status);
        }
        result.getSuccessPkIds().add(Store.save(data));
        model.setDataChanged(false);
    }

    /** An entry operation of the metadata ({"type", "entry"}): a new row on the entry, or delete its selected rows. */
    private void entryOperation(String opType, String entry) {
        if ("newentry".equals(opType)) {
            model.createNewEntryRow(entry);
        } else if ("deleteentry".equals(opType)) {
            model.deleteEntryRows(entry, ((EntryGrid) getControl(entry)).getSelectRows());
        }
    }

    /**
     * A parameter form's save: its values become the JSON text kept in the metadata's "paramStore"
     * ({entity, field}) of the row whose id the option "id" gives. A field or an entry is kept under
     * its "param": a field's is its key there; an entry's, {key, value}, keeps the entry as an
     * object of each row's key field to its value field.
     */
    private void saveParam(OperateOption option, OperationResult result) {
        JSONObject target = type.getSettings().getJSONObject("paramStore");
        DynamicObject row = Store.load(target.getString("entity"), option.getVariableValue("id"));
        if (row == null) {
            result.setSuccess(false);
            result.setMessage("No " + target.getString("entity") + " row of id " + option.getVariableValue("id"));
            return;
        }
        DynamicObject data = model.getDataEntity();
        JSONObject params = new JSONObject(true);
        for (String part : new String[] {"fields", "entries"}) {
            JSONObject specs = type.getSettings().getJSONObject(part);
            for (String key : specs == null ? Collections.<String>emptySet() : specs.keySet()) {
                Object spec = specs.get(key);
                Object param = spec instanceof JSONObject ? ((JSONObject) spec).get("param") : null;
                if (param instanceof String) {
                    params.put((String) param, data.get(key));
                } else if (param instanceof JSONObject) {
                    JSONObject map = new JSONObject(true);
                    for (DynamicObject r : data.getDynamicObjectCollection(key)) {
                        Object k = r.get(((JSONObject) param).getString("key"));
                        if (k != null && !"".equals(k)) {
                            map.put(k.toString(), r.get(((JSONObject) param).getString("value")));
                        }
                    }
                    params.put(key, map);
                }
            }
        }
        row.set(target.getString("field"), params.toJSONString());
        Store.save(row);
        model.setDataChanged(false);
    }

    /** The display name (or key) of a shown must-input header field left empty, or null. */
    private String missingInput() {
        DynamicObject data = model.getDataEntity();
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : type.getProperties()) {
            String key = p.getName();
            Object v = data.get(key);
            // Rows of an entry are not looked at here, while the platform's must-input check of a
            // save also reports empty must-input fields in entry rows.
            if (isMustInput(key) && isVisible(key) && (v == null || "".equals(v.toString().trim()))) {
                return displayName(key);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceType) {
        // This stub serves only the data model and the client proxy, and any other type gives
        // null. The platform also hands plug-ins further services through this call, such as the
        // proxy of its plug-ins.
        if (serviceType == IDataModel.class) {
            return (T) model;
        }
        if (serviceType == IClientViewProxy.class) {
            return (T) new IClientViewProxy() {
                // The platform passes this call on to the control on the client, but here it is
                // only logged. The one exception is insertText on a rich text editor, which
                // appends its first argument to the editor's text, treating an absent text as
                // empty.
                public void invokeControlMethod(String key, String methodName, Object... args) {
                    log.add("client " + key + "." + methodName + java.util.Arrays.toString(args));
                    if ("insertText".equals(methodName) && getControl(key) instanceof kd.bos.form.control.RichTextEditor) {
                        kd.bos.form.control.RichTextEditor editor = getControl(key);
                        editor.setText((editor.getText() == null ? "" : editor.getText()) + args[0]);
                    }
                }

                public EntryState getEntryState(String entryKey) {
                    return ((EntryGrid) getControl(entryKey)).getEntryState();
                }
            };
        }
        return null;
    }

    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        Control c = getControl(key);
        c.setMetadata(metadata);
        log.add("drawn " + key + border(metadata) + ": " + Control.describe(metadata));
    }

    /** The border a drawn row shows: its own, else that of its first box; "" for none. */
    @SuppressWarnings("unchecked")
    private static String border(Map<String, Object> m) {
        Object b = m.get("borderTop");
        List<Map<String, Object>> items = (List<Map<String, Object>>) m.get("items");
        if (b == null && "row".equals(m.get("direction")) && items != null && !items.isEmpty()) {
            b = items.get(0).get("borderTop");
        }
        return b == null ? "" : " [" + b + "]";
    }

    public void createControlIndex(List<Control> list) {
        for (Control c : list) {
            c.setView(this);
            controls.put(c.getKey().toLowerCase(), c);
            if (c instanceof kd.bos.form.container.Container) {
                createControlIndex(((kd.bos.form.container.Container) c).getItems());
            }
        }
    }

    /** The field's display name from the metadata, or its key. */
    private String displayName(String key) {
        DynamicProperty p = type.findProperty(key);
        return p == null || p.getDisplayName() == null ? key : p.getDisplayName().toString();
    }
}
