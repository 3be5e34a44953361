/*
 * Edits the salary slip encryption level for the configuration whose id arrives as the form's
 * custom parameter "id", and switches the page between view mode, where reset is shown, and edit
 * mode, where save and cancel are shown. beforeBindData loads the stored value and caches the id,
 * and every operation then carries that id as an option variable. A save runs in two passes. The
 * first pass is cancelled, takes a distributed lock and asks for confirmation. A Yes starts save
 * again with the "save" variable set to "true" so it passes through, and the lock is released
 * either after that save runs or when the user declines.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.entity.datamodel.IDataModel;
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
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

public class SalarySlipParameterEdit extends SWCDataBaseEdit {
    private static final String SYSTEM_TYPE = "swc-hsbs-formplugin";
    private static final String SIMPLE_NAME = SalarySlipParameterEdit.class.getSimpleName();
    private static final String CONTENT_PANEL_AP = "contentpanelap";
    private static final String ENCRYPT_LEVEL_GROUP = "encryptlevelgroup";
    private static final String CONFIRM_CALL_EDIT = "confirm_call_edit";
    private static final String CONFIRM_CALL_SAVE = "confirm_call_save";
    private static final String CONFIRM_CALL_NOTSAVE = "confirm_call_not_save";
    private static final String BAR_SAVE = "barsave";
    private static final String OPKEY_SAVE = "save";
    private static final String BAR_RESET = "barreset";
    private static final String OPKEY_RESET = "reset";
    private static final String BAR_CANCEL = "barcancel";
    private static final String OPKEY_CANCEL = "cancel";
    /**
     * Key under which initParameter stores this page's id in the parent view's page cache; it is
     * written only when a stored encryption level was found.
     */
    private static final String PARAM_PAGEID = "PARAM_PAGEID";
    /**
     * Every page of this form creates the lock under this one name, so while one page holds it,
     * another page's save stops at tryLock with a tip.
     */
    private static final String SALARY_SLIP_PARAMETER_LOCK = "salaryslipparameterlock";
    /**
     * Page cache key of this page's first-save flag; it is set in initParameter and cleared after
     * the next successful save.
     */
    private static final String IS_FIRST_SAVE = "isFirstSave";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addItemClickListeners(new String[]{BAR_RESET, BAR_CANCEL});
    }

    /**
     * The id is loaded into the form before binding and kept in the page cache, where later
     * handlers read it instead of the show parameter.
     */
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        FormShowParameter showParameter = getView().getFormShowParameter();
        String nodeId = (String) showParameter.getCustomParam("id");
        // A null or non-numeric id makes Long.parseLong in initParameter throw
        // NumberFormatException, so the page cannot bind.
        initParameter(nodeId);
        getPageCache().put("id", nodeId);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Every operation, not only save, receives the cached id as the option variable "id".
        formOperate.getOption().setVariableValue("id", getPageCache().get("id"));
        switch (operateKey) {
            // The reset operation is not cancelled here; the confirmation only decides whether the
            // page then enters edit mode.
            case OPKEY_RESET:
                showConfirmMessage(CONFIRM_CALL_EDIT);
                break;
            case OPKEY_SAVE:
                // An unchanged model ends the save here with a tip, before any lock is taken or
                // confirmation shown.
                if (!getView().getModel().getDataChanged()) {
                    getView().showTipNotification(
                            ResManager.loadKDString("\u53c2\u6570\u8bbe\u7f6e\u672a\u53d8\u5316\uff0c\u65e0\u9700\u4fdd\u5b58\u3002", SIMPLE_NAME + "_1", SYSTEM_TYPE));
                    args.setCancel(true);
                    break;
                }
                // Only the second pass, started from confirmCallBack, carries "save" = "true"; a
                // save clicked by the user lacks it, so isSave stays "false" and the save is held
                // for confirmation.
                String isSave = "false";
                if (formOperate.getOption().containsVariable(OPKEY_SAVE)) {
                    isSave = formOperate.getOption().getVariableValue(OPKEY_SAVE);
                }
                if (!Boolean.parseBoolean(isSave)) {
                    // ask for confirmation first and hold the lock until the user answers
                    args.setCancel(true);
                    // While another save holds the lock, this one stops with a tip and asks
                    // nothing. The lock is released in afterDoOperation once the save has run or
                    // in confirmCallBack when the user declines.
                    DLock lock = DLock.create(SALARY_SLIP_PARAMETER_LOCK);
                    if (!lock.tryLock()) {
                        getView().showTipNotification(ResManager.loadKDString(
                                "其他用户正在保存工资条参数，请稍后再试。", SIMPLE_NAME + "_4", SYSTEM_TYPE));
                        break;
                    }
                    // The confirmation uses the same message as reset but the CONFIRM_CALL_SAVE
                    // id, so its answer is routed to the save branch of confirmCallBack.
                    showConfirmMessage(CONFIRM_CALL_SAVE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * On success, save returns to view mode and clears the dirty flag, so a later cancel sees no
     * change, and the first-save flag from initParameter picks which notification appears. Cancel
     * returns to view mode only when checkDataChange reports no change; otherwise the discard
     * prompt decides.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (args.getOperationResult().isSuccess()) {
            if (OPKEY_SAVE.equals(args.getOperateKey())) {
                toViewPage();
                getView().getModel().setDataChanged(false);
                if (Boolean.parseBoolean(getPageCache().get(IS_FIRST_SAVE))) {
                    getView().showSuccessNotification(
                            ResManager.loadKDString("\u4fdd\u5b58\u6210\u529f\u3002", SIMPLE_NAME + "_2", SYSTEM_TYPE));
                    getPageCache().remove(IS_FIRST_SAVE);
                } else {
                    getView().showSuccessNotification(ResManager.loadKDString(
                            "\u91cd\u7f6e\u6210\u529f\uff0c\u5386\u53f2\u5de5\u8d44\u6761\u6570\u636e\u5c06\u88ab\u5168\u90e8\u6e05\u9664\uff0c\u53ef\u524d\u5f80\u85aa\u8d44\u6838\u7b97-\u85aa\u8d44\u6838\u7b97\u53d1\u653e-\u85aa\u8d44\u6838\u7b97\u5411\u5bfc\u8fdb\u884c\u5386\u53f2\u6570\u636e\u91cd\u63a8\u3002",
                            SIMPLE_NAME + "_3", SYSTEM_TYPE));
                }
            } else if (OPKEY_CANCEL.equals(args.getOperateKey()) && !checkDataChange()) {
                toViewPage();
                getView().updateView();
            }
        }
        // a confirmed save that ran, whether it succeeded or failed, releases the lock
        if (OPKEY_SAVE.equals(args.getOperateKey()) && null != DLock.getLockInfo(SALARY_SLIP_PARAMETER_LOCK)) {
            DLock.forceUnlock(SALARY_SLIP_PARAMETER_LOCK);
        }
    }

    /**
     * Opens the discard-changes prompt when the model is dirty and returns the dirty flag as it
     * stands at call time; the user's answer arrives later in confirmCallBack under
     * CONFIRM_CALL_NOTSAVE.
     */
    private boolean checkDataChange() {
        boolean isChange = getView().getModel().getDataChanged();
        if (isChange) {
            Map<Integer, String> btnNameMaps = new HashMap<>();
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
                    ResManager.loadKDString("\u8fd4\u56de\u7f16\u8f91", "SalaryParameterTreePlugin_0", SYSTEM_TYPE));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(),
                    ResManager.loadKDString("\u76f4\u63a5\u9000\u51fa", "SalaryParameterTreePlugin_1", SYSTEM_TYPE));
            String msg = ResManager.loadKDString("\u68c0\u6d4b\u5230\u60a8\u6709\u66f4\u6539\u5185\u5bb9\uff0c\u662f\u5426\u4e0d\u4fdd\u5b58\u76f4\u63a5\u9000\u51fa\uff1f\r\n\u82e5\u4e0d\u4fdd\u5b58\uff0c\u5c06\u4e22\u5931\u8fd9\u4e9b\u66f4\u6539\u3002",
                    "SalaryParameterTreePlugin_2", SYSTEM_TYPE);
            // The regex matches the literal characters backslash, r, backslash, n, so loaded text
            // holding that escaped form gets a real line break, and text that already has a line
            // break is left unchanged.
            msg = msg.replaceAll("\\\\r\\\\n", "\r\n");
            ConfirmCallBackListener confirmCallBacks =
                    new ConfirmCallBackListener(CONFIRM_CALL_NOTSAVE, this);
            // btnNameMaps relabels the Yes and Cancel results; only a Yes answer leaves edit mode
            // in confirmCallBack.
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            getView().showConfirm(msg, getView().getModel().getChangeDesc(), options,
                    ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
        }
        return getView().getModel().getDataChanged();
    }

    /**
     * Handles the results of the reset, save and discard-changes confirmations.
     *
     * @param e the closed message box event
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        // On the reset and discard prompts, any answer other than Yes leaves the page as it is.
        if (CONFIRM_CALL_EDIT.equals(e.getCallBackId())) {
            if (e.getResult().equals(MessageBoxResult.Yes)) {
                toEditPage();
            }
        } else if (CONFIRM_CALL_NOTSAVE.equals(e.getCallBackId())) {
            if (e.getResult().equals(MessageBoxResult.Yes)) {
                toViewPage();
                getView().updateView();
            }
        } else if (CONFIRM_CALL_SAVE.equals(e.getCallBackId())) {
            if (e.getResult().equals(MessageBoxResult.Yes)) {
                // The second save carries "save" = "true" so beforeDoOperation lets it run while
                // the lock from the first pass is still held.
                OperateOption operation = OperateOption.create();
                operation.setVariableValue(OPKEY_SAVE, "true");
                getView().invokeOperation(OPKEY_SAVE, operation);
            } else {
                // Declining releases the lock taken in beforeDoOperation, since no save will reach
                // afterDoOperation to release it.
                if (null != DLock.getLockInfo(SALARY_SLIP_PARAMETER_LOCK)) {
                    DLock.forceUnlock(SALARY_SLIP_PARAMETER_LOCK);
                }
            }
        }
    }

    /**
     * Switches the page to edit mode.
     */
    private void toEditPage() {
        getView().setVisible(Boolean.FALSE, new String[]{BAR_RESET});
        getView().setVisible(Boolean.TRUE, new String[]{BAR_SAVE, BAR_CANCEL});
        getView().setStatus(OperationStatus.EDIT);
    }

    /**
     * Switches the page to view mode.
     */
    private void toViewPage() {
        getView().setVisible(Boolean.TRUE, new String[]{BAR_RESET});
        getView().setVisible(Boolean.FALSE, new String[]{BAR_SAVE, BAR_CANCEL});
        getView().setStatus(OperationStatus.VIEW);
    }

    /**
     * Loads the stored salary parameters into the form.
     *
     * @param cfgId parameter configuration ID
     */
    private void initParameter(String cfgId) {
        // The returned map decides the mode: a stored "encryptlevel" means an existing setting
        // shown in view mode, while a null map or a missing key is treated as a first setup.
        Map<String, Object> paramMap =
                SWCSalaryParameterServiceHelper.getSalaryParam(Long.parseLong(cfgId));
        IDataModel model = getModel();
        if (paramMap != null && paramMap.get("encryptlevel") != null) {
            toViewPage();
            model.setValue(ENCRYPT_LEVEL_GROUP, paramMap.get("encryptlevel"));
            getView().updateView(CONTENT_PANEL_AP);
            // Only a page with a stored level publishes its page id to the parent view's cache.
            getView().getParentView().getPageCache().put(PARAM_PAGEID, getView().getPageId());
        } else {
            // nothing configured yet, start in edit mode
            getPageCache().put(IS_FIRST_SAVE, "true");
            toEditPage();
            model.setValue(ENCRYPT_LEVEL_GROUP, "");
            getView().updateView(CONTENT_PANEL_AP);
        }
        // Cleared after the setValue calls so that loading counts as no change; the unchanged-data
        // check on save and checkDataChange on cancel both read this flag.
        model.setDataChanged(false);
    }

    /**
     * Shows one fixed warning for both reset and save; only callBackId differs, and it selects the
     * branch of confirmCallBack that handles the answer.
     */
    private void showConfirmMessage(String callBackId) {
        String message = ResManager.loadKDString(
                "\u91cd\u7f6e\u6210\u529f\u540e\uff0c\u5df2\u53d1\u5e03\u5de5\u8d44\u6761\u5c06\u4f1a\u5168\u90e8\u6e05\u9664\uff0c\u5458\u5de5\u5c06\u65e0\u6cd5\u67e5\u8be2\u5386\u53f2\u5de5\u8d44\u6761\u6570\u636e\u3002\u6b63\u5728\u53d1\u5e03\u7684\u5de5\u8d44\u6761\u5c06\u4f1a\u53d1\u5e03\u5931\u8d25\u3002\u8bf7\u8c28\u614e\u64cd\u4f5c\uff01\u786e\u5b9a\u7ee7\u7eed\uff1f",
                SIMPLE_NAME + "_0", SYSTEM_TYPE);
        getView().showConfirm(message, MessageBoxOptions.OKCancel,
                new ConfirmCallBackListener(callBackId));
    }
}
