/*
 * Edits an item definition whose parameters are picked in modal pop-up dialogs. Clicking the
 * relationfield, startdate or enddate keys opens the hsbs_field dialog with a single-select field
 * tree built from the chosen query and the entryentity rows. Clicking filters opens
 * hsbs_itemdefinefilters, seeded with the query number and any saved filter. Each dialog gets a
 * close callback whose action id is the clicked key, so closedCallBack routes the returned string
 * into the model field of the same name; both dialogs need a query to be chosen first.
 */
package kd.swc.hsbs.formplugin.web.formula.item;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.swc.hsbp.common.util.SWCJSONUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;
import kd.swc.hsbs.business.formula.ItemDefineHelper;

public class ItemDefineParamInfoPlugin extends SWCDataBaseEdit {

    private static final boolean ISRELATIONTYPE = true;
    private static final String STARTDATE = "startdate";
    private static final String ENDDATE = "enddate";
    private static final String FILTERS = "filters";
    /**
     * 事件注册有哪些
     *
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Each key registered here is also the action id of the dialog it opens and the model
        // field its result is written to, so the three must stay in step.
        this.addClickListeners("relationfield", STARTDATE,ENDDATE,FILTERS);
    }

    /**
     * 点击事件(标签下的点击,判断一下不同key的点击处理不同处理)
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String opKey = ((Control) evt.getSource()).getKey();
        switch (opKey) {
            case "relationfield":
            case STARTDATE:
            case ENDDATE:
                this.openFieldForm(opKey);
                break;
            case FILTERS:
                this.openFiltersForm(opKey);
                break;
            default:
                break;
        }
    }

    /**
     * 关闭事件回调
     * @param closedCallBackEvent
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String returnData = (String) closedCallBackEvent.getReturnData();
        // A null or empty return, as from a cancel or an empty filter, leaves the current field
        // value unchanged.
        if (SWCStringUtils.isEmpty(returnData)) {
            return;
        }
        // 相关字段
        if (closedCallBackEvent.getActionId().equalsIgnoreCase("relationfield")) {
            this.getModel().setValue("relationfield", returnData);
            // 开始日期
        } else if (closedCallBackEvent.getActionId().equalsIgnoreCase(STARTDATE)) {
            this.getModel().setValue(STARTDATE, returnData);
            // 结束日期
         } else if(closedCallBackEvent.getActionId().equalsIgnoreCase(ENDDATE)) {
            this.getModel().setValue(ENDDATE, returnData);
            // 过滤器
        } else if(closedCallBackEvent.getActionId().equalsIgnoreCase(FILTERS)) {
            // The filters dialog returns a JSON map; only its datafilter entry, itself a
            // serialized filter condition, is stored in the filters field.
            Map<String,Object> filters= SWCJSONUtils.jsonToMap(returnData);
            this.getModel().setValue(FILTERS, filters.get("datafilter"));

        }
    }

    /**
     * 打开选择“相关字段”的表单
     * @param opKey
     */
    private void openFieldForm(String opKey) {
        DynamicObject baseObject = this.getModel().getDataEntity();
        DynamicObject queryObj = (DynamicObject) baseObject.get("query");
        DynamicObjectCollection collection = this.getModel().getEntryEntity("entryentity");
        // Without a query there is no field tree to build, so a tip is shown and nothing opens.
        if (ObjectUtils.isEmpty(queryObj)) {
            this.getView().showTipNotification(
                    String.format(ResManager.loadKDString("请先选择查询结构!", "ItemDefineParamInfoPlugin_0", "swc-hsbs-formplugin",new Object[0])));
            return;
        }

        // The flag is passed through as is to ItemDefineHelper.getTreeNodes, together with the
        // entry rows and the query.
        TreeNode fieldTreeNode = ItemDefineHelper.getTreeNodes(collection, queryObj, ISRELATIONTYPE);
        // "false" as the ismulti value makes the picker single-select, so one field id comes back.
        showQueryForm(fieldTreeNode, "false",opKey);
    }

    /**
     * 显示查询表单
     *
     * @param entityFieldTreeNode
     */
    private void showQueryForm(TreeNode entityFieldTreeNode, String isMultiSelect,String actionId) {
        // The dialog receives the tree as a JSON string under treenodes and the selection mode
        // under ismulti.
        String nodesJson = SerializationUtils.toJsonString(entityFieldTreeNode);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hsbs_field");
        // 传入树的节点
        showParameter.getCustomParams().put("treenodes",nodesJson);
        // 是否多选
        showParameter.getCustomParams().put("ismulti", isMultiSelect);
        // 设置回调
        showParameter.setCloseCallBack(new CloseCallBack(this, actionId));

        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }
    private void openFiltersForm(String actionId) {
        DynamicObject baseObject = this.getModel().getDataEntity();
        DynamicObject queryObj = (DynamicObject) baseObject.get("query");
        if (ObjectUtils.isEmpty(queryObj)) {
            this.getView().showTipNotification(
                    String.format(ResManager.loadKDString("请先选择查询结构!", "ItemDefineParamInfoPlugin_0", "swc-hsbs-formplugin",new Object[0])));
            return;
        }
        String entityName = queryObj.getString("number");
        String filters = baseObject.getString(FILTERS);
        FormShowParameter showParameter = new FormShowParameter();
        Map<String, String> defOperData = new HashMap<>();
        showParameter.setFormId("hsbs_itemdefinefilters");
        defOperData.put("queryNumber", entityName);
        // An empty saved filter opens the dialog in add mode with only the query number; otherwise
        // modify mode also passes the saved condition JSON so it is shown again.
        if(SWCObjectUtils.isEmpty(filters)) {
            showParameter.setCustomParam("oper", "add");
        } else {
            showParameter.setCustomParam("oper", "modify");
            defOperData.put("datafilter", filters);
        }
        // initdata carries queryNumber and, in modify mode only, datafilter.
        showParameter.setCustomParam("initdata",defOperData);
        // 设置回调
        showParameter.setCloseCallBack(new CloseCallBack(this, actionId));

        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }
}
