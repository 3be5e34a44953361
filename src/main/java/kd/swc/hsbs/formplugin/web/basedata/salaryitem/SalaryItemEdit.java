/*
 * Drives the salary item edit form, from load through field changes to import. On load it maps the
 * stored status to a view status and applies the data type rules without defaults. It hides the
 * preset name for non-preset items, locks the main fields unless enable is "2", and shows or hides
 * the tax fields by tax calculation status. Field changes re-run the data type rules with
 * defaults, and some of them push the data type to amount (1020) or reset the payout flag. Each
 * data type path goes through setDataTypeCtlSate, which sets visibility and must-input through
 * setDataTypeCtlState and then optionally writes defaults.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryitem;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.bill.BillModel;
import kd.swc.hsbp.business.area.AreaHelper;
import kd.swc.hsbp.business.taxservice.TaxCalServiceHelper;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * @Description 新增或者编辑薪酬要素，设置数据长度等字段的可见状态
 */
public class SalaryItemEdit extends SWCDataBaseEdit {

    private static final String FIELD_DATATYPE = "datatype";     // 数据类型
    private static final String FIELD_DATALENGTH = "datalength"; // 数据长度
    private static final String FIELD_DATAPRECISION = "dataprecision"; // 精度
    private static final String FIELD_DATAROUND = "dataround";     // 取数规则
    private static final String FIELD_ISSYSPRESET = "issyspreset";  // 是否系统预置
    private static final String FIELD_PRESETNAME = "presetname"; // 预置名称
    private static final String FIELD_STRUINSTAG = "struinstag";  //社保福利引入标签
    private static final String FIELD_ISPAYOUTITEM = "ispayoutitem"; //是否实发项
    private static final String FIELD_AREATYPE = "areatype"; //地区属性
    /**
     * Number, data type, length, precision and rounding are locked or unlocked together by
     * mainFieldSetEnable, depending on the enable value.
     */
    private static final String[] mainFields = {"number", FIELD_DATATYPE, FIELD_DATALENGTH, FIELD_DATAPRECISION, FIELD_DATAROUND};
    @Override
    public void afterBindData(EventObject e) {
        // The cast needs the form to be opened with a BillShowParameter.
        BillOperationStatus billStatus = ((BillShowParameter) this.getView().getFormShowParameter()).getBillStatus();
        String status = this.getModel().getDataEntity().getString("status");
        if (getView() instanceof BaseView) {
            // In view mode the shown status follows the stored one: "C" shows as audited and "B"
            // as submitted. Any other code leaves the view status as it is.
            if (BillOperationStatus.VIEW.equals(billStatus)) {
                switch (status) {
                    case "C":
                        ((BaseView) getView()).setBillStatus(BillOperationStatus.AUDIT);
                        break;
                    case "B":
                        ((BaseView) getView()).setBillStatus(BillOperationStatus.SUBMIT);
                        break;
                    default:
                }
            }
        }
        // On load setDefaultData is false, so the stored length, precision and rounding stay as
        // saved, and only visibility and must-input are applied.
        DynamicObject dataObj = (DynamicObject) this.getModel().getValue(FIELD_DATATYPE);
        if (dataObj != null) {
            long dataTypeId = dataObj.getLong("id");
            setDataTypeCtlSate(dataTypeId, false);
        }
        // 非系统预置时隐藏预置名称
        Boolean isSysPreset = (Boolean) this.getModel().getValue(FIELD_ISSYSPRESET);
        if (!(isSysPreset)) {
            this.getView().setVisible(Boolean.FALSE, FIELD_PRESETNAME);
        }
        // 启用状态为2时主要字段可编辑，否则不可编辑
        String enable = (String) this.getModel().getValue("enable");
        // Any value other than "2", null included, locks the main fields.
        if (!SWCStringUtils.equals("2", enable)) {
            mainFieldSetEnable(false);
        } else {
            mainFieldSetEnable(true);
        }
        AreaHelper.initAreaTypeAndcountryStatus(getModel(),getView());

        // 按税务计算启用状态设置税务相关字段的可见性
        setFieldDataTypeTaxCalStatus(TaxCalServiceHelper.getTaxCalEnableStatus());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate operate = (FormOperate) afterDoOperationEventArgs.getSource();
        String operateKey = operate.getOperateKey();
        // After an unaudit the tax field lock is checked again, since status and enable may now
        // match the lock condition.
        if (SWCStringUtils.equals("unaudit", operateKey)) {
            setEnableTaxField();
        }
    }

    public void beforeImportData(BeforeImportDataEventArgs e) {
        // 成功后回调 afterImportData
        e.setFireAfterImportData(true);
    }

    @Override
    public void afterImportData(ImportDataEventArgs e) {
        super.afterImportData(e);
        Map<String, Object> dataMap = e.getSourceData();
        BillModel billModel = (BillModel) e.getSource();
        // The data type is read from the imported bill, not from the source row, so it reflects
        // what the import resolved.
        long dataTypeId = billModel.getDataEntity().getLong("dataType.id");
        // 导入数据未给出数据长度时，按数据类型设置默认值
        if (!dataMap.containsKey(FIELD_DATALENGTH)){
            // Number, amount and integer types get 13 and every other type gets 0. For example, a
            // text item (1030) imported without a length gets 0, while choosing text on the form
            // gives 200.
            if (1010L == dataTypeId || 1020L == dataTypeId || 1040L == dataTypeId) {
                billModel.setValue(FIELD_DATALENGTH, 13);
            } else {
                billModel.setValue(FIELD_DATALENGTH, 0);
            }
        }
        // 未启用税务计算时，导入的税务同步和计算分块置为0
        if (!TaxCalServiceHelper.getTaxCalEnableStatus()){
            // Only columns present in the source row are reset, so a bill whose source has no
            // taxtag column keeps the model's value.
            if (dataMap.containsKey("taxtag")){
                billModel.setValue("taxtag", "0");
            }
            if (dataMap.containsKey("calblock")){
                billModel.setValue("calblock","0");
            }
        }
    }

    private void mainFieldSetEnable(boolean enableBoolean) {

        this.getView().setEnable(enableBoolean, mainFields);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propertyName = e.getProperty().getName();
        // A changed data type applies defaults (setDefaultData true). A cleared type leaves the id
        // at 0, which falls through to setDataTypeCtlNull.
        if (propertyName.equals(FIELD_DATATYPE)) {
            ChangeData[] changeData = e.getChangeSet();
            DynamicObject dataObj = (DynamicObject) changeData[0].getNewValue();
            long dataTypeId = 0L;
            if (!SWCObjectUtils.isEmpty(dataObj)) {
                dataTypeId = dataObj.getLong("id");
            }
            setDataTypeCtlSate(dataTypeId, true);

        }
        if (propertyName.equals(FIELD_STRUINSTAG) || propertyName.equals(FIELD_ISPAYOUTITEM)) {
            setDataTypeToMoney(propertyName, e);
        }
        if (propertyName.equals(FIELD_AREATYPE)) {
            AreaHelper.setAreaTypeAndcountryStatus(getModel(),getView());
        }

        // Both branches set the payout flag to "0". The tax tag value only decides whether the
        // flag stays editable, and it is locked for "2".
        if (propertyName.equals("taxtag")) {
            String value = (String) e.getChangeSet()[0].getNewValue();
            if (checkTaxTagValue(value)) {
                //税务同步为2时，是否实发项置为0且不可编辑
                setIsPayOutItem("0", Boolean.FALSE);
            } else {
                //否则是否实发项置为0且可编辑
                setIsPayOutItem("0", Boolean.TRUE);
            }

        }
    }

    /**
     * Keeps the amount data type (1020) for income, deduction and expense tags (secondary category
     * ids 6010, 6020, 6030) and for payout items. If enable is "1" and the type is not amount, the
     * change is rejected: a tip is shown and the tag goes back to its old value, or the payout
     * flag goes back to "0". Otherwise the type is set to 1020. For example, with enable "1" and
     * type 1030, ticking payout shows the tip and clears the flag. With no data type selected,
     * neither rule runs.
     */
    private void setDataTypeToMoney(String propertyName, PropertyChangedArgs e) {
        String enable = (String) this.getModel().getValue("enable");
        Object datatypeObj = this.getModel().getValue(FIELD_DATATYPE);
        if (datatypeObj == null) {
            return;
        }
        DynamicObject datatypedynamicObject = (DynamicObject) datatypeObj;
        long datatype = datatypedynamicObject.getLong("id");
        if (propertyName.equals(FIELD_STRUINSTAG)) {
            DynamicObject dynamicObject = (DynamicObject) this.getModel().getValue(FIELD_STRUINSTAG);
            if (dynamicObject == null) {
                return;
            }
            long struinscategoryl2Id = dynamicObject.getLong("struinscategoryl2.id");
            if (6010L == struinscategoryl2Id ||
                    6020L == struinscategoryl2Id ||
                    6030L == struinscategoryl2Id) {
                if(SWCStringUtils.equals(enable,"1")
                        && datatype!=1020L){
                    this.getView().showTipNotification(ResManager.loadKDString("薪酬构成标签为收入、扣减和支出类时，数据类型须为金额类型。", "SalaryItemEdit_0", "swc-hsbs-formplugin"));
                    this.getModel().setValue(FIELD_STRUINSTAG,e.getChangeSet()[0].getOldValue());
                }else {
                    this.getModel().setValue(FIELD_DATATYPE, 1020L);
                }
            }
        }
        if (propertyName.equals(FIELD_ISPAYOUTITEM)) {
            Object ispayoutitemObj = this.getModel().getValue(FIELD_ISPAYOUTITEM);
            // The value is compared as text, so only a value whose string form is "1" counts as a
            // payout item.
            String ispayoutitem = String.valueOf(ispayoutitemObj);
            if (SWCStringUtils.equals("1", ispayoutitem)) {
                if(SWCStringUtils.equals(enable,"1")
                        && datatype!=1020L){
                    this.getView().showTipNotification(ResManager.loadKDString("实发项目的数据类型须为金额类型。", "SalaryItemEdit_1", "swc-hsbs-formplugin"));
                    this.getModel().setValue(FIELD_ISPAYOUTITEM,"0");
                }else {
                    this.getModel().setValue(FIELD_DATATYPE, 1020L);
                }
            }
        }
    }

    /**
     * Dispatches on the data type id. 1050 and 1060 share one handler, and any other id, 0
     * included, shows all three fields as required. setSummaryType runs first and is independent
     * of setDefaultData.
     */
    private void setDataTypeCtlSate(long dataTypeId, boolean setDefaultData) {
        // Only number and amount types make the proration summary type mandatory.
        setSummaryType(1010L == dataTypeId || 1020L == dataTypeId);
        if (1010L == dataTypeId) {
            setDataTypeCtlNum(setDefaultData);
        } else if (1020L == dataTypeId) {
            setDataTypeCtlAmount(setDefaultData);
        } else if (1030L == dataTypeId) {
            setDataTypeCtlText(setDefaultData);
        } else if (1040L == dataTypeId) {
            setDataTypeCtlInt(setDefaultData);
        } else if (1050L == dataTypeId) {
            setDataTypeCtlOther(setDefaultData);
        } else if (1060L == dataTypeId) {
            setDataTypeCtlOther(setDefaultData);
        } else {
            setDataTypeCtlNull(setDefaultData);
        }
    }

    /**
     * 根据税务计算启用状态设置税务同步、计算分块字段的可见性及必录
     *
     * @param isVisible 是否可见
     */
    private void setFieldDataTypeTaxCalStatus(Boolean isVisible) {
        // When tax calculation is off, both fields are only hidden. When it is on, they are made
        // required first and may then be locked by setEnableTaxField, and both are refreshed last
        // so the client sees the final state.
        this.getView().setVisible(isVisible, new String[]{"taxtag", "calblock"});
        if (isVisible) {
            ComboEdit taxTag = this.getView().getControl("taxtag");
            ComboEdit calBlock = this.getView().getControl("calblock");
            taxTag.setMustInput(true);
            calBlock.setMustInput(true);
            //满足条件时禁止修改税务同步和计算分块
            setEnableTaxField();
            this.getView().updateView("taxtag");
            this.getView().updateView("calblock");
        }
    }

    /**
     * 状态为A且启用状态为1时，禁止编辑税务同步和计算分块
     */
    private void setEnableTaxField(){
        String enable = (String) this.getModel().getValue("enable");
        String status = (String) this.getModel().getValue("status");
        // Any other combination leaves the fields' enable state unchanged, because this method
        // never re-enables them.
        if ("A".equals(status) && "1".equals(enable)){
            this.getView().setEnable(Boolean.FALSE, new String[]{"taxtag", "calblock"});
        }
    }
    /**
     * 判断"税务同步"字段值是否为2
     *
     * @param value 税务同步字段值
     * @return 值为2时返回true
     */
    private boolean checkTaxTagValue(String value) {
        return "2".equals(value);
    }

    /**
     * 设置"是否实发项"值和启用状态
     *
     * @param value 是否实发项的值
     * @param isEnable 是否可编辑
     */
    private void setIsPayOutItem(String value, Boolean isEnable) {
        // The value is written between beginInit and endInit, so the model treats it as
        // initialization rather than a user edit. updateView then pushes it to the client.
        this.getModel().beginInit();
        this.getModel().setValue(FIELD_ISPAYOUTITEM, value);
        this.getView().setEnable(isEnable, new String[]{FIELD_ISPAYOUTITEM});
        this.getModel().endInit();
        this.getView().updateView(FIELD_ISPAYOUTITEM);
    }

    /**
     * 明细合计类型必录
     */
    private void setSummaryType(boolean mustInput) {
        ComboEdit summaryType = this.getView().getControl("proratesummarytype");
        summaryType.setMustInput(mustInput);
    }

    /**
     * Number type: length is hidden but fixed at 13, while precision and rounding are shown and
     * required. Those two get 1030 and 1010 only when empty, so existing choices survive a type
     * change.
     */
    private void setDataTypeCtlNum(boolean setDefaultData) {
        setDataTypeCtlState(false, true, true);
        this.getView().setEnable(Boolean.FALSE, FIELD_DATALENGTH);
        if (setDefaultData) {
            this.getView().getModel().setValue(FIELD_DATALENGTH, 13);
            if (this.getView().getModel().getValue(FIELD_DATAPRECISION) == null){
                this.getView().getModel().setValue(FIELD_DATAPRECISION, 1030L);
            }
            if (this.getView().getModel().getValue(FIELD_DATAROUND) == null) {
                this.getView().getModel().setValue(FIELD_DATAROUND, 1010L);
            }
        }
    }

    /**
     * Amount type: only rounding is shown. Length is set to 13 and precision is always cleared,
     * while rounding defaults to 1010 only when empty.
     */
    private void setDataTypeCtlAmount(boolean setDefaultData) {
        setDataTypeCtlState(false, false, true);
        if (setDefaultData) {
            this.getView().getModel().setValue(FIELD_DATALENGTH, 13);
            // 清空数据精度
            this.getView().getModel().setValue(FIELD_DATAPRECISION, null);
            if (this.getView().getModel().getValue(FIELD_DATAROUND) == null) {
                this.getView().getModel().setValue(FIELD_DATAROUND, 1010L);
            }
        }
    }

    /**
     * Integer type: all three fields are hidden. Length is fixed at 13 and precision and rounding
     * are cleared.
     */
    private void setDataTypeCtlInt(boolean setDefaultData) {
        setDataTypeCtlState(false, false, false);
        this.getView().setEnable(Boolean.FALSE, FIELD_DATALENGTH);
        if (setDefaultData) {
            this.getView().getModel().setValue(FIELD_DATALENGTH, 13);
            //取数规则、数据精度为空
            this.getView().getModel().setValue(FIELD_DATAPRECISION, null);
            this.getView().getModel().setValue(FIELD_DATAROUND, null);
        }
    }

    /**
     * Text type: only length is shown, required and editable. It defaults to 200, and precision
     * and rounding are cleared.
     */
    private void setDataTypeCtlText(boolean setDefaultData) {
        setDataTypeCtlState(true, false, false);
        this.getView().setEnable(Boolean.TRUE, FIELD_DATALENGTH);
        if (setDefaultData) {
            this.getView().getModel().setValue(FIELD_DATALENGTH, 200);
            //取数规则、数据精度为空
            this.getView().getModel().setValue(FIELD_DATAPRECISION, null);
            this.getView().getModel().setValue(FIELD_DATAROUND, null);
        }
    }

    /**
     * Used for types 1050 and 1060: all three fields are hidden, and with defaults all three are
     * cleared, length included.
     */
    private void setDataTypeCtlOther(boolean setDefaultData) {
        setDataTypeCtlState(false, false, false);
        if (setDefaultData) {
            //数据长度、取数规则、数据精度为空
            this.getView().getModel().setValue(FIELD_DATALENGTH, null);
            this.getView().getModel().setValue(FIELD_DATAPRECISION, null);
            this.getView().getModel().setValue(FIELD_DATAROUND, null);
        }
    }

    /**
     * No or unknown type: all three fields are shown and required, and with defaults they are
     * cleared so the user must fill them.
     */
    private void setDataTypeCtlNull(boolean setDefaultData) {
        setDataTypeCtlState(true, true, true);
        if (setDefaultData) {
            //数据长度、取数规则、数据精度为空
            this.getView().getModel().setValue(FIELD_DATALENGTH, null);
            this.getView().getModel().setValue(FIELD_DATAPRECISION, null);
            this.getView().getModel().setValue(FIELD_DATAROUND, null);
        }
    }

    /**
     * Each flag sets both must-input and visibility of one field, so a field is required exactly
     * when it is visible. The argument order is length, precision, rounding.
     */
    private void setDataTypeCtlState(boolean datalengthCtlState, boolean dataprecisionCtlState, boolean dataroundCtlState) {
        DecimalEdit datalengthCtl = this.getView().getControl(FIELD_DATALENGTH);
        BasedataEdit dataprecisionCtl = this.getView().getControl(FIELD_DATAPRECISION);
        BasedataEdit dataroundCtl = this.getView().getControl(FIELD_DATAROUND);
        datalengthCtl.setMustInput(datalengthCtlState);
        datalengthCtl.setVisible("", datalengthCtlState);

        dataprecisionCtl.setMustInput(dataprecisionCtlState);
        dataprecisionCtl.setVisible("", dataprecisionCtlState);

        dataroundCtl.setMustInput(dataroundCtlState);
        dataroundCtl.setVisible("", dataroundCtlState);
    }
}
