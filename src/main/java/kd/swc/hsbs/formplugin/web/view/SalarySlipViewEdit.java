/*
 * Drives the edit page of the salary slip view (and its history entity): shows, hides and requires
 * fields from the send-way, grouping and notify flags, and keeps a two-level grid of salary item
 * groups (ENTRYENTITY) with their salary items (SUBENTRYENTITY). Groups and items are added
 * through list pickers opened in afterDoOperation; each picker carries a close-callback id that
 * closedCallBack routes to the method that builds the rows. Moving items between groups goes
 * through a modal form whose return data names the source and target groups. Confirm dialogs hand
 * the old grouping or country value to confirmCallBack, and the page cache holds the old grouping
 * value and the last query duration between events. Before save, submit, audit or close, the
 * rich-text mail body is copied into EMAILCONTENT, and after load it is copied back.
 */
package kd.swc.hsbs.formplugin.web.view;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.SubEntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.area.AreaHelper;
import kd.swc.hsbp.business.servicehelper.SWCBaseDataSummaryHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.entity.SWCI18NParam;
import kd.swc.hsbp.common.util.SWCArrayUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;
import kd.swc.hsbs.common.vo.SalaryItemGroupObject;

/**
 * hsbs_salaryslipview基本信息编辑页（操作、按钮插件）
 */
public class SalarySlipViewEdit extends SWCDataBaseEdit implements BeforeF7SelectListener {
    // 字段标识
    private static final String SEQ = "seq";
    /**
     * Number of salary items in a group row; it is rewritten from the size of the group's item
     * collection whenever items are added, moved or deleted.
     */
    private static final String ITEMCOUNT = "itemcount";
    /**
     * This and the next five keys are auto-end settings that clearCacheData resets when sending by
     * auto end is not ticked.
     */
    private static final String QUERYSCOPE = "queryscope";
    private static final String CURRENCYTYPE = "currencytype";
    private static final String AUTOENDNOTE = "autoendnote";
    private static final String ISSHOWPAYFLOW = "isshowpayflow";
    private static final String DEFAULTTITLE = "defaulttitle";
    private static final String ISNEEDCONFIRM = "isneedconfirm";
    /**
     * Item reference on an item row; its "id" is gathered by getSubEntrySalaryItemIds to keep the
     * same item out of the pickers.
     */
    private static final String SALARYITEM = "salaryitem";
    private static final String STRUINSTAG = "struinstag";
    private static final String SALARYITEMTYPE = "salaryitemtype";
    /**
     * Add-group button, shown only when grouping is by item type ("0") or by info tag ("1").
     */
    private static final String ADV_ADDGROUP = "adv_addgroup";
    private static final String RICHTEXTEDITORAP = "richtexteditorap";
    private static final String MAILSENDER = "mailsender";
    private static final String EMAILTHEME = "emailtheme";
    private static final String TABPAGEAUTOENDAP = "flexpanelautoendap";
    private static final String TABPAGEMAILAP = "flexpanelemailap";
    private static final String ISAUTOENDSUMMARY = "isautoendsummary";
    private static final String ISAUTOENDTOPSHOW = "isautoendtopshow";
    private static final String ISZERODISPLAY = "iszerodisplay";
    private static final String ITEMDISPLAYNAME = "itemdisplayname";
    /**
     * Unlimited flag, query duration and stored valid duration work as a pair: QUERYDURATION is
     * the edited copy and VALIDDURATION is the saved value.
     */
    private static final String ISUNLIMITED = "isunlimited";
    private static final String VALIDDURATION = "validduration";
    private static final String QUERYDURATION = "queryduration";
    private static final String ISPUSHNOTIFY = "ispushnotify";
    private static final String GROUPNAME = "groupname";
    private static final String GROUPDISPLAYNAME = "groupdisplayname";
    // 字段ID
    private static final String STRUINSTAG_ID = "struinstag.id";
    /**
     * Dotted paths read the id of a referenced record straight from a row without loading that
     * record.
     */
    private static final String SALARYITEM_ID = "salaryitem.id";
    private static final String SALARYITEMTYPE_ID = "salaryitemtype.id";
    // 动态表单
    private static final String SUMMARYAP = "summaryap";
    // 回调标识
    private static final String HSBS_MOVEGROUP = "hsbs_movegroup";
    /**
     * Each of these keys is both the entity shown in a list picker and the close-callback action
     * id routed in closedCallBack.
     */
    private static final String HSBS_STRUINSTAG = "hsbs_struinstag";
    private static final String ISSENDBYAUTO = "issendbyauto";
    private static final String ISSENDBYMAIL = "issendbymail";
    private static final String SALARYCLASSREF = "salaryclassref";
    /**
     * Confirm callback id for switching the grouping mode, and also the page cache key under which
     * the old grouping value waits for a Cancel.
     */
    private static final String SALARYCLASSREF_CONFIRM = "salaryclassref_afterconfirm";
    private static final String HSBS_SALARYITEMTYPE = "hsbs_salaryitemtype";
    private static final String HSBS_SALARYITEM = "hsbs_salaryitem";
    // 分录标识
    private static final String ENTRYENTITY = "entryentity";
    /**
     * Item rows belong to the current group row, so reads of this entry depend on which group row
     * is current.
     */
    private static final String SUBENTRYENTITY = "subentryentity";
    // 薪酬项目—金额的类型
    private static final long AMOUNT_ID = 1020;
    /**
     * String field on the data entity that holds the mail body text; the rich-text control is not
     * stored on its own, so it is copied in both directions.
     */
    private static final String EMAILCONTENT = "emailcontent";

    // 地区类型字段
    private static final String FIELD_AREATYPE = "areatype";
    //地区类型 普通地区
    private static final String FIELD_AREATYPE_GENERAL = "1";
    //地区类型 专属于
    private static final String FIELD_AREATYPE_ASSIGN = "2";
    // 国家地区field
    private final static String FIELD_COUNTRY = "country";


    // 修改国家地区回调
    private final static String CALLBACK_COUNTRY = "calllbackcountry";

    // 消息模板
    private final static String MSG_TEMP = "msgtemplate";
    /**
     * 可选标签参数数组(主题+邮件正文)
     */
    private static final String[] OPTIONAL_PARAMETER_ARRAY =
        new String[]{"themenamelabel", "themenumberlabel", "themecompanylabel", "themedepartmentlabel",
            "themejoblabel", "themepayrolldatelabel", "themedaterangelabel", "themecalcountlabel",
            "themecurrentdatelabel", "emailnamelabel", "emailnumberlabel", "emailcompanylabel",
            "emaildepartmentlabel", "emailjoblabel", "emailpayrolldatelabel", "emaildaterangelabel",
            "emailcalcountlabel", "emailcurrentdatelabel",};
    
    /**
     * 标签KEY-VALUE
     */
    private static final Map<String, SWCI18NParam> LABEL_MAP = new HashMap<>(16);
    
    static {
        // Keys are the button keys with their "theme" or "email" prefix split off, so one entry
        // serves both the subject and the body buttons.
        LABEL_MAP.put("namelabel", new SWCI18NParam("员工姓名", "SalarySlipViewEdit_6", "swc-hsbs-formplugin"));
        LABEL_MAP.put("numberlabel", new SWCI18NParam("员工编号", "SalarySlipViewEdit_16", "swc-hsbs-formplugin"));
        LABEL_MAP.put("companylabel", new SWCI18NParam("公司", "SalarySlipViewEdit_3", "swc-hsbs-formplugin"));
        LABEL_MAP.put("departmentlabel", new SWCI18NParam("部门", "SalarySlipViewEdit_4", "swc-hsbs-formplugin"));
        LABEL_MAP.put("joblabel", new SWCI18NParam("岗位", "SalarySlipViewEdit_5", "swc-hsbs-formplugin"));
        LABEL_MAP.put("payrolldatelabel", new SWCI18NParam("薪资所属年月", "SalarySlipViewEdit_17", "swc-hsbs-formplugin"));
        LABEL_MAP.put("daterangelabel", new SWCI18NParam("薪资起止日期", "SalarySlipViewEdit_18", "swc-hsbs-formplugin"));
        LABEL_MAP.put("calcountlabel", new SWCI18NParam("核算次数", "SalarySlipViewEdit_19", "swc-hsbs-formplugin"));
        LABEL_MAP.put("currentdatelabel", new SWCI18NParam("当前日期", "SalarySlipViewEdit_7", "swc-hsbs-formplugin"));
    }

    /**
     * Wires the detail toolbar, the 18 placeholder buttons and the message template picker, so
     * click and beforeF7Select receive their events.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addItemClickListeners("advcontoolbarap_detail");
        this.addClickListeners(OPTIONAL_PARAMETER_ARRAY);
        // The template field needs its own listener because the template list is checked and
        // switched to multi-select before it opens.
        BasedataEdit fieldEdit = this.getView().getControl(MSG_TEMP);
        fieldEdit.addBeforeF7SelectListener(this);
    }

    /**
     * Checks that at least one message template targets the salary slip entity before the template
     * picker opens.
     */
    @Override
    public void beforeF7Select(final BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        if (StringUtils.equals(fieldKey, MSG_TEMP)){
            SWCDataServiceHelper helper = new SWCDataServiceHelper("msg_template");
            QFilter filter = new QFilter("msgentity","=", "hsas_salaryslip");
            int count = helper.count(new QFilter[]{filter});
            // With no template, the picker is cancelled and the user is told where templates are
            // created, instead of being shown an empty list.
            if (count <= 0){
                this.getView().showErrorNotification(ResManager.loadKDString("无可用消息模板，请前往系统管理-消息平台-消息模板进行新增。","SalarySlipViewEdit_31","swc-hsbs-formplugin"));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            // The custom parameter lets the template list open with multiple selection.
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("tplF7MultiSelect", Boolean.TRUE);
        }
    }

    /**
     * Inserts a placeholder into the mail subject or body when a label button is clicked.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String saveStatus = getModel().getDataEntity().getString("status");
        // Placeholders are inserted only while the record status is "A"; in any other status the
        // clicks do nothing here.
        if("A".equals(saveStatus)){
            Control sControl = (Control)evt.getSource();
            switch (sControl.getKey()) {
                case "themenamelabel":
                case "themenumberlabel":
                case "themecompanylabel":
                case "themedepartmentlabel":
                case "themejoblabel":
                case "themepayrolldatelabel":
                case "themedaterangelabel":
                case "themecalcountlabel":
                case "themecurrentdatelabel":
                    // Subject buttons append text to the EMAILTHEME field, while body buttons
                    // below insert at the cursor of the rich-text editor on the client.
                    this.setArgToTheme(sControl.getKey());
                    break;
                case "emailnamelabel":
                case "emailnumberlabel":
                case "emailcompanylabel":
                case "emaildepartmentlabel":
                case "emailjoblabel":
                case "emailpayrolldatelabel":
                case "emaildaterangelabel":
                case "emailcalcountlabel":
                case "emailcurrentdatelabel":
                    this.setArgToRichText(sControl.getKey());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Requires the query duration field before data is bound, so the requirement holds from the
     * first render.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 快照数据查询有效时间长度为必录项
        DecimalEdit queryEdit = this.getView().getControl(QUERYDURATION);
        queryEdit.setMustInput(true);
    }

    /**
     * Brings every panel and flag in line with the loaded record; each config step reads the data
     * entity and sets visibility, enablement or required flags.
     */
    @Override
    public void afterBindData(EventObject e) {
        // Mail config runs before the rich-text config, so the required flags for sender and
        // subject are already set when the editor's enablement is decided.
        super.afterBindData(e);
        // 邮件发送工资条配置
        this.sendByMailConfig();
        // 设置工资项目分组依据配置
        this.salaryClassRefConfig();
        // 消息推送配置
        this.puchNotifyConfig();
        // 文本和标签配置
        this.textAndLabelConfig();
        // 发工资条时间配置
        this.sendByAutoConfig();
        // 富文本控件配置
        this.richTextEditConfig();
        // 加载自定义动态表单
        this.loadSummaryConfig();
        // 将EMAILCONTENT的内容回填到富文本控件
        this.setEmailContent();
        // 刷新置顶列
        this.refreshTopShowEnable(((AbstractFormDataModel)getModel()).getEntityEntity(ENTRYENTITY));
    }

    /**
     * Dispatches a changed field to the handler that keeps the dependent fields, panels and checks
     * consistent.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        // The old value is read before the switch because the country case needs the previous
        // country to offer it back in the confirm dialog.
        ChangeData changeData = e.getChangeSet()[0];
        Object oldValue = changeData.getOldValue();
        switch (name) {
            // 切换分组依据
            case SALARYCLASSREF:
                // When groups exist, a confirm is shown and clearing waits for confirmCallBack;
                // with no groups the entries are reset at once, since there is nothing to lose.
                if (!this.isShowSalaryClassRefConfirm(e)) {
                    // 设置分录值
                    setEntryValueByClassRef();
                }
                break;
            // Toggling auto send or mail send only changes what is visible here; the leftover
            // values are cleared at save time by clearCacheData.
            case ISSENDBYAUTO:
                // 发工资条配置面板展示
                this.showAutoEndPanel();
                break;
            case ISSENDBYMAIL:
                // 邮件发送配置面板展示
                this.showMailPanel();
                break;
            case GROUPDISPLAYNAME:
                // 分组显示名称
                this.verifyGroupDisplayName();
                break;
            case ITEMDISPLAYNAME:
                // 薪酬项目显示名称
                verifyItemDisplayName();
                break;
            case ISPUSHNOTIFY:
                // 消息推送配置
                this.puchNotifyConfig();
                break;
            case ISAUTOENDSUMMARY:
                // 设置自动端汇总
                this.summaryConfig();
                break;
            case ISAUTOENDTOPSHOW:
                // 设置自动端顶部显示分录条数校验
                this.topShowCountChecker();
                break;
            // Unlimited and zero-display changes are validated right away and may be set back by
            // their handlers.
            case ISUNLIMITED:
                this.validDurationConfig();
                break;
            case ISZERODISPLAY:
                this.zeroDisplayConfig();
                break;
            case FIELD_COUNTRY:
                // 切换国家地区
                checkOpenConfirmPage(oldValue);
                break;
            default:
                break;
        }
    }

    /**
     * Runs the checks that may cancel an operation before it executes, and prepares the model
     * values the operation saves.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            // A new group row needs a grouping mode first; without it the operation is cancelled.
            case "newentry":
                // 添加工资项目分组提示
                String salaryClassRefValue = this.getModel().getDataEntity().getString(SALARYCLASSREF);
                if (StringUtils.isEmpty(salaryClassRefValue)) {
                    args.setCancel(true);
                    this.getView().showErrorNotification(ResManager.loadKDString("请选择薪酬项目分组依据", "SalarySlipViewEdit_0", "swc-hsbs-formplugin"));
                }
                break;
            // 保存相关的方法、提交、审核
            case "save":
            case "saveandnew":
            case "submit":
            case "audit":
            case "donothing_confirmchange":
                // setSendWayMustInput cancels the operation when neither send way is ticked; the
                // model is then left untouched, so a rejected save changes nothing.
                boolean isMustInput = this.setSendWayMustInput(args);
                // 将邮件正文的内容给实体字段赋值
                if (!isMustInput) {
                    // Order matters: the editor text is captured into EMAILCONTENT, the edited
                    // duration is copied into the saved field, and the unused settings are cleared
                    // before the save reads the model.
                    this.setEmailContentFromEditor();
                    // 设置快照数据查询有效时间长度的值
                    this.setValidDuration();
                    // 清空保存数据
                    this.clearCacheData();
                }
                break;
            case "close":
                // Closing keeps only the send-way check and the body capture, so the page's change
                // detection compares the current editor text.
                boolean mustInput = this.setSendWayMustInput(args);
                if (!mustInput) {
                    this.setEmailContentFromEditor();
                }
                break;
            // The move is opened only in afterDoOperation, so this check decides whether the
            // dialog appears at all.
            case "donothing_movegroup":
                // 校验添加工资项目分组是否填写分组名称、是否选择移动项
                this.checkEntryAndDetail(args);
                break;
            default:
                break;
        }
    }

    /**
     * Reacts to finished operations: refreshes the summary panel, locks or unlocks fields and
     * opens the pickers that the toolbar operations stand for.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "save":
                // After a successful save the organisation is locked, as it is on edit-mode load
                // in richTextEditConfig.
                if (args.getOperationResult().isSuccess()) {
                    // 保存操作成功后加载自定义动态表单
                    this.loadSummary();
                    // 保存成功后，所属组织默认不可编辑
                    this.getView().setEnable(false, "createorg");
                }
                break;
            case "audit":
            case "unaudit":
            case "submit":
                // Submit and audit lock the mail editor; the body is copied back even when the
                // operation fails, so the editor shows the stored text.
                if (args.getOperationResult().isSuccess()) {
                    // 加载自定义动态表单
                    this.loadSummary();
                    // 操作成功后，富文本控件不可编辑
                    this.getView().setEnable(false, RICHTEXTEDITORAP);
                }
                // 将EMAILCONTENT的内容回填到富文本控件
                this.setEmailContent();
                break;
            case "enable":
            case "disable":
                if (args.getOperationResult().isSuccess()) {
                    // 加载自定义动态表单
                    this.loadSummary();
                    // 操作成功后，所属组织默认不可编辑
                    this.getView().setEnable(false, "createorg");
                }
                break;
            case "unsubmit":
                if (args.getOperationResult().isSuccess()) {
                    this.loadSummary();
                    // Unsubmit reopens the mail editor, undoing the lock set after submit.
                    this.getView().setEnable(true, RICHTEXTEDITORAP);
                }
                // 将EMAILCONTENT的内容回填到富文本控件
                this.setEmailContent();
                break;
            case "newentry":
                // 刷新置顶列
                this.refreshTopShowEnable(((AbstractFormDataModel)getModel()).getEntityEntity(ENTRYENTITY));
                break;
            case "deleteentry_detail":
                // After item rows are deleted, the current group row is the one that lost them, so
                // only its item count is rewritten.
                int index = getModel().getEntryCurrentRowIndex(ENTRYENTITY);
                this.setItemCount((AbstractFormDataModel)this.getModel(), index);
                break;
            case "donothing_addgroup":
                // 添加分类，自动打开f7单据选择框
                this.openF7BySalaryClassRef();
                break;
            case "donothing_addsalaryitem":// 添加薪酬项目
                this.openSalaryItemF7();
                break;
            case "donothing_movegroup": // 移动分组
                this.openMoveGroupPlugin();
                break;
            case "new":
            case "copy":
                // New and copy records unlock the organisation, which save, enable and disable
                // lock again.
                getView().setEnable(true, "createorg");
                break;
            default:
                break;
        }

    }

    /**
     * Finishes the two confirm flows: switching the grouping mode and switching the country.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        String callBackId = e.getCallBackId();
        switch (callBackId) {
            case SALARYCLASSREF_CONFIRM:
                // A Yes answer clears groups and items for the new grouping mode; a Cancel answer
                // writes the old grouping value back from the page cache.
                if (e.getResult().equals(MessageBoxResult.Yes)) {
                    // 设置分录值
                    setEntryValueByClassRef();
                } else if (e.getResult().equals(MessageBoxResult.Cancel)) {
                    IDataModel model = this.getModel();
                    // The restore is wrapped in beginInit/endInit so it acts as an initial load
                    // rather than a user edit, and the view is refreshed by hand afterwards.
                    model.beginInit();
                    // 设置回缓存值
                    String oldClassRef = this.getPageCache().get(SALARYCLASSREF_CONFIRM);
                    this.getModel().setValue(SALARYCLASSREF, oldClassRef);
                    model.endInit();
                    this.getView().updateView(SALARYCLASSREF);
                }
                break;
            // 修改国家地区回调
            case CALLBACK_COUNTRY:
                AbstractFormDataModel formModel = (AbstractFormDataModel)this.getModel();
                // Both entry keys are passed so the country helper can act on the groups and on
                // their items.
                String[] entryEntityKeys = new String[]{SUBENTRYENTITY,ENTRYENTITY};
                AreaHelper.confirmAfterModifyCountry(e,formModel,this.getView(),null,entryEntityKeys);
                break;
            default:
                break;
        }
    }

    /**
     * Routes each picker or dialog result by the action id given when it was opened, so each id
     * maps to exactly one handler.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            case HSBS_SALARYITEM:
                // 设置子分录的值
                setSubEntryBySalaryItem(closedCallBackEvent);
                break;
            case HSBS_SALARYITEMTYPE:
                setEntryValueBySalaryItemType(closedCallBackEvent);
                break;
            case HSBS_STRUINSTAG:
                // 根据人员信息标签设置分录值
                setEntryValueByStruinstag(closedCallBackEvent);
                break;
            case HSBS_MOVEGROUP: // 关闭移动分组回调
                moveSalaryItemToOtherGroup(closedCallBackEvent);
                break;
            default:
                break;
        }
    }

    /**
     * 薪酬项目分组移动到其他的薪资项目分组
     * 
     * @param closedCallBackEvent
     */
    private void moveSalaryItemToOtherGroup(ClosedCallBackEvent closedCallBackEvent) {
        // A null return means the dialog was closed without a choice, and nothing moves.
        if (closedCallBackEvent.getReturnData() == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        // 返回的map
        Map<String, Object> returnData = (Map<String, Object>)closedCallBackEvent.getReturnData();
        IDataModel model = this.getModel();
        //判断是否是金额
        boolean hasNonAmountItem = false;
        // 获取库表当前的数据集合
        DynamicObjectCollection subEntryEntityList = model.getEntryEntity(SUBENTRYENTITY);
        SubEntryGrid subEntryGrid = this.getControl(SUBENTRYENTITY);
        // 获取选中的行
        int[] selectedRows = subEntryGrid.getEntryState().getSelectedRows();
        DynamicObjectCollection fromObjectColl = new DynamicObjectCollection();
        // Only the selected rows are copied, so nothing is moved when no rows are selected.
        // hasNonAmountItem records whether any moved item is not of the amount type.
        for (int index : selectedRows) {// 遍历获取迁移对象的集合
            // Rows are collected first and removed only after the copies exist in the target
            // group, so the source data can still be read while copying.
            DynamicObject subEntryObj = subEntryEntityList.get(index);
            fromObjectColl.add(subEntryEntityList.get(index));
            //分组的数据是否是金额
            long dataTypeId = subEntryObj.getLong("salaryitem.datatype.id");
            if(dataTypeId != AMOUNT_ID){
                hasNonAmountItem = true;
            }
        }

        // 源分组所在的序号
        int fromParentSeq = (Integer)returnData.get("fromParentSeq") - 1;
        // 获取选中对象
        SalaryItemGroupObject toParentObject = (SalaryItemGroupObject)returnData.get("selectedObj");
        int toParentSeq = toParentObject.getSeq() - 1;
        
        // 将薪资项目添加到目标对象
        model.setEntryCurrentRowIndex(ENTRYENTITY, toParentSeq);
        DynamicObjectCollection toSubEntryEntityColl = this.getModel().getEntryEntity(SUBENTRYENTITY);
        // New rows are appended after the target's existing items: with 4 items and 2 moved, rows
        // 4 and 5 are added and filled below.
        int entryIndex = toSubEntryEntityColl.size();
        this.getModel().appendEntryRow(SUBENTRYENTITY, entryIndex, fromObjectColl.size());
        // 获取当前子分录的父分录上的自动端汇总；为逻辑如果分组下存在非金额类型的薪酬项目则提示
        DynamicObject toParentObjct = (DynamicObject)toSubEntryEntityColl.getParent();
        boolean summaryFlag = toParentObjct.getBoolean(ISAUTOENDSUMMARY);
        // A target group with summary on cannot take a non-amount item, so its summary flag is
        // cleared and the user is told.
        if(summaryFlag && hasNonAmountItem){
            this.getView().showErrorNotification(ResManager.loadKDString("分组下包含数据类型不为金额的薪酬项目，无法进行汇总", "SalarySlipViewEdit_26", "swc-hsbs-formplugin"));
            model.setValue(ISAUTOENDSUMMARY, false, toParentSeq);
        }
        // The count is taken after appendEntryRow, so it already includes the moved rows, e.g. 4 +
        // 2 = 6.
        model.setValue(ITEMCOUNT, this.getModel().getEntryEntity(SUBENTRYENTITY).size(),toParentSeq);
        // Field values are copied inside beginInit/endInit, so filling the moved rows is treated
        // as loading rather than as user edits.
        model.beginInit();
        for (DynamicObject tempObj:fromObjectColl) {
            this.getModel().setValue(SALARYITEM,tempObj.get(SALARYITEM), entryIndex);
            this.getModel().setValue(ITEMDISPLAYNAME, tempObj.get(ITEMDISPLAYNAME), entryIndex);
            this.getModel().setValue(ISZERODISPLAY, tempObj.get(ISZERODISPLAY), entryIndex);
            this.getModel().setValue("isemptydisplay", tempObj.get("isemptydisplay"), entryIndex);
            entryIndex = entryIndex + 1;
        }
        model.endInit();
        // 清除迁移的对象
        model.setEntryCurrentRowIndex(ENTRYENTITY, fromParentSeq);
        EntryGrid entryGrid = this.getControl(SUBENTRYENTITY);
        int [] selectRows = entryGrid.getSelectRows();
        model.deleteEntryRows(SUBENTRYENTITY, selectRows);
        // The source count is rewritten after deletion, e.g. 5 items minus 2 moved gives 3.
        this.getModel().setValue(ITEMCOUNT, this.getModel().getEntryEntity(SUBENTRYENTITY).size(),fromParentSeq);

        this.getView().updateView(ENTRYENTITY);
        this.getView().updateView(SUBENTRYENTITY);

    }

    /**
     * 是否编辑自助视图
     *
     * @return
     */
    private boolean isViewEditable() {
        // Decides whether texts and placeholder buttons can be edited; the result depends on which
        // entity the page shows.
        String entityId = getView().getEntityId();
        // 自助视图
        if ("hsbs_salaryslipview".equals(entityId)) {
            String dyObjStatus = this.getModel().getDataEntity().getString("status");
            // For the view entity, statuses "B" and "C" lock the page and any other status leaves
            // it editable.
            if("B".equals(dyObjStatus) || "C".equals(dyObjStatus)){
                return false;
            }
            return true;
        } else {// 历史视图
            // Any other entity is treated as the history view and is editable only when datastatus
            // is "-5".
            String dyObjStatus = this.getModel().getDataEntity().getString("datastatus");
            if ("-5".equals(dyObjStatus)) {
                return true;
            }
            return false;
        }
    }

    /**
     * 文本和标签配置
     */
    private void textAndLabelConfig() {
        // The rich-text area and all 18 placeholder buttons share one enabled state taken from
        // isViewEditable.
        boolean isViewEditable = this.isViewEditable();
        // 富文本编辑区域和选项卡状态由审核/暂存态状态决定
        this.getView().setEnable(isViewEditable, RICHTEXTEDITORAP);
        // 可选标签所在选项卡的状态由审核/暂存态状态决定
        this.getView().setEnable(isViewEditable, OPTIONAL_PARAMETER_ARRAY);
    }

    /**
     * 消息推送配置
     */
    private void puchNotifyConfig() {
        // The template field is shown and required only while push notify is on; when hidden, its
        // required flag is not changed here.
        boolean isPushNotify = this.getModel().getDataEntity().getBoolean(ISPUSHNOTIFY);
        if (isPushNotify) {
            this.getView().setVisible(true, MSG_TEMP);
            BasedataEdit msgBaseData = this.getView().getControl(MSG_TEMP);
            msgBaseData.setMustInput(true);
        } else {
            this.getView().setVisible(false, MSG_TEMP);
        }
    }

    /**
     * 自动端上是否汇总
     */
    private void summaryConfig() {
        // Validates the summary flag of the current group row against the data types of its items.
        AbstractFormDataModel model = (AbstractFormDataModel)getModel();
        int index = model.getEntryCurrentRowIndex(ENTRYENTITY);
        DynamicObjectCollection entityEntity = model.getEntityEntity(ENTRYENTITY);
        DynamicObject entryObj = entityEntity.get(index);
        DynamicObjectCollection subEntityEntity = entryObj.getDynamicObjectCollection(SUBENTRYENTITY);
        boolean summaryFlag = entryObj.getBoolean(ISAUTOENDSUMMARY);
        if (summaryFlag) {
            // Summary requires every item in the group to be of the amount type AMOUNT_ID (1020).
            // The first item that is not rolls the checkbox back and stops.
            for (DynamicObject object : subEntityEntity) {
                Long datatype = object.getLong("salaryitem.datatype.id");
                if(!datatype.equals(AMOUNT_ID)){
                    this.getView().showErrorNotification(ResManager.loadKDString("分组下包含数据类型不为金额的薪酬项目，无法进行汇总", "SalarySlipViewEdit_26", "swc-hsbs-formplugin"));
                    // Setting the flag back to 0 undoes the user's tick as soon as one non-amount
                    // item is found, so a group never keeps summary with mixed types.
                    this.getModel().setValue(ISAUTOENDSUMMARY, 0, index);
                    return;
                }
            }
            // Top show can be picked only for a summarised group; refreshTopShowEnable applies the
            // same rule to every row.
            this.getView().setEnable(true, index, ISAUTOENDTOPSHOW);
        } else {
            // Unticking summary also clears and locks top show, so no group is shown on top
            // without a summary.
            this.getModel().setValue(ISAUTOENDTOPSHOW, 0, index);
            this.getView().setEnable(false, index, ISAUTOENDTOPSHOW);
        }
    }

    /**
     * 只有当数据类型是(金额/数值/整数)的时候 才能设置“数据为0时显示”
     */
    private void zeroDisplayConfig() {
        // Checks the zero-display flag of the current item row in the current group, which are the
        // row and group being edited.
        AbstractFormDataModel model = (AbstractFormDataModel)getModel();
        int index = model.getEntryCurrentRowIndex(ENTRYENTITY);
        DynamicObjectCollection entityEntity = model.getEntityEntity(ENTRYENTITY);
        DynamicObject entryObj = entityEntity.get(index);
        int subIndex = model.getEntryCurrentRowIndex(SUBENTRYENTITY);
        DynamicObjectCollection subEntityEntity = entryObj.getDynamicObjectCollection(SUBENTRYENTITY);
        DynamicObject subEntryObj = subEntityEntity.get(subIndex);
        boolean isZeroDisplay = subEntryObj.getBoolean(ISZERODISPLAY);
        if (isZeroDisplay) {
            Long type = subEntryObj.getLong("salaryitem.datatype.id");
            // Only data type ids 1010, AMOUNT_ID (1020) and 1040 may keep zero display; any other
            // id sets the flag back to 0 with an error.
            if (!type.equals(1010L) && !type.equals(AMOUNT_ID)
                && !type.equals(1040L)) {
                this.getModel().setValue(ISZERODISPLAY, 0, subIndex);
                this.getView().showErrorNotification(ResManager.loadKDString("薪酬项目的数据类型不为金额/数值/整数，无法设置“数据为0时显示”", "SalarySlipViewEdit_28", "swc-hsbs-formplugin"));
            }
        }
    }

    /**
     * Shows the add-group button and the group name column only for grouping by item type ("0") or
     * info tag ("1"); custom grouping ("2") or an empty value hides both.
     */
    private void salaryClassRefConfig() {
        // Column visibility is set through the view of the entry grid control, because GROUPNAME
        // is a column of that grid.
        IFormView entryGridView = this.getControl(ENTRYENTITY).getView();
        String salaryClassRef = this.getModel().getDataEntity().getString(SALARYCLASSREF);
        // 按薪酬项目类别或人员信息标签分组时显示添加分组按钮
        if ("0".equals(salaryClassRef) || "1".equals(salaryClassRef)) {
            this.getView().setVisible(true, ADV_ADDGROUP);
            // 设置分组名称显示
            entryGridView.setVisible(true, GROUPNAME);
        } else {
            this.getView().setVisible(false, ADV_ADDGROUP);
            // 设置分组名称不显示
            entryGridView.setVisible(false, GROUPNAME);
        }
    }

    /**
     * 富文本控件配置
     */
    private void richTextEditConfig() {
        // Sets the organisation and rich-text editor state from the page's open status and the
        // mail flag.
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // 邮件发送
        boolean mailFlag = this.getModel().getDataEntity().getBoolean(ISSENDBYMAIL);
        // 编辑状态且视图可编辑时，所属组织不可编辑
        if(OperationStatus.EDIT.equals(status) && this.isViewEditable()){
            this.getView().setEnable(false, "createorg");
            // 如果选择的是邮件方式发送,富文本控件可用，且可编辑内容
            if (mailFlag) {
                this.getView().setEnable(true, RICHTEXTEDITORAP);
            }
        }
        // In view mode the editor stays locked even for mail sending, so the body is read-only
        // there.
        if (mailFlag && OperationStatus.VIEW.equals(status) && this.isViewEditable()) {
            // 如果选择的是邮件方式发送,查看状态下富文本控件不可编辑
            this.getView().setEnable(false, RICHTEXTEDITORAP);
        }
    }

    /**
     * A record that isSnew per the summary helper has no saved header to show, so the summary
     * panel is hidden; otherwise the summary form is loaded.
     */
    private void loadSummaryConfig() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        boolean isNew = SWCBaseDataSummaryHelper.isNew(dataEntity);
        if (isNew) {
            this.getView().setVisible(false, SUMMARYAP);
        } else {
            this.loadSummary();
        }
    }

    /**
     * 发工资条时间配置
     */
    private void sendByAutoConfig() {
        // Shows or hides the auto-end panel and its two group flags from issendbyauto, then seeds
        // the editable query duration from the saved value.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        boolean endAutoFlag = dataEntity.getBoolean(ISSENDBYAUTO);
        if (!endAutoFlag) {
            this.getView().setVisible(false, new String[] {ISAUTOENDTOPSHOW, ISAUTOENDSUMMARY, TABPAGEAUTOENDAP});
        } else {
            this.getView().setVisible(true, new String[] {ISAUTOENDTOPSHOW, ISAUTOENDSUMMARY, TABPAGEAUTOENDAP});
        }
        // 设置快照数据查询有效时间长度的值
        Integer validDuration = dataEntity.getInt(VALIDDURATION);
        // When unlimited, the query duration is locked and shown as 0; otherwise it mirrors the
        // stored valid duration, e.g. 30 stays 30.
        boolean isUnlimited = dataEntity.getBoolean(ISUNLIMITED);
        if (isUnlimited) {// 无限期
            this.getView().setEnable(false, QUERYDURATION);
            validDuration = 0;
        }
        this.getModel().setValue(QUERYDURATION, validDuration);
        // The copy into QUERYDURATION happens while loading, so the form is marked unchanged again
        // and does not ask to save on close.
        this.getModel().setDataChanged(false);
    }

    /**
     * 将字符串字段EMAILCONTENT的内容回填到富文本控件
     */
    private void setEmailContent() {
        // Fills the editor from the stored body; a blank body leaves the editor as it is.
        String emailContent = this.getModel().getDataEntity().getString(EMAILCONTENT);
        if (StringUtils.isNotBlank(emailContent)) {
            RichTextEditor richTextEditor = this.getView().getControl(RICHTEXTEDITORAP);
            richTextEditor.setText(emailContent);
        }
    }

    /**
     * 邮件发送工资条配置
     */
    private void sendByMailConfig() {
        // Sender and subject are required only when sending by mail; the body tab is hidden in
        // both branches.
        BasedataEdit baseEdit = (BasedataEdit)this.getControl(MAILSENDER);
        TextEdit textEdit = (TextEdit)this.getControl(EMAILTHEME);
        boolean isSendByMailFlag = this.getModel().getDataEntity().getBoolean(ISSENDBYMAIL);
        if (isSendByMailFlag) {
            // 隐藏邮件正文
            this.getView().setVisible(false, TABPAGEMAILAP);
            baseEdit.setMustInput(true);
            textEdit.setMustInput(true);
        } else {
            this.getView().setVisible(false, TABPAGEMAILAP);
            baseEdit.setMustInput(false);
            textEdit.setMustInput(false);
        }

    }

    /**
     * 加载自定义动态表单
     */
    private void loadSummary() {
        // The history entity has no summary panel, so nothing is loaded for it.
        String entityId = this.getView().getEntityId();
        if ("hsbs_salaryslipviewhis".equals(entityId)) {
            return;
        }
        this.getView().setVisible(true, SUMMARYAP);
        // The summary form is embedded in the SUMMARYAP container and fed the header values as
        // custom parameters, so it needs no query of its own.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hsbs_summary");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(SUMMARYAP);
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        formShowParameter.setCustomParam("name", dynamicObject.getString("name"));
        formShowParameter.setCustomParam("number",
            dynamicObject.getString("number"));
        formShowParameter.setCustomParam("status",
            dynamicObject.getString("status"));
        formShowParameter.setCustomParam("enable",
            dynamicObject.getString("enable"));
        formShowParameter.setCustomParam("createorg",
            dynamicObject.getString("createorg.name"));
        formShowParameter.setCustomParam("creator",
            dynamicObject.getString("creator.name"));
        formShowParameter.setCustomParam("createtime",
            dynamicObject.getDate("createtime"));
        this.getView().showForm(formShowParameter);
    }


    /**
     * 在主题里面设置参数
     * 
     * @param key
     */
    private void setArgToTheme(String key) {
        // Splitting on "theme" leaves the label key in part 1, e.g. "themenamelabel" gives ["",
        // "namelabel"] and the key "namelabel".
        String[] textValueArr = key.split("theme");
        key = textValueArr[1];
        String labelArg = '{' + this.getLabelValue(key) + '}';
        String oldEmailThemeValue = this.getModel().getDataEntity().getString(EMAILTHEME);
        // The placeholder is appended to the trimmed subject, e.g. " Slip " plus "{label}" becomes
        // "Slip{label}"; an empty subject becomes just the placeholder.
        if (StringUtils.isNotEmpty(oldEmailThemeValue)) {
            oldEmailThemeValue = oldEmailThemeValue.trim() + labelArg;
            this.getModel().setValue(EMAILTHEME, oldEmailThemeValue);
        } else {
            this.getModel().setValue(EMAILTHEME, labelArg);
        }
        TextEdit textEdit = this.getControl(EMAILTHEME);
        // Focus goes back to the subject box so the user can keep typing after the inserted
        // placeholder.
        textEdit.setFocus(true);
    }

    /**
     * 在正文里面设置参数
     * 
     * @param labelKey
     */
    private void setArgToRichText(String labelKey) {
        // Same split on "email": "emailjoblabel" gives the key "joblabel".
        String[] textValueArr = labelKey.split("email");
        labelKey = textValueArr[1];
        // 调用富文本控件的插入文本方法
        IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
        clientViewProxy.invokeControlMethod(RICHTEXTEDITORAP, "insertText",
            new Object[] {'{' + this.getLabelValue(labelKey) + '}'});
    }

    /**
     * 获取标签内容
     * 
     * @param key
     * @return
     */
    private String getLabelValue(String key) {
        // The text is loaded for the current locale on each call; each of the nine key suffixes
        // used in click has an entry in LABEL_MAP.
        return LABEL_MAP.get(key).loadKDString();
    }

    /**
     * 弹出提示框，提示确认切换分组依据
     * 
     * @param e
     * @return
     */
    private boolean isShowSalaryClassRefConfirm(PropertyChangedArgs e) {
        // Returns true only when groups exist and a confirm has been shown; the caller then leaves
        // clearing to confirmCallBack.
        boolean isShowConfirm = false;
        // 显示分组分录
        DynamicObjectCollection entityEntity = this.getModel().getEntryEntity(ENTRYENTITY);
        if (!CollectionUtils.isEmpty(entityEntity)) {
            ChangeData[] changeDataArr = e.getChangeSet();
            String oldClassRef = changeDataArr[0].getOldValue().toString();
            // The previous grouping value is cached so that Cancel in confirmCallBack can put it
            // back.
            this.getPageCache().put(SALARYCLASSREF_CONFIRM, oldClassRef);
            String msg = ResManager.loadKDString("切换分组依据后，将清空现有设置，确定继续？", "SalarySlipViewEdit_27", "swc-hsbs-formplugin");
            this.getView().showConfirm(msg, MessageBoxOptions.OKCancel,
                new ConfirmCallBackListener(SALARYCLASSREF_CONFIRM));
            isShowConfirm = true;
        }
        return isShowConfirm;
    }

    /**
     * 设置快照数据查询有效时间长度的显示
     */
    private void validDurationConfig() {
        // Checking unlimited caches the current query duration and shows 0; unchecking restores
        // the cached value, or 0 if none was cached.
        boolean isUnlimited = this.getModel().getDataEntity().getBoolean(ISUNLIMITED);
        if (isUnlimited) {
            int queryDuration = this.getModel().getDataEntity().getInt(QUERYDURATION);
            // Example: a duration of 30 is cached as "30" and the field becomes 0; unticking later
            // sets it back to 30.
            this.getPageCache().put(QUERYDURATION, String.valueOf(queryDuration));
            this.getModel().setValue(QUERYDURATION, 0);
            this.getView().setEnable(false, QUERYDURATION);
        } else {
            String queryDuration = this.getPageCache().get(QUERYDURATION);
            int duration = 0;
            if (!StringUtils.isEmpty(queryDuration)) {
                duration = Integer.parseInt(queryDuration);
            }
            this.getModel().setValue(QUERYDURATION, duration);
            this.getView().setEnable(true, QUERYDURATION);
        }
    }

    /**
     * 校验薪酬项目显示名称是否重复
     */
    private void verifyItemDisplayName(){
        // Checks that the edited item display name is unique across the items of all groups, not
        // only within the current group.
        EntryGrid entryGrid = this.getControl(SUBENTRYENTITY);
        // 定位获取当前子分录行
        int focusRow = entryGrid.getEntryState().getFocusRow();
        // -1 means no focused item row, so there is nothing to check.
        if (focusRow == -1) {
            return;
        }
        DynamicObjectCollection subEntryEntity = this.getModel().getEntryEntity(SUBENTRYENTITY);
        DynamicObject focusDyObj = subEntryEntity.get(focusRow);
        String focusItemName = focusDyObj.getString(ITEMDISPLAYNAME);
        if(SWCStringUtils.isEmpty(focusItemName)){
            return;
        }
        // 若不为空，则判断是不是有重复命名的
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENTRYENTITY);
        for (DynamicObject entryDyObj : entryEntity) {
            DynamicObjectCollection subDyObjColl = entryDyObj.getDynamicObjectCollection(SUBENTRYENTITY);
            for (int rowIndex = 0; rowIndex < subDyObjColl.size(); ++rowIndex) {
                DynamicObject dynamicObject = subDyObjColl.get(rowIndex);
                String entryDisplayName = dynamicObject.getString(ITEMDISPLAYNAME);
                // The focused row is skipped by object equality, so it is not reported against
                // itself; each duplicate found shows an error, and the value itself is not
                // reverted.
                if (focusItemName.equals(entryDisplayName) && !dynamicObject.equals(focusDyObj)) {
                    DynamicObject subEntryObj = subEntryEntity.get(focusRow);
                    String itemName = subEntryObj.getString("salaryitem.name");
                    String tipMessage =String.format(
                        ResManager.loadKDString("薪酬项目“%s”的显示名称“%s”已存在，请重新输入。","SalarySlipViewEdit_13","swc-hsbs-formplugin"),
                        itemName,focusItemName);
                    this.getView().showErrorNotification(tipMessage);
                }
            }
        }
    }

    /**
     * 校验分组显示名称是否重复
     */
    private void verifyGroupDisplayName(){
        // Checks that the edited group display name differs from every other group's display name.
        EntryGrid entryGrid = this.getControl(ENTRYENTITY);
        // 定位获取当前分录行
        int focusRow = entryGrid.getEntryState().getFocusRow();
        if(focusRow == -1){
            return;
        }
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENTRYENTITY);
        DynamicObject focusDyObj = entryEntity.get(focusRow);
        String foucsGroupName = focusDyObj.getString(GROUPDISPLAYNAME);
        // An empty name is not checked here; checkEntryAndDetail reports empty names when a move
        // is attempted.
        if(SWCStringUtils.isEmpty(foucsGroupName)){
            return;
        }
        for(int rowIndex = 0;rowIndex < entryEntity.size();++rowIndex){
            DynamicObject dynamicObject = entryEntity.get(rowIndex);
            String entryDisplayName = dynamicObject.getString(GROUPDISPLAYNAME);
            // 显示名称相同且不是当前行
            if (foucsGroupName.equals(entryDisplayName) && !focusDyObj.equals(dynamicObject)) {
                this.getView().showErrorNotification(
                    ResManager.loadKDString("薪酬项目分组显示名称不允许重复，请重新输入。", "SalarySlipViewEdit_11", "swc-hsbs-formplugin"));
            }
        }
    }

    /**
     * 显示邮件发送配置的面板
     */
    private void showMailPanel() {
        // Makes sender and subject required only when sending by mail; without mail, the summary
        // flag's visibility follows issendbyauto.
        TextEdit themeEdit = this.getControl(EMAILTHEME);
        BasedataEdit senderEdit = this.getControl(MAILSENDER);
        boolean isSendByMailFlag = this.getModel().getDataEntity().getBoolean(ISSENDBYMAIL);
        senderEdit.setMustInput(isSendByMailFlag);
        themeEdit.setMustInput(isSendByMailFlag);
        if (isSendByMailFlag) {
            this.getView().setVisible(false, TABPAGEMAILAP);
        } else {
            this.getView().setVisible(false, TABPAGEMAILAP);
            // 显示分组显示名称下的汇总
            boolean autoFlag = this.getModel().getDataEntity().getBoolean(ISSENDBYAUTO);
            if (autoFlag) {
                this.getView().setVisible(true, ISAUTOENDSUMMARY);
            } else {
                this.getView().setVisible(false, ISAUTOENDSUMMARY);
            }
        }
    }

    /**
     * Shows or hides the auto-end tab and both group flags together from the auto send flag.
     */
    private void showAutoEndPanel() {
        boolean endAutoFlag = this.getModel().getDataEntity().getBoolean(ISSENDBYAUTO);
        if (endAutoFlag) {
            this.getView().setVisible(true, TABPAGEAUTOENDAP, ISAUTOENDSUMMARY, ISAUTOENDTOPSHOW);
        } else {
            this.getView().setVisible(false, TABPAGEAUTOENDAP, ISAUTOENDSUMMARY, ISAUTOENDTOPSHOW);
        }
    }

    /**
     * 设置分录值
     */
    private void setEntryValueByClassRef() {
        // Resets groups and items for a newly chosen grouping mode, since groups built under one
        // mode do not apply to another.
        String classRefStr = this.getModel().getDataEntity().getString(SALARYCLASSREF);
        // 数据为空不需要刷新
        if(StringUtils.isEmpty(classRefStr)){
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        // Both entries are cleared: groups first, then the items of the current group row.
        model.deleteEntryData(ENTRYENTITY);
        model.deleteEntryData(SUBENTRYENTITY);
        this.salaryClassRefConfig();
        switch (classRefStr) {
            case "0":// 按薪酬项目类别
            case "1":// 按人员信息标签
                this.getView().setVisible(true, ADV_ADDGROUP);
                break;
            case "2":// 按自定义分组
                this.getView().setVisible(false, ADV_ADDGROUP);
                break;
            default:
                break;
        }
    }

    /**
     * 根据人员信息标签设置分录值
     * 
     * @param closedCallBackEvent
     *            回调
     */
    private void setEntryValueByStruinstag(ClosedCallBackEvent closedCallBackEvent) {
        // 没有选中数据，直接返回
        if (closedCallBackEvent.getReturnData() == null) {
            // A null return means the picker was closed without selection.
            return;
        }
        // 获取分录对象
        DynamicObjectCollection entityEntity = this.getModel().getEntryEntity(ENTRYENTITY);
        String entityId = this.getView().getEntityId();
        SWCDataServiceHelper viewHelper = new SWCDataServiceHelper(entityId);
        // The picker returns the selected rows; their primary keys are the info tag ids.
        ListSelectedRowCollection selectedCollection = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
        Object[] primaryKeyValues = selectedCollection.getPrimaryKeyValues();

        // 设置分录的值
        SWCDataServiceHelper typeHelper = new SWCDataServiceHelper(HSBS_STRUINSTAG);
        DynamicObject[] struinStagObjects = typeHelper.query(primaryKeyValues);
        for (DynamicObject tempObj : struinStagObjects) {
            // New group rows are built from the page entity's metadata and appended after any
            // existing groups, each named after its tag for both name and display name.
            DynamicObject emptyDynamicObject = viewHelper.generateEmptyEntryDynamicObject(ENTRYENTITY);
            String name = tempObj.getString("name");
            emptyDynamicObject.set(GROUPNAME, name);
            emptyDynamicObject.set(GROUPDISPLAYNAME, name);
            // 设置人员信息标签
            emptyDynamicObject.set(STRUINSTAG, tempObj);
            entityEntity.add(emptyDynamicObject);
        }

        // 查询分组下的薪酬项目
        SWCDataServiceHelper salaryItemHelper = new SWCDataServiceHelper(HSBS_SALARYITEM);
        // Items are picked up only if their tag is one of the chosen ones and they are enabled
        // with status "C".
        QFilter qFilter = new QFilter(STRUINSTAG_ID, "in", primaryKeyValues);
        qFilter.and(new QFilter("enable", "=", "1"));
        qFilter.and("status", "=", "C");
        long countryId = this.getModel().getDataEntity().getLong("country.id");
        // A country id of 0 means no country is set, so the area filter is skipped.
        if(countryId != 0L){
            qFilter.and(new QFilter(FIELD_COUNTRY + "." + "id", "=", countryId)
                .and(FIELD_AREATYPE, "=", FIELD_AREATYPE_ASSIGN)
                .or(FIELD_AREATYPE, "=", FIELD_AREATYPE_GENERAL));
        }
        DynamicObject[] salaryItemDynamicObjects =
            salaryItemHelper.query(STRUINSTAG, new QFilter[] {qFilter});
        Set<Long> intersectionInColls = null;
        // Ids of items already placed in any group; any of them returned by the query is left out,
        // so an item appears in at most one group of this view.
        List<Long> subEntrySalaryItemIds = getSubEntrySalaryItemIds();
        if (subEntrySalaryItemIds != null && !subEntrySalaryItemIds.isEmpty()) {
            // 先计算交集的值
            intersectionInColls = getIntersectionInColls(salaryItemDynamicObjects, subEntrySalaryItemIds);
            if (intersectionInColls != null && !intersectionInColls.isEmpty()) {
                // Example: existing items {5, 7} and query results 5, 8 and 9 give the
                // intersection {5}, a tip for 1 item, and only 8 and 9 are added.
                String tipMessage = String.format(
                    ResManager.loadKDString("添加的分组中%d个薪酬项目已存在，已为您自动排除。", "SalarySlipViewEdit_23", "swc-hsbs-formplugin"),
                    intersectionInColls.size());
                this.getView().showTipNotification(tipMessage);
            }
        }
        // 遍历设置子分录的值
        for (DynamicObject entryObj : entityEntity) {
            // 获取子分录集合
            DynamicObjectCollection dynamicObjectCollection = entryObj.getDynamicObjectCollection(SUBENTRYENTITY);
            // 子分录的序号
            int index = 1;
            // Every group row is visited, and an item goes into a group only when the group's tag
            // id equals the item's tag id.
            for (DynamicObject salaryItemObj : salaryItemDynamicObjects) {
                long salaryItemId = salaryItemObj.getLong("id");
                // 不包含交集的值的
                if (CollectionUtils.isEmpty(intersectionInColls) || !intersectionInColls.contains(salaryItemId)) {
                    long struinstagId = salaryItemObj.getLong(STRUINSTAG_ID);
                    if (entryObj.getLong(STRUINSTAG_ID) == struinstagId) {
                        DynamicObject emptyDynamicObject = viewHelper.generateEmptyEntryDynamicObject(SUBENTRYENTITY);
                        emptyDynamicObject.set(SALARYITEM, salaryItemObj);
                        emptyDynamicObject.set(ITEMDISPLAYNAME, salaryItemObj.getString("name"));
                        // seq starts at 1 for each group and counts the items added in this pass.
                        emptyDynamicObject.set(SEQ, index++);
                        dynamicObjectCollection.add(emptyDynamicObject);
                    }
                }
            }
            entryObj.set(ITEMCOUNT, dynamicObjectCollection.size());
        }
        // Rows were added straight to the collection, not through the model, so the model's entry
        // cache and the grids must be refreshed afterwards.
        updateModelCacheAndPage(entityEntity);
    }

    /**
     * 获取两个集合的交集
     * 
     * @param array
     * @param list
     * @return
     */
    private Set<Long> getIntersectionInColls(DynamicObject[] array, List<Long> list) {
        // Returns null for empty input; callers treat null like an empty set, meaning nothing is
        // excluded.
        if (SWCArrayUtils.isEmpty(array) || CollectionUtils.isEmpty(list)) {
            return null;
        }
        // A hash set makes each lookup constant time, so the cost grows with the two sizes added,
        // not multiplied.
        Set<Long> salaryItemSet = new HashSet<Long>(list.size());
        for (Long salaryItemId : list) {
            salaryItemSet.add(salaryItemId);
        }
        Set<Long> intersectionSet = new HashSet<Long>(array.length);
        for (DynamicObject dyObj : array) {
            long entrySalaryItemId = dyObj.getLong("id");
            if (salaryItemSet.contains(entrySalaryItemId)) {
                intersectionSet.add(entrySalaryItemId);
            }
        }
        return intersectionSet;
    }

    /**
     * 根据薪酬项目类别设置分录
     * 
     * @param closedCallBackEvent
     */
    private void setEntryValueBySalaryItemType(ClosedCallBackEvent closedCallBackEvent) {
        // Same flow as setEntryValueByStruinstag, but the groups come from the chosen salary item
        // types and items are matched by type id.
        ListSelectedRowCollection selectedCollection = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
        // 没有选中数据，直接返回
        if (CollectionUtils.isEmpty(selectedCollection)) {
            return;
        }
        // 获取分录对象
        DynamicObjectCollection entityEntity = this.getModel().getEntryEntity(ENTRYENTITY);
        String entityId = this.getView().getEntityId();
        SWCDataServiceHelper viewHelper = new SWCDataServiceHelper(entityId);
        // 设置分录
        SWCDataServiceHelper typeHelper = new SWCDataServiceHelper(HSBS_SALARYITEMTYPE);
        Object[] primaryKeyValues = selectedCollection.getPrimaryKeyValues();
        DynamicObject[] dynamicObjects = typeHelper.query(primaryKeyValues);
        for (DynamicObject dynamicObject : dynamicObjects) {
            DynamicObject emptyDynamicObject = viewHelper.generateEmptyEntryDynamicObject(ENTRYENTITY);
            String name = dynamicObject.getString("name");
            emptyDynamicObject.set(GROUPNAME, name);
            emptyDynamicObject.set(GROUPDISPLAYNAME, name);
            // 设置薪酬项目类别
            emptyDynamicObject.set(SALARYITEMTYPE, dynamicObject);
            entityEntity.add(emptyDynamicObject);
        }

        // 查询分组下的薪酬项目
        SWCDataServiceHelper salaryItemHelper = new SWCDataServiceHelper(HSBS_SALARYITEM);
        // Items are picked up only if their type is one of the chosen types and they are enabled
        // with status "C".
        QFilter qFilter = new QFilter(SALARYITEMTYPE_ID, "in", primaryKeyValues);
        qFilter.and(new QFilter("enable", "=", "1"));
        qFilter.and("status", "=", "C");
        long countryId = this.getModel().getDataEntity().getLong("country.id");
        if(countryId != 0L){
            qFilter.and(new QFilter(FIELD_COUNTRY + "." + "id", "=", countryId)
                .and(FIELD_AREATYPE, "=", FIELD_AREATYPE_ASSIGN)
                .or(FIELD_AREATYPE, "=", FIELD_AREATYPE_GENERAL));
        }
        // The query loads the item type reference, so each item's type id can be compared with a
        // group's type id below.
        String selectProperties = SALARYITEMTYPE;
        DynamicObject[] salaryItemDynamicObjects =
            salaryItemHelper.query(selectProperties, new QFilter[] {qFilter});
        Set<Long> intersectionInColls = null;
        List<Long> subEntrySalaryItemIds = getSubEntrySalaryItemIds();
        if (subEntrySalaryItemIds != null && !subEntrySalaryItemIds.isEmpty()) {
            // 先计算交集的值
            intersectionInColls = getIntersectionInColls(salaryItemDynamicObjects, subEntrySalaryItemIds);
            if (intersectionInColls != null && !intersectionInColls.isEmpty()) {
                String tipMessage = String.format(
                    ResManager.loadKDString("添加的分组中%d个薪酬项目已存在，已为您自动排除。", "SalarySlipViewEdit_23", "swc-hsbs-formplugin"),
                    intersectionInColls.size());
                this.getView().showTipNotification(tipMessage);
            }
        }
        // 遍历设置子分录的值
        for (DynamicObject entryObj : entityEntity) {
            // 获取子分录集合
            DynamicObjectCollection dynamicObjectCollection = entryObj.getDynamicObjectCollection(SUBENTRYENTITY);
            // 子分录的序号
            int index = 1;
            for (DynamicObject salaryItemObj : salaryItemDynamicObjects) {
                long salaryItemId = salaryItemObj.getLong("id");
                // 不包含交集的值的
                if (intersectionInColls == null || intersectionInColls.isEmpty() || !intersectionInColls.contains(salaryItemId)) {
                    long typeId = salaryItemObj.getLong(SALARYITEMTYPE_ID);
                    // An item goes into a group only when its type id equals the group's type id,
                    // e.g. a type-12 item joins only the type-12 group.
                    if (entryObj.getLong(SALARYITEMTYPE_ID) == typeId) {
                        DynamicObject emptyDynamicObject = viewHelper.generateEmptyEntryDynamicObject(SUBENTRYENTITY);
                        emptyDynamicObject.set(SALARYITEM, salaryItemObj);
                        emptyDynamicObject.set(ITEMDISPLAYNAME, salaryItemObj.getString("name"));
                        emptyDynamicObject.set(SEQ, index++);
                        dynamicObjectCollection.add(emptyDynamicObject);
                    }
                }
            }
            entryObj.set(ITEMCOUNT, dynamicObjectCollection.size());
        }
        updateModelCacheAndPage(entityEntity);
    }

    /**
     * 设置快照数据有效查询时间长度的值
     */
    private void setValidDuration() {
        // Copies the edited duration into the stored field before saving; when unlimited,
        // VALIDDURATION keeps its earlier value while the screen shows 0.
        boolean unlimited = this.getModel().getDataEntity().getBoolean(ISUNLIMITED);
        if (!unlimited) {
            int queryDuration = this.getModel().getDataEntity().getInt(QUERYDURATION);
            this.getModel().setValue(VALIDDURATION, queryDuration);
        }
    }

    /**
     * 将邮件正文的内容给实体字段赋值
     */
    private void setEmailContentFromEditor() {
        // Reads the editor's current text into EMAILCONTENT so the saved record carries the mail
        // body.
        RichTextEditor richTextEditor = this.getView().getControl(RICHTEXTEDITORAP);
        String text = richTextEditor.getText();
        this.getModel().setValue(EMAILCONTENT, text);
    }

    /**
     * 点击保存提交审核自动发放必填项提示
     * 
     * @param args
     */
    private boolean setSendWayMustInput(BeforeDoOperationEventArgs args) {
        // Returns true, and cancels the operation with an error, when neither auto send nor mail
        // send is ticked.
        boolean isSendByAutoVal = this.getModel().getDataEntity().getBoolean(ISSENDBYAUTO);
        boolean isSendByMailVal = this.getModel().getDataEntity().getBoolean(ISSENDBYMAIL);
        boolean isMustInput = !isSendByAutoVal && !isSendByMailVal;
        if(isMustInput) {
            args.setCancel(true);
            this.getView().showErrorNotification(ResManager.loadKDString("请至少选择一项发布方式。", "SalarySlipViewEdit_9", "swc-hsbs-formplugin"));
        }
        return isMustInput;
    }

    /**
     * 自动弹出f7窗体
     */
    private void openF7BySalaryClassRef() {
        // Groups need a country, so the picker does not open while the country id is 0.
        long countryId = this.getModel().getDataEntity().getLong("country.id");
        if(0 == countryId){
            this.getView().showErrorNotification(ResManager.loadKDString("请选择国家地区后再选择“薪酬项目”。", "SalarySlipViewEdit_30", "swc-hsbs-formplugin"));
            return;
        }
        // 按薪酬项目类别打开动态表单的查询，按人员信息标签打开结构化标签的查询
        String salaryClassRefVal = this.getModel().getDataEntity().getString(SALARYCLASSREF);
        if (StringUtils.isEmpty(salaryClassRefVal)) {
            this.getView().showErrorNotification(ResManager.loadKDString("请选择薪酬项目分组依据", "SalarySlipViewEdit_0", "swc-hsbs-formplugin"));
            return;
        }
        // Types or tags already used as groups are excluded with a not-in filter; with no groups
        // the filter stays null and only the base filter of openF7 applies.
        List<Long> billIds = getEntryEntityIds(salaryClassRefVal);
        QFilter filter = null;
        if (!CollectionUtils.isEmpty(billIds)) {
            filter = new QFilter("id", "not in", billIds);
        }
        // Mode "0" opens the item type list and mode "1" the info tag list; any other mode opens
        // nothing.
        if ("0".equals(salaryClassRefVal)) {
            openF7(HSBS_SALARYITEMTYPE, true, HSBS_SALARYITEMTYPE, filter);
        } else if ("1".equals(salaryClassRefVal)) {
            openF7(HSBS_STRUINSTAG, true, HSBS_STRUINSTAG, filter);
        }
    }

    /**
     * Returns the index of another custom group with the same display name, or -1 when the
     * collection is null, the name is empty or no such group exists.
     */
    private int findElement(DynamicObjectCollection coll, DynamicObject element,int except) {
        if (coll == null) {
            return -1;
        }
        String elementGroupName = element.getString(GROUPDISPLAYNAME);
        if (StringUtils.isEmpty(elementGroupName)) {
            return -1;
        }
        for (int i = 0; i < coll.size(); i++) {
            DynamicObject dynamicObject = coll.get(i);
            String entryDisplayName = dynamicObject.getString(GROUPDISPLAYNAME);
            // 分组是自定义的，显示名称相同且不是当前对象
            DynamicObject typeObj = dynamicObject.getDynamicObject(SALARYITEMTYPE);
            DynamicObject struinstagObj = dynamicObject.getDynamicObject(STRUINSTAG);
            // 自定义分组
            boolean customFlag = (typeObj == null && struinstagObj == null);
            // 是否从F7获取的分组
            boolean entryF7Flag = (typeObj != null || struinstagObj != null);
            if (customFlag && !entryF7Flag && elementGroupName.equals(entryDisplayName) && !element.equals(dynamicObject)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 打开移动分组的动态表单
     */
    private void openMoveGroupPlugin() {
        // 获取子分录集合
        DynamicObjectCollection subEntryEntity = this.getModel().getEntryEntity(SUBENTRYENTITY);
        // 获取父分录
        DynamicObject parentEntryEntity = (DynamicObject)subEntryEntity.getParent();
        // 拷贝对象集合
        DynamicObjectCollection parentColl = new DynamicObjectCollection();
        DynamicObjectCollection coll = this.getModel().getEntryEntity(ENTRYENTITY);
        // 剔除当前的对象集合
        for (Iterator<DynamicObject> iterator = coll.iterator(); iterator.hasNext();) {
            DynamicObject next = iterator.next();
            // The current group is left out of the list, so the dialog can only offer other groups
            // as targets.
            if (!next.equals(parentEntryEntity)) {
                parentColl.add(next);
            }
        }
        // 设置分组依据的value
        String salaryClassRefStr = this.getModel().getValue(SALARYCLASSREF).toString();
        // 动态表单参数
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(HSBS_MOVEGROUP);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The source seq is passed through the dialog and comes back as fromParentSeq in
        // moveSalaryItemToOtherGroup.
        parameter.setCustomParam("fromParentSeq", parentEntryEntity.getInt(SEQ));
        parameter.setCustomParam(SALARYCLASSREF, salaryClassRefStr);
        // 参数对象
        List<SalaryItemGroupObject> transferList = new ArrayList<SalaryItemGroupObject>(parentColl.size());
        SalaryItemGroupObject groupObject = null;
        for (DynamicObject dynamicObject : parentColl) {
            groupObject = new SalaryItemGroupObject();
            groupObject.setSeq(dynamicObject.getInt(SEQ));
            groupObject.setGroupName(dynamicObject.getString(GROUPNAME));
            groupObject.setGroupDisplayName(dynamicObject.getString(GROUPDISPLAYNAME));
            // Each target is described by seq, names and its type or tag id, and the seq
            // identifies the row when the chosen object returns.
            groupObject.setSalaryItemType(dynamicObject.getLong(SALARYITEMTYPE_ID));
            groupObject.setStruinstag(dynamicObject.getLong(STRUINSTAG_ID));
            transferList.add(groupObject);
        }
        parameter.setCustomParam(ENTRYENTITY, transferList);
        parameter.setCloseCallBack(new CloseCallBack(this, HSBS_MOVEGROUP));
        this.getView().showForm(parameter);
    }

    /**
     * 校验添加工资项目分组是否填写分组名称、是否选择移动项
     * 
     * @param args
     */
    private void checkEntryAndDetail(BeforeDoOperationEventArgs args) {
        // 首先校验是否填写分组
        String salaryClassRefVal = this.getModel().getDataEntity().getString(SALARYCLASSREF);
        // The checks do not return early, so several notifications can appear together; any failed
        // check cancels the move.
        if (StringUtils.isEmpty(salaryClassRefVal)) {
            this.getView().showErrorNotification(ResManager.loadKDString("请选择薪酬项目分组依据", "SalarySlipViewEdit_0", "swc-hsbs-formplugin"));
            args.setCancel(true);
        }
        // 校验是否填写分组，若未填写分录则取消
        DynamicObjectCollection coll = this.getModel().getEntryEntity(ENTRYENTITY);
        if (CollectionUtils.isEmpty(coll)) {
            this.getView().showTipNotification(ResManager.loadKDString("请添加薪酬项目分组信息", "SalarySlipViewEdit_1", "swc-hsbs-formplugin"));
            args.setCancel(true);
        }
        // 分组显示名称不能为空
        for(int i = 0;i < coll.size(); i++){
            DynamicObject dynamicObject = coll.get(i);
            if(SWCStringUtils.isEmpty(dynamicObject.getString(GROUPDISPLAYNAME))){
                // 有分组显示名称为空的时候提示
                this.getView().showTipNotification(ResManager.loadKDString("存在分组显示名称为空的数据，请填写对应的名称。","SalarySlipViewEdit_20","swc-hsbs-formplugin"));
                args.setCancel(true);
            }
            // findElement reports a duplicate custom group name for this row, which cancels the
            // move.
            int elementIndex = findElement(coll, dynamicObject,i);
            if (elementIndex != -1) {
                this.getView().showErrorNotification(ResManager.loadKDString("自定义分组名称不允许重复，请修改。", "SalarySlipViewEdit_21", "swc-hsbs-formplugin"));
                args.setCancel(true);
            }
        }
        // 校验是否选择移动对象，若未选中，则取消
        SubEntryGrid subEntryGrid = this.getControl(SUBENTRYENTITY);
        int[] selectedRows = subEntryGrid.getEntryState().getSelectedRows();
        // With no selected item rows there is nothing to move.
        if (selectedRows == null || selectedRows.length == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要移动分组的薪酬项目", "SalarySlipViewEdit_2", "swc-hsbs-formplugin"));
            args.setCancel(true);
        }
    }

    /**
     * 自动弹出薪酬项目的f7窗体
     */
    private void openSalaryItemF7() {
        // Checks country, grouping mode, at least one group and the current group's display name,
        // in that order, before opening the item picker.
        long countryId = this.getModel().getDataEntity().getLong("country.id");
        if(0 == countryId){
            this.getView().showErrorNotification(ResManager.loadKDString("请选择国家地区后再选择“薪酬项目”。", "SalarySlipViewEdit_30", "swc-hsbs-formplugin"));
            return;
        }
        // 校验是否填写分组，若未填写，则返回
        String salaryClassRefVal = this.getModel().getDataEntity().getString(SALARYCLASSREF);
        if (StringUtils.isEmpty(salaryClassRefVal)) {
            this.getView().showErrorNotification(ResManager.loadKDString("请选择薪酬项目分组依据", "SalarySlipViewEdit_0", "swc-hsbs-formplugin"));
            return;
        }
        // 校验是否填写分组，若未填写则不能添加薪酬项目
        DynamicObjectCollection coll = this.getModel().getEntryEntity(ENTRYENTITY);
        if (CollectionUtils.isEmpty(coll)) {
            this.getView().showTipNotification(ResManager.loadKDString("请添加薪酬项目分组信息", "SalarySlipViewEdit_1", "swc-hsbs-formplugin"));
            return;
        }
        // 获取薪酬项目的id,防止重复添加
        DynamicObjectCollection subEntryEntity = this.getModel().getEntryEntity(SUBENTRYENTITY);
        // New items go into the current group row, so that group must have a display name.
        DynamicObject parentEntryEntity = (DynamicObject)subEntryEntity.getParent();
        if (SWCStringUtils.isEmpty(parentEntryEntity.getString(GROUPDISPLAYNAME))) {
            this.getView().showErrorNotification(ResManager.loadKDString("请填写分组的显示名称", "SalarySlipViewEdit_12", "swc-hsbs-formplugin"));
            return;
        }
        // Item ids from all groups are collected, so the picker hides items already used anywhere
        // in this view.
        List<Long> billIds = getSubEntrySalaryItemIds();
        // 添加过滤
        // The country filter always comes first, and the not-in filter is then added to it when
        // any items exist.
        QFilter filter = AreaHelper.addCountryFilter(countryId);
        if (!CollectionUtils.isEmpty(billIds)) {
            QFilter qFilter = new QFilter("id", "not in", billIds);
            filter.and(qFilter);
        }
        openF7(HSBS_SALARYITEM, true, HSBS_SALARYITEM, filter);
    }

    /**
     * 获取所有已经在分录中的薪酬项目ID
     * 
     * @return
     */
    private List<Long> getSubEntrySalaryItemIds() {
        // Returns null when there are no groups, and otherwise a list of every item id across all
        // groups, which may be empty.
        DynamicObjectCollection entryColl = this.getModel().getEntryEntity(ENTRYENTITY);
        if (CollectionUtils.isEmpty(entryColl)) {
            return null;
        }
        List<Long> billIdList = new ArrayList<Long>(entryColl.size());
        DynamicObjectCollection subEntryColl = null;
        for (DynamicObject dynamicObject : entryColl) {
            subEntryColl = dynamicObject.getDynamicObjectCollection(SUBENTRYENTITY);
            if (!CollectionUtils.isEmpty(subEntryColl)) {
                subEntryColl.stream().forEach(obj -> billIdList.add(obj.getLong(SALARYITEM_ID)));
            }
        }
        return billIdList;
    }

    /**
     * 根据选中的分组依据获取分录中的数据集合
     * 
     * @param salaryClassRefStr
     *            工资项目分组的类别
     * @return
     */
    private List<Long> getEntryEntityIds(String salaryClassRefStr) {
        // Returns the type ids for mode "0" or the tag ids for mode "1"; for any other mode the
        // list stays empty, and null means there are no groups.
        DynamicObjectCollection coll = this.getModel().getEntryEntity(ENTRYENTITY);
        if (CollectionUtils.isEmpty(coll)) {
            return null;
        }
        List<Long> billIdList = new ArrayList<Long>(coll.size());
        for (DynamicObject dynamicObject : coll) {
            if ("0".equals(salaryClassRefStr)) {// 按薪酬项目类别
                billIdList.add(dynamicObject.getLong(SALARYITEMTYPE_ID));
            } else if ("1".equals(salaryClassRefStr)) {// 按人员信息标签
                billIdList.add(dynamicObject.getLong(STRUINSTAG_ID));
            }
        }
        return billIdList;
    }

    /**
     * 打开F7页面
     * 
     * @param formId
     * @param isMultiSelect
     * @param actionId
     * @param filter
     */
    private void openF7(String formId, boolean isMultiSelect, String actionId, QFilter filter) {
        // Every picker opened here lists only enabled records with status "C"; a non-null extra
        // filter is added to that.
        ListShowParameter showParam = ShowFormHelper.createShowListForm(formId, isMultiSelect);
        QFilter qFilter = new QFilter("enable", "=", "1");
        qFilter.and("status", "=", "C");
        if (filter != null) {
            qFilter.and(filter);
        }
        showParam.getListFilterParameter().setFilter(qFilter);
        // The action id comes back in closedCallBack and selects the handler for the result.
        showParam.setCloseCallBack(new CloseCallBack(this, actionId));
        this.getView().showForm(showParam);
    }

    /**
     * 根据选择的薪酬项目设置子分录值
     * 
     * @param closedCallBackEvent
     *            回调
     */
    private void setSubEntryBySalaryItem(ClosedCallBackEvent closedCallBackEvent) {
        // 没有选中数据，直接返回
        if (closedCallBackEvent.getReturnData() == null) {
            // A null return means the picker was closed without selection.
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        // 构造TableValueSetter对象，使用一个setter来批量设置数据
        TableValueSetter setter = new TableValueSetter();
        // 构造实体分录setter对象，同时指定需要设置子分录字段的字段标识
        setter.addField(SALARYITEM, new Object[0]);
        setter.addField(ITEMDISPLAYNAME, new Object[0]);
        model.beginInit();
        // 自动端上是否汇总
        boolean hasSelectedAutoEndSummary = false;
        // The items go into the current group row; its summary flag decides whether non-amount
        // items must be watched for.
        int index = this.getModel().getEntryCurrentRowIndex(ENTRYENTITY);
        if (index != -1) {
            DynamicObjectCollection entityEntity = model.getEntityEntity(ENTRYENTITY);
            if (!CollectionUtils.isEmpty(entityEntity)) {
                DynamicObject entryObj = entityEntity.get(index);
                hasSelectedAutoEndSummary = entryObj.getBoolean(ISAUTOENDSUMMARY);
            }
        }
        boolean hasUnSummary = false;
        ListSelectedRowCollection selectedCollection = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
        Object[] primaryKeyValues = selectedCollection.getPrimaryKeyValues();
        SWCDataServiceHelper helper = new SWCDataServiceHelper(HSBS_SALARYITEM);
        DynamicObject[] dynamicObjects = helper.query(primaryKeyValues);
        for (DynamicObject dynamicObject : dynamicObjects) {
            String name = dynamicObject.getString("name");
            LocaleString localeString = new LocaleString(name);
            long salaryItemId = dynamicObject.getLong("id");
            // Row values follow the addField order: item id first, then the item name as a
            // localized display name.
            setter.addRow(new Object[] {salaryItemId, localeString});
            // 只要存在一个非金额的类型，则为true
            if (hasSelectedAutoEndSummary && !hasUnSummary && !isDataTypeAmount(dynamicObject.getLong("datatype.id"))) {
                hasUnSummary = true;
            }
        }
        // The batch adds the rows under the current group row while events are held back by
        // beginInit.
        model.batchCreateNewEntryRow(SUBENTRYENTITY, setter);
        this.getView().updateView(SUBENTRYENTITY);
        model.endInit();
        // The count and the summary check run after endInit, so these setValue calls count as
        // normal edits.
        setItemCountAndIsAutoEndSummary(model, index, hasUnSummary);
    }

    /**
     * 判断当前的数据类型是否为金额
     * 
     * @param dataTypeId
     * @return
     */
    private boolean isDataTypeAmount(long dataTypeId) {
        return dataTypeId == AMOUNT_ID;
    }

    /**
     * 设置分录的记录条数
     * 
     * @param model
     * @param index
     */
    private void setItemCountAndIsAutoEndSummary(AbstractFormDataModel model, int index, boolean hasUnAutoEndSummary) {
        // -1 means no current group row, so there is nothing to update.
        if (index == -1) {
            return;
        }
        DynamicObjectCollection entityEntity = model.getEntityEntity(ENTRYENTITY);
        if (!CollectionUtils.isEmpty(entityEntity)) {
            DynamicObject entryObj = entityEntity.get(index);
            DynamicObjectCollection collection = entryObj.getDynamicObjectCollection(SUBENTRYENTITY);
            // 设置分录的条数
            model.setValue(ITEMCOUNT, collection.size(), index);
            // 设置自动端汇总的值
            boolean summaryFlag = entryObj.getBoolean(ISAUTOENDSUMMARY);
            // Summary is turned off only if it was on and a non-amount item was just added, e.g.
            // adding an item with a type other than 1020 to a summarised group.
            if (summaryFlag && hasUnAutoEndSummary) {
                model.setValue(ISAUTOENDSUMMARY, Boolean.FALSE, index);
                this.getView().showErrorNotification(ResManager.loadKDString("分组下包含数据类型不为金额的薪酬项目，无法进行汇总", "SalarySlipViewEdit_26", "swc-hsbs-formplugin"));
            }
        }
    }

    /**
     * 点击保存的时候，清空缓存值
     */
    private void clearCacheData() {
        // Resets the settings of send ways that are not ticked, so a saved record keeps no
        // leftover values from a way that is switched off.
        boolean endAutoFlag = this.getModel().getDataEntity().getBoolean(ISSENDBYAUTO);
        if (!endAutoFlag) {
            getModel().setValue(ISPUSHNOTIFY, null);
            getModel().setValue(QUERYSCOPE, 0);
            // The auto-end fields get fixed values: query scope 0, currency type 1, the rest null.
            getModel().setValue(CURRENCYTYPE, 1);
            getModel().setValue(ISNEEDCONFIRM, null);
            getModel().setValue(DEFAULTTITLE, null);
            getModel().setValue(ISSHOWPAYFLOW, null);
            getModel().setValue(AUTOENDNOTE, null);
        }
        boolean isSendByMailFlag = this.getModel().getDataEntity().getBoolean(ISSENDBYMAIL);
        if (!isSendByMailFlag) {
            // 若邮件发送未勾选
            getModel().setValue(MAILSENDER, null);
            getModel().setValue(EMAILTHEME, null);
            // 清空邮件正文的内容
            RichTextEditor richTextEditor = this.getView().getControl(RICHTEXTEDITORAP);
            richTextEditor.setText(null);
        }
    }

    /**
     * 包含删除行的时候更新分组信息
     * @param model
     * @param index
     */
    private void setItemCount(AbstractFormDataModel model, int index){
        // Passing false keeps the summary flag, since deleting items cannot add a non-amount one.
        this.setItemCountAndIsAutoEndSummary(model, index, false);
    }

    /**
     * 顶部置顶按钮是否失效
     *
     * @param entityEntity
     */
    private void refreshTopShowEnable(DynamicObjectCollection entityEntity) {
        // Top show is enabled exactly on the group rows whose summary flag is set, so its state
        // always follows summary row by row.
        for (int index = 0; index < entityEntity.size(); index++) {
            DynamicObject entryObj = entityEntity.get(index);
            boolean summaryFlag = entryObj.getBoolean(ISAUTOENDSUMMARY);
            if (summaryFlag) {
                this.getView().setEnable(true, index, ISAUTOENDTOPSHOW);
            } else {
                this.getView().setEnable(false, index, ISAUTOENDTOPSHOW);
            }
        }
    }

    /**
     * 更新model的缓存和动态表单中的分录，刷新页面
     * 
     * @param entityEntity
     */
    private void updateModelCacheAndPage(DynamicObjectCollection entityEntity) {
        // Used after rows were added straight to the collection: the model cache is updated and
        // both grids and the top-show state are refreshed.
        this.getModel().updateEntryCache(entityEntity);
        this.getView().updateView(ENTRYENTITY);
        this.getView().updateView(SUBENTRYENTITY);
        this.refreshTopShowEnable(entityEntity);
    }


    /**
     * 自助端置顶展示数量只能为三条
     */
    private void topShowCountChecker(){
        // Allows at most three groups with both summary and top show; a fourth tick is undone on
        // the row being edited.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENTRYENTITY);
        int count = 0;
        for(int index = 0; index < entryEntity.size(); index++){
            // 是否自动端需要显示自动端顶部显示
            if(entryEntity.get(index).getBoolean(ISAUTOENDSUMMARY) && entryEntity.get(index).getBoolean(ISAUTOENDTOPSHOW)){
                // 最多显示3条
                if(count >= 3){
                    int selectedIndex = this.getModel().getEntryCurrentRowIndex(ENTRYENTITY);
                    this.getModel().setValue(ISAUTOENDTOPSHOW,0,selectedIndex);
                    this.getView().showErrorNotification(ResManager.loadKDString("自助端顶部最多只能显示三个薪酬项目分组","SalarySlipViewEdit_25","swc-hsbs-formplugin"));
                    return;
                }
                ++count;
            }
        }
    }

    /**
     * 国家地区变更按钮事件
     *
     * @param oldValue
     */
    private void checkOpenConfirmPage(Object oldValue) {
        IDataModel model = this.getModel();
        DynamicObjectCollection entryEntity = model.getEntryEntity(ENTRYENTITY);
        DynamicObjectCollection subEntryEntity = model.getEntryEntity(SUBENTRYENTITY);
        // With no groups and no items, the country can change without a confirm.
        if(entryEntity.isEmpty() && (subEntryEntity == null || subEntryEntity.isEmpty())){
            return;
        }
        // A null old value means this is the first country chosen, so nothing needs confirming.
        if(null == oldValue){
            return;
        }
        DynamicObject country = (DynamicObject)oldValue;
        Object countryId = country.get("id");
        // The old country id goes with the confirm as its custom value, so the CALLBACK_COUNTRY
        // handler knows which country was set before; an id of null sends an empty string.
        String customValue = "";
        if(countryId != null){
            customValue = String.valueOf(countryId);
        }
        this.getView().showConfirm(ResManager.loadKDString("切换后将清空“薪酬项目”，请确定是否切换。","SalarySlipViewEdit_29","swc-hsbs-formplugin"),"",MessageBoxOptions.OKCancel,null,
                new ConfirmCallBackListener(CALLBACK_COUNTRY),null,customValue);
    }

}
