/*
 * Edits a mapping scheme between salary items and tax items, kept in two entries: salarymapentry
 * holds salary items in presalaryitem and taxmapentry holds tax items in aftertaxitem. Each add
 * button runs an operation whose afterDoOperation builds a filter from the chosen country and the
 * rows already present, then opens a modal multi-select lookup. The lookup's close callback is
 * routed by action id and batch-appends the picked records as new rows. On save, beforeDoOperation
 * cancels and asks for confirmation when either entry is empty. A Yes answer re-invokes save with
 * an option flag that makes the check skip itself.
 */
package kd.swc.hsbs.formplugin.web.taxmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

public class TaxItemMappingSchemeEdit extends SWCDataBaseEdit {

    /**
     *	薪酬项目基础属性
     */
    private static final String CALBLOCK = "calblock";

    /**
     *	表内运算
     */
    private static final String CALBLOCK_0 = "0";

    /**
     *	区域类型
     */
    private static final String AREATYPE = "areatype";

    private static final String AREATYPE_1 = "1";

    private static final String AREATYPE_2 = "2";

    /**
     *	薪资项目的标记
     */
    private static final String TAXTAG = "taxtag";

    private static final String TAXTAG_1 = "1";

    /**
     *	添加薪资项目的callBackId
     */
    private static final String ADD_SALARYITEM_RTN = "addSalaryItemReturn";

    /**
     *	添加个税项目的callBackId
     */
    private static final String ADD_TAXITEM_RTN = "addTaxItemReturn";

    /**
     *	薪酬项目的标识
     */
    private static final String HSBS_SALARYITEM = "hsbs_salaryitem";

    /**
     *	个税项目的标识
     */
    private static final String SITBS_TAXITEM = "sitbs_taxitem";

    /**
     *	添加薪酬项目的按钮key
     */
    private static final String ADDSALARYITEM_KEY = "donothing_addsalaryitem";

    /**
     *	添加个税项目的按钮key
     */
    private static final String ADDTAXITEM_KEY = "donothing_addtaxitem";

    /**
     *	薪酬项目分录
     */
    private static final String SALARYMAPENTRY = "salarymapentry";

    /**
     *	个税项目分录
     */
    private static final String TAXMAPENTRY = "taxmapentry";

    /**
     *	二次确认后的保存操作标识{@value}
     */
    private static final String AFTER_CONFIRM = "after_confirm";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The source is cast to FormOperate to read the key; only save gets an extra check here,
        // and other operations pass through.
        FormOperate operate = (FormOperate) args.getSource();
        String opKey = operate.getOperateKey();
        switch (opKey) {
            case "save":
                saveValidator(args);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String opKey = args.getOperateKey();
        DynamicObject dyObj = this.getModel().getDataEntity();
        // country.id is read once for both buttons; the salary filter uses it in its
        // country-specific branch, and the tax filter refuses to build without it.
        Long countryId = dyObj.getLong("country.id");
        switch (opKey) {
            case ADDSALARYITEM_KEY:
                List<QFilter> salaryItemFilters = getSalaryItemFilters(countryId);
                openItemF7(HSBS_SALARYITEM, ADD_SALARYITEM_RTN, salaryItemFilters, "bos_listf7");
                break;
            case ADDTAXITEM_KEY:
                List<QFilter> taxItemFilters = getTaxItemFilters(countryId);
                // 未选择国家地区时已提示，不打开列表
                if (taxItemFilters != null) {
                    // Tax items open in their own tree-list F7 form, while salary items use the
                    // generic bos_listf7.
                    openItemF7(SITBS_TAXITEM, ADD_TAXITEM_RTN, taxItemFilters, "sitbs_taxitemtreelistf7");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 方法描述：获取薪酬项目过滤项
     *
     * @param countryId
     * @return java.util.List<kd.bos.orm.query.QFilter>
     */
    private List<QFilter> getSalaryItemFilters(Long countryId) {
        // Ids of salary items already in the entry are gathered so the lookup excludes them and
        // one item cannot be added twice; with an empty entry the list is empty.
        DynamicObjectCollection colection = this.getModel().getEntryEntity(SALARYMAPENTRY);
        List<Long> ids = new ArrayList<>(colection.size());
        for (DynamicObject dynamicObject : colection) {
            Long id = dynamicObject.getLong("presalaryitem.id");
            ids.add(id);
        }
        List<QFilter> qFilters = new ArrayList<>(1);
        // Conditions are chained in call order: area type 2 limited to the chosen country, or area
        // type 1, then calculation block 0, not already added, enabled, status C and tax tag 1;
        // how the or combines with the later ands follows QFilter's chaining rules.
        QFilter filter = new QFilter(AREATYPE, QCP.equals, AREATYPE_2);
        filter.and(new QFilter("country", QCP.equals, countryId));
        filter.or(new QFilter(AREATYPE, QCP.equals, AREATYPE_1));
        filter.and(new QFilter(CALBLOCK, QCP.equals, CALBLOCK_0));
        filter.and(new QFilter("id", QCP.not_in, ids));
        filter.and(new QFilter("enable", QCP.equals, "1"));
        filter.and(new QFilter("status", QCP.equals, "C"));
        filter.and(new QFilter(TAXTAG, QCP.equals, TAXTAG_1));
        qFilters.add(filter);
        return qFilters;
    }

    /**
     * 方法描述：获取个税项目过滤项
     *
     * @param countryId
     * @return java.util.List<kd.bos.orm.query.QFilter>
     */
    private List<QFilter> getTaxItemFilters(Long countryId) {
        List<QFilter> qFilters = new ArrayList<>(1);
        // An empty country shows a tip and returns null instead of a filter list; afterDoOperation
        // relies on that null to skip opening the picker.
        if (SWCObjectUtils.isEmpty(countryId)) {
            this.getView().showTipNotification(
                ResManager.loadKDString("请先选择国家地区后在进行操作！", "TaxItemMappingSchemeEdit_2", "swc-hsbs-formplugin"));
            return null;
        }
        // 排除已添加的个税项目
        DynamicObjectCollection colection = this.getModel().getEntryEntity(TAXMAPENTRY);
        List<Long> ids = new ArrayList<>(colection.size());
        for (DynamicObject dynamicObject : colection) {
            Long id = dynamicObject.getLong("aftertaxitem.id");
            ids.add(id);
        }
        // Unlike the salary filter, every condition here is joined with and, so only items of
        // exactly this country qualify.
        QFilter filter = new QFilter("country", QCP.equals, countryId);
        filter.and(new QFilter("id", QCP.not_in, ids));
        filter.and(new QFilter("enable", QCP.equals, "1"));
        filter.and(new QFilter("status", QCP.equals, "C"));
        qFilters.add(filter);
        return qFilters;
    }

    @Override
    public void confirmCallBack(final MessageBoxClosedEvent event) {
        String callBackId = event.getCallBackId();
        MessageBoxResult result = event.getResult();
        // 继续，触发保存操作
        if (SWCStringUtils.equals(callBackId, "save") && MessageBoxResult.Yes.equals(result)) {
            OperateOption option = OperateOption.create();
            // saveValidator looks for this flag; without it the re-invoked save would fail the
            // empty-entry check again and reopen the same dialog endlessly.
            option.setVariableValue(AFTER_CONFIRM, Boolean.TRUE.toString());
            this.getView().invokeOperation("save", option);
        }
    }

    /**
     * 方法描述：保存前校验分录是否为空
     *
     * @param args
     */
    private void saveValidator(BeforeDoOperationEventArgs args) {
        FormOperate source = (FormOperate) args.getSource();
        RefObject<Object> afterConfirm = new RefObject<>();
        // Only whether the variable exists matters, not its value; a save started by
        // confirmCallBack carries it and goes through unchecked.
        if (source.getOption().tryGetVariableValue(AFTER_CONFIRM, afterConfirm)) {
            return;
        }
        DynamicObjectCollection taxMapEntry = this.getModel().getEntryEntity(TAXMAPENTRY);
        DynamicObjectCollection salaryMapEntry = this.getModel().getEntryEntity(SALARYMAPENTRY);
        // 页面的分录有为空的
        if (taxMapEntry.size() == 0 || salaryMapEntry.size() == 0) {
            showConfirmMsg();
            args.setCancel(true);
        }
    }

    /**
     * 方法描述：信息描述框
     *
     * @return void
     */
    private void showConfirmMsg() {
        // The listener id save ties the answer back to confirmCallBack, and the button map
        // relabels the Cancel and Yes results as cancel and continue.
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("save", this);
        Map<Integer, String> btnNameMaps = new HashMap<>();
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
            ResManager.loadKDString("取消", "EnumConfigEdit_1", "swc-hsbs-formplugin"));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(),
            ResManager.loadKDString("继续", "EnumConfigEdit_2", "swc-hsbs-formplugin"));
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        String msg = ResManager.loadKDString("薪酬项目到个税项目设置分录或个税项目到薪酬项目设置分录为空，是否继续？", "TaxItemMappingSchemeEdit_0",
            "swc-hsbs-formplugin");
        // The model's change description is shown as the dialog's detail text beside the message.
        String changeDescStr = this.getModel().getChangeDesc();
        this.getView().showConfirm(msg, changeDescStr, options, ConfirmTypes.Default, confirmCallBacks, btnNameMaps);
    }

    /**
     * 方法描述：打开资源的F7列表
     *
     * @param billFormId
     * @param callBackParam
     * @param qFilters
     * @param formId
     * @return void
     */
    private void openItemF7(String billFormId, String callBackParam, List<QFilter> qFilters, String formId) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setBillFormId(billFormId);
        showParameter.setFormId(formId);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("960px");
        styleCss.setHeight("580px");
        showParameter.getOpenStyle().setInlineStyleCss(styleCss);
        // Lookup with multi-select lets the user return several records at once, limited to the
        // rows the list filter allows.
        showParameter.setLookUp(true);
        showParameter.setMultiSelect(true);
        showParameter.setShowTitle(false);
        showParameter.setListFilterParameter(new ListFilterParameter(qFilters, null));
        // callBackParam becomes the action id that closedCallBack switches on to pick the target
        // entry.
        showParameter.setCloseCallBack(new CloseCallBack(this, callBackParam));
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // 获取回调的标识
        String callBackValue = closedCallBackEvent.getActionId();
        // The return data is cast to a selected-row collection; it can be null when the picker
        // closes without a choice, and both add methods then return early.
        ListSelectedRowCollection rows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        switch (callBackValue) {
            case ADD_SALARYITEM_RTN:
                addSalaryMapEntry(rows);
                break;
            case ADD_TAXITEM_RTN:
                addTaxMapEntry(rows);
                break;
            default:
                break;
        }
    }

    /**
     * 方法描述：新增个税项目分录
     *
     * @param data
     * @return void
     */
    private void addTaxMapEntry(ListSelectedRowCollection data) {
        if (data == null || data.size() == 0) {
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Each selected primary key becomes one row with only aftertaxitem set; picking three tax
        // items appends three rows in selection order.
        TableValueSetter vs = new TableValueSetter();
        vs.addField("aftertaxitem");
        // The rows are created between beginInit and endInit so the batch is added as
        // initialization rather than as separate edits; updateView then refreshes the entry grid
        // to show them.
        model.beginInit();
        for (ListSelectedRow listSelectedRow : data) {
            vs.addRow(new Object[] {listSelectedRow.getPrimaryKeyValue()});
        }
        model.batchCreateNewEntryRow(TAXMAPENTRY, vs);
        model.endInit();
        this.getView().updateView(TAXMAPENTRY);
    }

    /**
     * 方法描述：增加薪酬项目分录
     *
     * @param rows
     * @return void
     */
    private void addSalaryMapEntry(ListSelectedRowCollection rows) {
        if (rows == null || rows.size() == 0) {
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        TableValueSetter vs = new TableValueSetter();
        vs.addField("presalaryitem");
        // Same pattern as addTaxMapEntry, filling presalaryitem in salarymapentry.
        model.beginInit();
        for (ListSelectedRow listSelectedRow : rows) {
            vs.addRow(new Object[] {listSelectedRow.getPrimaryKeyValue()});
        }
        model.batchCreateNewEntryRow(SALARYMAPENTRY, vs);
        model.endInit();
        this.getView().updateView(SALARYMAPENTRY);
    }
}
