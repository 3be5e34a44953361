/*
 * Maintains, for one config node, whether new and import is allowed and per-object allow flags for
 * two entry grids. Each grid has one row per object in objectMap. The id passed by the tree page
 * selects the config. initParameter loads the stored values, fills both grids and puts the page in
 * view mode, and registers this page with the parent so the tree can check for unsaved changes.
 * Edit, save and cancel switch between view and edit states. A cancel with unsaved edits asks
 * first, and a Yes answer reloads the stored values.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter;

import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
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
import kd.swc.hsbp.common.entity.SWCI18NParam;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

import net.sf.json.JSONObject;

/**
 * @description: 计薪人员参数维护页
 */
public class SalaryPersonParamPlugin extends SWCDataBaseEdit {
    private static final String SYSTEM_TYPE = "swc-hsbs-formplugin";
    private static final String CONTENT_PANEL_AP = "contentpanelap";
    private static final String BAR_SAVE = "barsave";
    private static final String BAR_EDIT = "baredit";
    private static final String BAR_CANCEL = "barcancel";
    private static final String OPKEY_CANCEL = "cancel";
    private static final String PARAM_PAGEID = "PARAM_PAGEID";
    private static final String CONFIRM_CALL_SAVE = "confirm_call_save";

    /**
     * Field keys for the object name and allow flag in the frontsystemperson and salarynewperson
     * rows.
     */
    private static final String FRONT_ENTITY_OBJECT = "frontentityobject";
    private static final String SALARY_ENTITY_OBJECT = "salaryentityobject";
    private static final String FRONT_IS_ALLOW_NEW_EDIT_DELETE = "frontisallowneweditdelete";
    private static final String SALARY_IS_ALLOW_NEW_EDIT_DELETE = "salarisallowneweditdelete";

    /**
     * Insertion order sets the row index of each object: row 0 is education experience and row 4
     * is practice qualification. initParameter and setIsAllowNew both rely on that order.
     */
    private static Map<String, SWCI18NParam> objectMap = new LinkedHashMap();
    static
    {
        objectMap.put("hsas_educationexp",new SWCI18NParam("计薪人员教育经历","SalaryPersonParamPlugin_1",SYSTEM_TYPE));
        objectMap.put("hsas_perbankcard",new SWCI18NParam("计薪人员银行卡","SalaryPersonParamPlugin_2",SYSTEM_TYPE));
        objectMap.put("hsas_perprotitle",new SWCI18NParam("计薪人员职称信息","SalaryPersonParamPlugin_3",SYSTEM_TYPE));
        objectMap.put("hsas_perocpqual",new SWCI18NParam("计薪人员职业资格","SalaryPersonParamPlugin_4",SYSTEM_TYPE));
        objectMap.put("hsas_perpractqual",new SWCI18NParam("计薪人员执业资格","SalaryPersonParamPlugin_5",SYSTEM_TYPE));
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addItemClickListeners(new String[] { BAR_EDIT,BAR_CANCEL });
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // The config row id set by the tree page's showNodeView.
        String nodeId = (String)showParameter.getCustomParam("id");
        initParameter(nodeId);
        // Cached for the save operation and for reloading after edits are dropped.
        this.getPageCache().put("id",nodeId);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate =(FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case "save":
                // Passes the config id to the save operation as the variable id.
                formOperate.getOption().setVariableValue("id", this.getPageCache().get("id"));
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if(args.getOperationResult().isSuccess()){
            switch (args.getOperateKey()) {
                case "save":
                    changePageToView();
                    // The change flag is reset after a successful save, so the tree no longer
                    // prompts for this form.
                    this.getView().getModel().setDataChanged(false);
                    this.getView().showSuccessNotification(ResManager.loadKDString("保存成功","SalaryPersonParamPlugin_0", SYSTEM_TYPE, new Object[0]));
                    break;
                case "edit":
                    changePageToEdit();
                    this.getView().updateView(CONTENT_PANEL_AP);
                    break;
                case OPKEY_CANCEL:
                    // With unsaved edits the page stays in edit mode while the confirm is open,
                    // and confirmCallBack finishes the cancel.
                    if(checkDataChange()){
                        return;
                    }
                    changePageToView();
                    this.getView().updateView();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Shows the leave-without-saving confirm if the model is marked changed. It returns the flag
     * read again, so true means a prompt is open.
     */
    private boolean checkDataChange(){
        boolean isChange=getView().getModel().getDataChanged();
        if(isChange==true){
            Map<Integer,String> btnNameMaps=new HashMap<>();
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑","SalaryParameterTreePlugin_0",SYSTEM_TYPE, new Object[0]));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出","SalaryParameterTreePlugin_1",SYSTEM_TYPE, new Object[0]));
            String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。","SalaryParameterTreePlugin_2",SYSTEM_TYPE, new Object[0]);
            // Replaces a literal backslash-r-backslash-n in the loaded text with a real line
            // break.
            msg = msg.replace("\\r\\n", "\r\n");
            ConfirmCallBackListener confirmCallBacks=new ConfirmCallBackListener(CONFIRM_CALL_SAVE,this);
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            getView().showConfirm(msg,getView().getModel().getChangeDesc(), options, ConfirmTypes.Save,confirmCallBacks,btnNameMaps);
        }
        return getView().getModel().getDataChanged();
    }
    @Override
    public void confirmCallBack(MessageBoxClosedEvent e){
        super.confirmCallBack(e);
        if(CONFIRM_CALL_SAVE.equals(e.getCallBackId())){
            if (e.getResult().equals(MessageBoxResult.Yes)){
                // Drops the edits: the stored parameters are loaded again into new data.
                getModel().createNewData();
                initParameter(this.getPageCache().get("id"));
                changePageToView();
                getView().updateView();
            }
        }
    }
    /**
     * 切换编辑状态
     */
    private void changePageToEdit() {
        this.getView().setVisible(Boolean.FALSE, new String[] { BAR_EDIT });
        this.getView().setVisible(Boolean.TRUE, new String[] { BAR_SAVE ,BAR_CANCEL});
        this.getView().setStatus(OperationStatus.EDIT);
    }


    /**
     * 切换浏览状态
     */
    private void changePageToView() {
        this.getView().setVisible(Boolean.TRUE, new String[] { BAR_EDIT });
        this.getView().setVisible(Boolean.FALSE, new String[] { BAR_SAVE ,BAR_CANCEL});
        this.getView().setStatus(OperationStatus.VIEW);
    }

    private void initParameter(String cfgId){
        // cfgId must be a numeric string, because Long.parseLong throws on null or non-numeric
        // input.
        Map<String,Object> paramMap=SWCSalaryParameterServiceHelper.getSalaryParam(Long.parseLong(cfgId));
        // Without stored values the page opens in edit mode with empty grids, and it is not
        // registered with the parent.
        if(paramMap==null || paramMap.get("isallownewandimport")==null){
            changePageToEdit();
        }else{
            changePageToView();
            IDataModel model = getModel();
            model.setValue("isallownewandimport", paramMap.get("isallownewandimport"));
            AbstractFormDataModel formModel=(AbstractFormDataModel) model;
            // A grid holding exactly one row gets objectMap.size()-1, which is 4, more rows,
            // giving one row per object. Any other row count is left as it is.
            if(formModel.getEntityEntity("frontsystemperson").size()==1) {
                formModel.batchCreateNewEntryRow("frontsystemperson",objectMap.size()-1);
                formModel.batchCreateNewEntryRow("salarynewperson",objectMap.size()-1);
            }
            int i=0;
            // Row i of both grids gets the i-th object's localized name and its key.
            for(Map.Entry<String,SWCI18NParam>entry:objectMap.entrySet()){
                model.setValue(FRONT_ENTITY_OBJECT,entry.getValue().getDescription(), i);
                model.setValue(SALARY_ENTITY_OBJECT,entry.getValue().getDescription(), i);
                model.setValue("frontsystemid",entry.getKey(),i);
                model.setValue("salarynewid",entry.getKey(),i);
                i++;
            }
            setIsAllowNew("frontsystemperson",FRONT_IS_ALLOW_NEW_EDIT_DELETE,paramMap);
            setIsAllowNew("salarynewperson",SALARY_IS_ALLOW_NEW_EDIT_DELETE,paramMap);
            this.getView().updateView(CONTENT_PANEL_AP);
            // The values set by code above would otherwise count as user edits.
            model.setDataChanged(false);
            // Lets the tree page find this view through PARAM_PAGEID and check its change flag.
            this.getView().getParentView().getPageCache().put(PARAM_PAGEID,this.getView().getPageId());
        }
    }

    /**
     * Reads the JSON object stored under entityName and writes each object's value into field
     * entryName of the row that has the same index in objectMap.
     */
    private void setIsAllowNew(String entityName,String entryName,Map<String,Object> paramMap){
        JSONObject jsonObj=(JSONObject)paramMap.get(entityName);
        int i=0;
        for(Map.Entry<String,SWCI18NParam>entry:objectMap.entrySet()){
            getModel().setValue(entryName,jsonObj.get(entry.getKey()),i);
            i++;
        }
    }


}
