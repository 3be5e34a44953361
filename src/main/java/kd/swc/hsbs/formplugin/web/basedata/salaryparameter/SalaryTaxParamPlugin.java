/*
 * Edits two tax calculation parameters, whether tax calculation is enabled and the calculation
 * mode, for the configuration whose id arrives as the custom parameter "id". The page opens in
 * view mode with an edit button; the edit operation switches it to edit mode with save and cancel
 * shown, and a successful save returns it to view mode. initParameter fills the form from the
 * stored parameters at bind time and again when the user discards changes. The mode field is shown
 * only while tax calculation is enabled and is never editable here.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.business.taxservice.TaxCalServiceHelper;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 算薪参数表单插件
 *
 */
public class SalaryTaxParamPlugin extends SWCDataBaseEdit {
    private static final String SYSTEM_TYPE = "swc-hsbs-formplugin";
    private static final String ENABLE_TAX_CAL = "enabletaxcal";
    private static final String TAX_CAL_MODEL = "taxcalmodel";
    private static final String OPKEY_SAVE = "save";
    private static final String OPKEY_EDIT = "edit";
    private static final String OPKEY_CANCEL = "cancel";
    private static final String BAR_SAVE = "barsave";
    private static final String BAR_EDIT = "baredit";
    private static final String BAR_CANCEL = "barcancel";
    private static final String CONFIRM_TAX_SAVE = "confirm_tax_save";

    /**
     * Key under which initParameter stores this page's id in the parent view's page cache when
     * stored parameters exist.
     */
    private static final String PARAM_PAGEID = "PARAM_PAGEID";

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        FormShowParameter showParameter = getView().getFormShowParameter();
        String nodeId = (String) showParameter.getCustomParam("id");
        initParameter(nodeId);
        // Cached so the save option and the discard path in confirmCallBack both reuse the same
        // id.
        getPageCache().put("id", nodeId);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case OPKEY_SAVE:
                // Only save receives the cached id as the option variable "id".
                operate.getOption().setVariableValue("id", getPageCache().get("id"));
                break;
            case OPKEY_EDIT:
                // In this handler, the edit operation does no more than switch the page into edit
                // mode.
                changeViewStatus(OperationStatus.EDIT);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (args.getOperationResult().isSuccess()) {
            switch (operateKey) {
                case OPKEY_SAVE:
                    changeViewStatus(OperationStatus.VIEW);
                    getModel().setDataChanged(false);
                    getView().showSuccessNotification(ResManager.loadKDString("保存成功。",
                            "SalarySlipParameterEdit_2", SYSTEM_TYPE));
                    // Called only after a successful save; a failed save skips this whole branch.
                    TaxCalServiceHelper.setTaxCalCacheMap();
                    break;
                case OPKEY_CANCEL:
                    // When the model is dirty, checkDataChange opens the discard prompt and the
                    // page stays in edit mode until confirmCallBack receives Yes.
                    if (!checkDataChange()) {
                        changeViewStatus(OperationStatus.VIEW);
                        getView().updateView();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first entry of the change set is read. Toggling enabletaxcal shows or hides the
        // mode field and marks the model dirty, so a later cancel asks before discarding.
        String name = e.getProperty().getName();
        Object newObj = e.getChangeSet()[0].getNewValue();
        switch (name) {
            case ENABLE_TAX_CAL:
                Boolean isEnable = (Boolean) newObj;
                if (isEnable) {
                    setTaxCalModel(Boolean.TRUE);
                } else {
                    setTaxCalModel(Boolean.FALSE);
                }
                getModel().setDataChanged(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        // Yes on the discard prompt loads the stored parameters again into new data, returns to
        // view mode and redraws the view from the model.
        if (CONFIRM_TAX_SAVE.equals(e.getCallBackId())
                && e.getResult().equals(MessageBoxResult.Yes)) {
            getModel().createNewData();
            initParameter(getPageCache().get("id"));
            changeViewStatus(OperationStatus.VIEW);
            getView().updateView();
        }
    }

    /**
     * 将数据库中的算薪参数赋值给表单
     *
     * @param cfgId 方案配置ID
     */
    private void initParameter(String cfgId) {
        Map<String, Object> paramMap =
                SWCSalaryParameterServiceHelper.getSalaryParam(Long.parseLong(cfgId));
        IDataModel model = getModel();
        if (paramMap != null) {
            // 赋值是否启用个税计算
            Boolean enableTaxCal = (Boolean) paramMap.get("enableTaxCal");
            model.setValue(ENABLE_TAX_CAL, enableTaxCal);
            setTaxCalModel(enableTaxCal);
            // The mode is written only when tax calculation is enabled; otherwise it is not set
            // here, and the field stays hidden.
            if (enableTaxCal) {
                // 赋值个税计算模式
                String taxCalModel = (String) paramMap.get("taxCalModel");
                model.setValue(TAX_CAL_MODEL, taxCalModel);
            }
            // 默认为查看状态
            changeViewStatus(OperationStatus.VIEW);
            getView().updateView("contentpanelap");
            getView().getParentView().getPageCache().put(PARAM_PAGEID, getView().getPageId());
            // The dirty flag is cleared only in this branch, after the setValue calls, so loading
            // stored values counts as no change.
            model.setDataChanged(false);
        } else {
            // 个税计算模式默认为不启用
            setTaxCalModel(Boolean.FALSE);
            changeViewStatus(OperationStatus.VIEW);
        }
    }

    /**
     * 检查数据是否修改，如果修改给出提示
     *
     * @return 数据是否已修改
     */
    private boolean checkDataChange() {
        // The return value is the dirty flag at call time; the user's answer to the prompt arrives
        // later in confirmCallBack under CONFIRM_TAX_SAVE.
        boolean isChange = getView().getModel().getDataChanged();
        if (isChange) {
            // 确认框内容
            Map<Integer, String> btnNameMaps = new HashMap<>();
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
                    ResManager.loadKDString("返回编辑", "SalaryParameterTreePlugin_0", SYSTEM_TYPE));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(),
                    ResManager.loadKDString("直接退出", "SalaryParameterTreePlugin_1", SYSTEM_TYPE));
            String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。",
                    "SalaryParameterTreePlugin_2", SYSTEM_TYPE);
            // The regex matches the literal characters backslash, r, backslash, n in the loaded
            // text and turns them into a real line break.
            msg = msg.replaceAll("\\\\r\\\\n", "\r\n");
            ConfirmCallBackListener confirmCallBacks =
                    new ConfirmCallBackListener(CONFIRM_TAX_SAVE, this);
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            getView().showConfirm(msg, getView().getModel().getChangeDesc(), options,
                    ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
        }
        return getView().getModel().getDataChanged();
    }

    private void changeViewStatus(OperationStatus status) {
        getView().setStatus(status);
        // VIEW shows the edit button and hides save and cancel, and any other status gives the
        // reverse; for example, EDIT gives isVisible false, so save and cancel become visible and
        // edit is hidden.
        boolean isVisible = OperationStatus.VIEW.equals(status);
        getView().setVisible(!isVisible, new String[]{BAR_SAVE, BAR_CANCEL});
        getView().setVisible(isVisible, new String[]{BAR_EDIT});
    }

    /**
     * The argument only controls visibility; the mode field is disabled on every call, so users
     * can see it but never change it on this form.
     */
    private void setTaxCalModel(Boolean isVisible) {
        getView().setVisible(isVisible, new String[]{TAX_CAL_MODEL});
        // 计算模式设置不可编辑
        getView().setEnable(Boolean.FALSE, new String[]{TAX_CAL_MODEL});
    }

}
