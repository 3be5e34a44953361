/*
 * Backs the edit form of an item definition whose entry rows map source fields (from an entity,
 * from an enum, or typed in) to aliases. On load it fills each row's display text and per-row edit
 * rights. Changing the query structure goes through a confirm dialog that either clears rows and
 * relation data or restores the old query. Three page-cache keys carry state between events:
 * oldQueryId and isCancel pass from changeQueryPK to confirmCallBack and back, and opRowNum passes
 * from click to closedCallBack. Alias edits are checked against this form and against other
 * records, and unique codes are written just before save.
 */
package kd.swc.hsbs.formplugin.web.formula.item;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.cache.PageCache;
import kd.swc.hsbp.business.formula.utils.FormulaCacheUtils;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;
import kd.swc.hsbs.business.formula.FormulaValidateHelper;
import kd.swc.hsbs.business.formula.ItemDefineHelper;

public class ItemDefineEdit extends SWCDataBaseEdit {

    /**
     * Page-cache key for the id of the query selected before the change, so confirmCallBack can
     * put it back when the user cancels or rows are referenced.
     */
    private static final String OLDQUERYID = "oldQueryId";
    /**
     * Page-cache flag set just before the old query is restored; the next changeQueryPK call sees
     * it, removes it and returns, so the restoring write does not prompt again.
     */
    private static final String ISCANCEL = "isCancel";

    /**
     * Only a record whose enable value equals this string keeps the number field editable in
     * beforeBindData.
     */
    private static final String ENABLE_UNENABLE = "10";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Clicks on srcfieldnum open the source-field chooser through click().
        this.addClickListeners("srcfieldnum");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // beforeBindData writes display text into srcfieldnum with setValue; resetting the flag
        // here keeps those display-only writes from counting as user changes.
        getModel().setDataChanged(false);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        DynamicObjectCollection dyObjs = this.getModel().getEntryEntity("entryentity");

        // Fills the display text first; the loop below then sets which source cells each row may
        // edit.
        initSrcField(dyObjs);

        for (int index = 0; index < dyObjs.size(); index++) {
            setSrcEditAuth(dyObjs, index);
        }
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        Boolean issyspreset = dynamicObject.getBoolean("issyspreset");
        FormShowParameter form = this.getView().getFormShowParameter();

        String enable = dynamicObject.getString("enable");
        // Any enable value other than ENABLE_UNENABLE locks the number, including a null or empty
        // one.
        if (!SWCStringUtils.equals(enable, ENABLE_UNENABLE)) {
            getView().setEnable(Boolean.FALSE, "number");
        }

        // Preset records open in view status and also lose the field import, delete-row and
        // row-move buttons.
        if (issyspreset) {
            form.setStatus(OperationStatus.VIEW);
            this.getView().setEnable(Boolean.FALSE, "fieldimport", "deleteentry", "advconbarup", "advconbardown");
        }

        // Runs last so toolbar visibility reflects the record as bound.
        setBarVisible();
    }

    /**
     * 新增状态下，根据数据是否已保存设置工具栏按钮可见性
     */
    private void setBarVisible() {
        // Only add-new status is handled; in other statuses the toolbar is left as configured.
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (status == OperationStatus.ADDNEW) {
            // An id of 0 means the new record has not been saved yet, so new/delete/enable/disable
            // are hidden until a save assigns an id.
            if (getModel().getDataEntity().getLong("id") == 0) {
                this.getView().setVisible(Boolean.FALSE, "bar_new", "bar_delete",
                    "bar_enable", "bar_disable");
            } else {
                this.getView().setVisible(Boolean.TRUE, "bar_new", "bar_delete",
                    "bar_enable", "bar_disable");
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // A successful save gives the record an id, so visibility is re-evaluated and the view
        // refreshed to show the buttons.
        if ("save".equals(args.getOperateKey())) {
            setBarVisible();
            this.getView().updateView();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate)args.getSource();

        // Unique codes are recomputed from the current number and each row's field right before
        // saving, so edits to either are reflected.
        if ("save".equals(operate.getOperateKey())) {
            setUniqueCode();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();
        // Only the first change in the set is read; its row index feeds the row-level handlers.
        ChangeData data = e.getChangeSet()[0];
        int index = data.getRowIndex();
        DynamicObjectCollection collection = getModel().getEntryEntity("entryentity");
        switch (fieldKey) {
            // Query changes affect the whole record, so the full entry collection is passed along.
            case "query":
                this.changeQueryPK(data, collection);
                break;
            case "fieldalias":
                this.checkFieldAliasRepeat(collection, index);
                break;
            // Any change to source type, entity or enum resets the row's source values and then
            // its editable cells.
            case "srctype":
            case "srcentity":
            case "srcenum":
                this.initSrcInfo(collection, index);
                this.setSrcEditAuth(collection, index);
                break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        MessageBoxResult result = event.getResult();
        String callBackId = event.getCallBackId();
        // Handles the confirm raised by changeQueryPK under the callback id deleteentry.
        if (SWCStringUtils.equals("deleteentry", callBackId)) {
            if (MessageBoxResult.Yes.equals(result)) {
                // If any row's unique code is used by a formula, nothing is cleared: the old query
                // is restored with isCancel set so the re-entry into changeQueryPK is skipped.
                if (validitorFieldIsReferenced()) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("存在已经被计算公式引用的数据，无法变更", "ItemDefineEdit_12", "swc-hsbs-formplugin", new Object[0]));
                    SWCPageCache pageCache = new SWCPageCache(getView());
                    pageCache.put(ISCANCEL, Boolean.TRUE);
                    this.getModel().setValue("query", pageCache.get(OLDQUERYID, String.class));
                    return;
                }
                // Confirmed: all entry rows and the relation, date and filter fields are cleared
                // to match the new query.
                IDataModel model = this.getView().getService(IDataModel.class);
                model.deleteEntryData("entryentity");
                model.setValue("relationtype", "");
                model.setValue("relationfield", "");
                model.setValue("startdate", "");
                model.setValue("enddate", "");
                model.setValue("filters", "");
            } else if (MessageBoxResult.Cancel.equals(result)) {
                // Cancel restores the previous query the same way as the referenced case, again
                // setting isCancel first.
                SWCPageCache pageCache = new SWCPageCache(getView());
                pageCache.put(ISCANCEL, Boolean.TRUE);
                this.getModel().setValue("query", pageCache.get(OLDQUERYID, String.class));
            }
        }
    }

    /**
     * Returns true as soon as one row's uniquecode has an entry in the cached item/function
     * reference map; rows with no entry are ignored, and an empty table returns false.
     */
    private boolean validitorFieldIsReferenced() {
        boolean isReferencedflag = false;
        DynamicObjectCollection entryCollection =
                this.getModel().getEntryEntity("entryentity");
        Map<String, List<String>> funcCacheMap = FormulaCacheUtils.getItemOrFuncCacheMap();
        List<String> formulaIdList = null;
        Map<String, List<String>> errorMap = new HashMap<>();
        for (DynamicObject dyObj : entryCollection) {
            String uniqueCode = dyObj.getString("uniquecode");
            formulaIdList = funcCacheMap.get(uniqueCode);
            if (formulaIdList != null) {
                // Only the number of collected codes is used to decide the result.
                errorMap.put(uniqueCode, formulaIdList);
            }
        }
        if (errorMap.size() > 0) {
            isReferencedflag = true;
        }
        return isReferencedflag;

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        EntryGrid entryGrid = this.getControl("entryentity");
        // Relies on at least one selected row; the first selected index is cached as a string
        // under opRowNum because closedCallBack runs in a later request and needs the row to write
        // into.
        int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
        PageCache pageCache = new PageCache(getView().getPageId());
        pageCache.put("opRowNum", String.valueOf(selectedRows[0]));
        switch (key) {
            case "srcfieldnum":
                this.showFieldsList(selectedRows[0]);
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // 弹出框关闭回调事件
        String actionId = e.getActionId();
        // The action id matches the CloseCallBack set in showFieldsList.
        if (SWCStringUtils.equals(actionId, "hsbs_itemsrcfield")) {
            Map<String, Object> returnData = (Map<String, Object>)e.getReturnData();
            // Closing the chooser without data leaves the row unchanged.
            if (ObjectUtils.isEmpty(returnData)) {
                return;
            }
            String clickStatus = (String)returnData.get("clickStatus");
            if (SWCStringUtils.equals(clickStatus, "ok")) {
                DynamicObject obj = (DynamicObject)returnData.get("fieldInfo");
                PageCache pageCache = new PageCache(getView().getPageId());
                // Row index saved by click() when the chooser was opened.
                int rowNum = Integer.parseInt(pageCache.get("opRowNum"));
                // Display text is name plus key, e.g. name Amount and key amount give
                // "Amount(amount)"; srcfieldnum shows that text while srcfield keeps the bare key.
                String srcFieldStr = obj.get("srcfieldname") + "(" + obj.get("srcfieldnum") + ")";
                this.getModel().setValue("srcfieldnum", srcFieldStr, rowNum);
                this.getModel().setValue("srcfield", obj.get("srcfieldnum"), rowNum);
            }

        }
    }

    /**
     * 字段选择弹窗，在此弹窗中进行字段选择
     */
    private void showFieldsList(int index) {
        DynamicObjectCollection collection = getModel().getEntryEntity("entryentity");
        DynamicObject dyObj = collection.get(index);

        // isInit false lets getSrcFields show a tip when nothing is chosen or nothing is found, so
        // an empty list just returns here.
        List<Map<String, String>> srcFieldsList = this.getSrcFields(dyObj, false);
        if (ObjectUtils.isEmpty(srcFieldsList)) {
            return;
        }

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("srcfieldslist",srcFieldsList);
        // Modal chooser receives the field list as a custom parameter; its result comes back
        // through closedCallBack.
        showParameter.setFormId("hsbs_itemsrcfield");
        showParameter.setCloseCallBack(new CloseCallBack(this, "hsbs_itemsrcfield"));
        getView().showForm(showParameter);

    }

    /**
     * 切换查询结构时事件：
     * 无字段信息和关联信息时，直接清空关联信息；
     * 否则弹出确认框，确认后清空字段信息和关联信息，取消则恢复原查询结构
     */
    private void changeQueryPK(ChangeData data, DynamicObjectCollection oldEntryCollection) {
        DynamicObject newObj = (DynamicObject) data.getNewValue();
        DynamicObject oldObj = (DynamicObject) data.getOldValue();
        DynamicObject dyObj = this.getModel().getDataEntity();

        // With no rows and all relation, date and filter values empty, there is nothing to lose,
        // so no confirm is shown.
        if (!(oldEntryCollection.size() > 0 || SWCStringUtils.isNotEmpty(dyObj.getString("startdate"))
            || SWCStringUtils.isNotEmpty(dyObj.getString("enddate"))
            || SWCStringUtils.isNotEmpty(dyObj.getString("filters"))
            || SWCStringUtils.isNotEmpty(dyObj.getString("relationtype"))
            || SWCStringUtils.isNotEmpty(dyObj.getString("relationfield")))) {
            IDataModel model = this.getModel();
            model.setValue("relationtype", "");
            model.setValue("relationfield", "");
            model.setValue("startdate", "");
            model.setValue("enddate", "");
            model.setValue("filters", "");
            if (ObjectUtils.isEmpty(newObj)) {
                return;
            }
            // Writes the new query id back directly in the no-data path.
            model.setValue("query", newObj.getString("id"));
        } else {
            SWCPageCache pageCache = new SWCPageCache(getView());
            Boolean isCancel = pageCache.get(ISCANCEL, Boolean.class);
            // Set by confirmCallBack before it restores the old query; consuming it here stops
            // that restore from prompting a second time.
            if (isCancel != null && isCancel) {
                pageCache.remove(ISCANCEL);
                return;
            }

            if (!ObjectUtils.isEmpty(oldObj)) {
                // Remembered so confirmCallBack can restore it; with no old query nothing is
                // stored.
                pageCache.put(OLDQUERYID, oldObj.getString("id"));
            }

            if (!ObjectUtils.isEmpty(newObj) && !ObjectUtils.isEmpty(oldObj)) {
                String newStr = newObj.getString("number");
                String oldStr = oldObj.getString("number");
                // Both old and new present: the confirm appears only when the numbers differ, so
                // reselecting the same query does not prompt.
                if (!SWCStringUtils.equals(newStr,oldStr)) {
                    getView().showConfirm(
                        ResManager.loadKDString("重新选择查询结构，字段信息和关联信息的内容将会被清空，是否继续？", "ItemDefineEdit_1", "swc-hsbs-formplugin", new Object[0]),
                        MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener("deleteentry"));
                }
            } else {
                // When either side is empty, e.g. the query is cleared or first set while rows
                // exist, the confirm is always shown.
                getView().showConfirm(
                    ResManager.loadKDString("重新选择查询结构，字段信息和关联信息的内容将会被清空，是否继续？", "ItemDefineEdit_1", "swc-hsbs-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener("deleteentry"));
            }

        }
    }

    /**
     * 判断字段别名不能重复的校验
     */
    private void checkFieldAliasRepeat(DynamicObjectCollection collection, int index) {
        DynamicObject dynamicObject = collection.get(index);
        String newFieldAlias = dynamicObject.getString("fieldalias");

        // The row's alias has already been written to the model, so the whole-table count in
        // isFieldAliasRepeat includes it.
        this.isFieldAliasRepeat(newFieldAlias);
    }

    /**
     * 获取值来源字段
     */
    private List<Map<String, String>> getSrcFields(DynamicObject dynamicObject, boolean isInit) {
        List<Map<String, String>> srcFieldsList = new ArrayList<>(10);
        String src = "";
        String srcType = dynamicObject.getString("srctype");
        String srcentity = dynamicObject.getString("srcentity");
        String srcenum = dynamicObject.getString("srcenum");

        // Type 1 with an entity reads that entity's number; type 2 with an enum always uses the
        // hsbs_enumconfig entity. Any other combination returns an empty list.
        if (!SWCStringUtils.isEmpty(srcentity) && SWCStringUtils.equals(srcType, "1")) {
            src = dynamicObject.getString("srcentity.number");//实体
        } else if (!SWCStringUtils.isEmpty(srcenum) && SWCStringUtils.equals(srcType, "2")) {
            src = "hsbs_enumconfig";//枚举
        } else {
            // src is still empty here, so the tip depends only on isInit: shown for a user click,
            // silent during load.
            if (SWCStringUtils.isEmpty(src) && !isInit) {
                this.getView().showTipNotification(String.format(ResManager.loadKDString("请先选择值来源实体或枚举！", "ItemDefineEdit_2", "swc-hsbs-formplugin", new Object[0])));
            }
            return srcFieldsList;
        }
        // Every field in the metadata becomes one entry with keys srcfieldnum (field key) and
        // srcfieldname (display name); fields without a display name are skipped.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(src);
        Map<String, IDataEntityProperty> allFieldsMap = mainEntityType.getAllFields();
        for (Map.Entry<String, IDataEntityProperty> entry : allFieldsMap.entrySet()) {
            Map<String, String> map = new HashMap<>(3);
            LocaleString srcfieldname = entry.getValue().getDisplayName();
            String srcfieldnum = entry.getKey();
            if (srcfieldname != null && srcfieldnum != null) {
                map.put("srcfieldnum", entry.getKey());
                map.put("srcfieldname", entry.getValue().getDisplayName().toString());
                srcFieldsList.add(map);
            }
        }
        // As above, a missing-fields tip appears only outside initialization.
        if (ObjectUtils.isEmpty(srcFieldsList) && !isInit) {
            this.getView().showTipNotification(String.format(ResManager.loadKDString("值来源实体或枚举无数据！", "ItemDefineEdit_3", "swc-hsbs-formplugin", new Object[0])));
        }
        return srcFieldsList;
    }

    /**
     * 根据值来源类型设置控件下拉框是否可编辑值，值为1实体才能编辑，值为2枚举才能编辑
     */
    private void setSrcEditAuth(DynamicObjectCollection collection, int index) {
        DynamicObject dynamicObject = collection.get(index);
        String srcType = dynamicObject.getString("srctype");
        IFormView view = this.getView();
        // Type 1 enables entity and field chooser and disables enum; type 2 is the mirror; any
        // other type disables all three so the value is typed in.
        if ("1".equals(srcType)) { // 值来源类型实体
            view.setEnable(Boolean.FALSE, index, "srcenum");
            view.setEnable(Boolean.TRUE, index, "srcentity", "srcfieldnum");
        } else if ("2".equals(srcType)) { // 值来源类型枚举
            view.setEnable(Boolean.FALSE, index, "srcentity");
            view.setEnable(Boolean.TRUE, index, "srcenum", "srcfieldnum");
        } else {// 值来源类型输入
            view.setEnable(Boolean.FALSE, index, "srcentity", "srcenum", "srcfieldnum");
        }
    }

    /**
     * 值来源类型变更时清空相关的值来源信息
     */
    private void initSrcInfo(DynamicObjectCollection collection, int index) {
        DynamicObject dynamicObject = collection.get(index);
        String srcType = dynamicObject.getString("srctype");

        IDataModel model = this.getModel();
        // Clears run in init mode so these writes do not raise propertyChanged again for srcentity
        // or srcenum, which would re-enter this method.
        model.beginInit();
        if ("1".equals(srcType)) {  //值来源类型为实体，将值来源枚举清空
            model.setValue("srcenum", "", index);
        } else if ("2".equals(srcType)) { //值来源类型为枚举，将值来源实体清空
            model.setValue("srcentity", "", index);
        } else {//值来源类型为输入，将值来源实体和枚举都清空
            model.setValue("srcentity", "", index);
            model.setValue("srcenum", "", index);
        }
        // The chosen source field and its display text are cleared whatever the type, since they
        // belong to the old source.
        model.setValue("srcfieldnum", "", index);
        model.setValue("srcfield", "", index);
        model.endInit();
        // Init-mode writes are pushed to the cells explicitly for this row.
        this.getView().updateView("srcenum", index);
        this.getView().updateView("srcentity", index);
        this.getView().updateView("srcfieldnum", index);
        this.getView().updateView("srcenum", index);
    }

    /**
     * 判断字段别名是否重复
     */
    private void isFieldAliasRepeat(String newFieldAlias) {
        int count = 0;
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        DynamicObject dyObj = this.getModel().getDataEntity();

        // Counts rows whose non-empty alias equals the new one; the edited row counts itself, so
        // count 2 means a duplicate, e.g. aliases a, a, b with new alias a give 2 and an error.
        for (DynamicObject dynamicObject : entryEntity) {
            String fieldAlias = dynamicObject.getString("fieldalias");
            if (SWCStringUtils.isNotEmpty(fieldAlias) && SWCStringUtils.equals(fieldAlias, newFieldAlias)) {
                count += 1;
            }
        }

        if (count > 1) {
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("%s: 字段别名[%s]重复!", "ItemDefineEdit_0", "swc-hsbs-formplugin", new Object[0]), dyObj.getString("number"), newFieldAlias));
        } else {
            // No duplicate in this form: the helper checks the alias against other records,
            // passing this record's id.
            long id = dyObj.getLong("id");
            FormulaValidateHelper helper = new FormulaValidateHelper();
            Map<String, Object> rsMap = helper.queryRepeatFieldAlias(newFieldAlias, id);

            /** 与其他项目中的字段别名重复 **/
            DynamicObject[] otherItemObjs = (DynamicObject[]) rsMap
                .get("otherItemObjs");
            if (!SWCObjectUtils.isEmpty(otherItemObjs)) {
                // One error per conflicting other item, then return; function names and salary
                // items are checked only when this passes, so only the first conflicting category
                // is reported.
                for (DynamicObject otherItemObj : otherItemObjs) {
                    this.getView().showErrorNotification(
                        String.format(ResManager.loadKDString("%s: 字段别名[%s]与“%s”中的字段别名重复!", "ItemDefineEdit_9",
                            "swc-hsbs-formplugin", new Object[0]),
                            dyObj.getString("number"), newFieldAlias, otherItemObj.getString("name")));
                }
                return;
            }

            /** 与公式核算函数名称重复 **/
            DynamicObject[] funcDefineObjs =
                (DynamicObject[]) rsMap.get("funcDefineObjs");
            if (!SWCObjectUtils.isEmpty(funcDefineObjs)) {
                this.getView()
                    .showErrorNotification(String.format(ResManager.loadKDString("%s: 字段别名[%s]与公式核算函数名称重复!", "ItemDefineEdit_10", "swc-hsbs-formplugin", new Object[0]),
                        dyObj.getString("number"), newFieldAlias));
                return;
            }

            /** 与薪酬项目名称重复 **/
            DynamicObject[] salaryItemObjs =
                (DynamicObject[]) rsMap.get("salaryItemObjs");
            if (!SWCObjectUtils.isEmpty(salaryItemObjs)) {
                this.getView()
                    .showErrorNotification(String.format(ResManager.loadKDString("%s: 字段别名[%s]与薪酬项目名称重复!", "ItemDefineEdit_11", "swc-hsbs-formplugin", new Object[0]),
                        dyObj.getString("number"), newFieldAlias));
            }
        }
    }

    /**
     * 初始化数据，将值来源字段匹配值正确；
     * 1、根据值来源类型判断
     * 2、根据值来源字段查询字段名称，主要是做校验
     * 3、根据类型和字段查询字段名称并赋值
     */
    private void initSrcField(DynamicObjectCollection dyObjs) {
        // Rebuilds the display text for every row on load; getSrcFields runs with isInit true so
        // no tips appear.
        for (int index = 0; index < dyObjs.size(); index++) {
            DynamicObject dyObj = dyObjs.get(index);
            List<Map<String, String>> srcFields = this.getSrcFields(dyObj, true);
            String srcFieldStr = "";
            for (Map<String, String> map : srcFields) {
                // Matches the row's stored srcfield against field keys; with no match, for example
                // a removed field or no source chosen, the row gets an empty string.
                if (SWCStringUtils.equals(map.get("srcfieldnum"), (String)dyObj.get("srcfield"))) {
                    srcFieldStr = map.get("srcfieldname") + "(" + dyObj.get("srcfield") + ")";
                }
            }
            IDataModel model = this.getModel();
            model.setValue("srcfieldnum", srcFieldStr, index);
        }
    }

    /**
     * 设置唯一标识
     */
    private void setUniqueCode() {
        DynamicObject dyObj = getModel().getDataEntity();
        String number = dyObj.getString("number");
        DynamicObjectCollection dyCollection = getModel().getEntryEntity("entryentity");
        for (int i = 0; i < dyCollection.size(); i++) {
            String field = dyCollection.get(i).getString("field");
            // The same uniquecode is what validitorFieldIsReferenced looks up in the formula
            // reference cache.
            String uniquecode = ItemDefineHelper.getUniquecode(field, number);
            getModel().setValue("uniquecode", uniquecode,i);
        }
    }
}
