/*
 * Keeps the entry grid of pay nodes in step with a multi-select pay node field, and lets each row
 * open a modal form that edits its start or end time rule. When the selection changes,
 * propertyChanged compares the selected base data IDs with the pay node IDs already in the rows.
 * If no rows lost their node, rows for the new nodes are added at once. If any did, a confirmation
 * is shown and the previous selection is cached, and confirmCallBack later either deletes and adds
 * rows or restores that cached selection. The link text in each row and the modal's status both
 * follow getOperationStatus, which combines the shown status, a permission check and the record's
 * status field.
 */
package kd.swc.hsbs.formplugin.web.basedata.paynode;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbs.common.vo.PayNodeTimeConfig;
import kd.swc.hsbs.formplugin.web.basedata.HisBaseDataSummaryEdit;

import org.apache.commons.lang.SerializationUtils;

/**
 * 发薪节点组编辑插件
 */
public class PayNodeGrpEdit extends HisBaseDataSummaryEdit implements HyperLinkClickListener {

    /**
     * The operation keys serve as the grid's hyperlink column names, as close callback action IDs
     * and as switch cases in the rule lookups. hyperLinkClick, getFormShowParameter and
     * closedCallBack therefore only work together while these values agree.
     */
    private static final String START_TIME_OPERATION = "starttimeoperation";
    public static final String START_TIME_CHECK_BOX = "starttimebox";
    /**
     * Holds the JSON text of a PayNodeTimeConfig. closedCallBack writes it, and hyperLinkClick
     * passes it back to the modal as its "data" parameter.
     */
    public static final String START_TIME_CFG = "starttimecfg";
    private static final String END_TIME_OPERATION = "endtimeoperate";
    public static final String END_TIME_CHECK_BOX = "endtimebox";
    public static final String END_TIME_CFG = "endtimecfg";
    /**
     * Each item of this multi-select carries the chosen pay node base data under BASE_DATA_ID,
     * while entry rows hold theirs under PAY_NODE.
     */
    private static final String MUL_PAY_NODE = "mulpaynode";
    private static final String BASE_DATA_ID = "fbasedataid";
    private static final String PAY_NODE = "paynode";
    private static final String DEL_OPERATION_CONFIRM = "delOperationConfirm";
    /**
     * Names the app cache region in which delOperationConfirm keeps the pre-change selection under
     * the key "oldValue" until confirmCallBack reads or removes it.
     */
    private static final String APP_CACHE = "payNodeGrp";

    @Override
    public void afterCreateNewData(EventObject e) {
        // Link text is not taken from stored values here; it is refilled from the current
        // operation status for every row whose box is ticked.
        setEntryFieldName();
    }

    @Override
    public void afterLoadData(EventObject e) {
        setEntryFieldName();
    }

    /**
     * 绑定数据后事件
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        // An empty grid hides the rows, the move buttons and shows the no-data hint; otherwise
        // only the hint is hidden and grid visibility is left unchanged.
        if (entryEntity.isEmpty()) {
            setButtonVisible(Boolean.FALSE, Boolean.TRUE);
        } else {
            getView().setVisible(Boolean.FALSE, new String[]{"nodataflex"});
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entryGrid = getView().getControl("entryentity");
        // Without this registration, clicks on the rule link columns would not reach
        // hyperLinkClick.
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        switch (fieldKey) {
            case MUL_PAY_NODE:
                // Only the first change is read; its old value is the selection before the edit,
                // kept so a cancelled deletion can restore it.
                ChangeData changeData = changeSet[0];
                Object oldValue = changeData.getOldValue();
                // The selection already holds the new value while the rows still reflect the old
                // one, so diffing them yields removals and additions. Example: rows for nodes 1,
                // 2, 3 and selection 2, 3, 4 give deletions {0 → node 1} and additions [4].
                DynamicObjectCollection mulPayNodes = getModel().getDataEntity().getDynamicObjectCollection(MUL_PAY_NODE);
                DynamicObjectCollection beforeDelEntryEntities = getModel().getEntryEntity("entryentity");
                // 获取对应被删除的分录
                Map<Integer, DynamicObject> deletePayNodes = getDelEntryPayNode(mulPayNodes, beforeDelEntryEntities);
                // 显示确认框，提示用户是否确认删除, 如果检测到有发薪节点被删除
                if (delOperationConfirm(deletePayNodes, oldValue)) {
                    // Nothing is added yet; confirmCallBack recomputes the whole diff once the
                    // user answers, so additions and deletions happen together.
                    return;
                }
                // 没有检测到有发薪节点被删除，则直接新增分录行
                // 获取修改后新增的发薪节点主数据
                List<Long> addNewPayNode = getAddNewPayNodeID(mulPayNodes, beforeDelEntryEntities);
                // 批量创建新行
                batchCreateNewEntry(addNewPayNode);
                break;
            case START_TIME_CHECK_BOX:
            case END_TIME_CHECK_BOX:
                // The row touched is the grid's current row. Unticking clears that row's link
                // text; ticking sets the view or configure label for the current status.
                Boolean newValue = (Boolean) changeSet[0].getNewValue();
                int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
                String operationKey = START_TIME_CHECK_BOX.equals(fieldKey) ? START_TIME_OPERATION : END_TIME_OPERATION;
                if (!newValue) {
                    getModel().setValue(operationKey, null, entryCurrentRowIndex);
                } else {
                    getModel().setValue(operationKey, getOperationName(), entryCurrentRowIndex);
                }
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
        switch (operateKey) {
            // After a successful submit, audit or confirm-change the link text is refilled and the
            // model is marked unchanged, so the refill does not count as an unsaved edit. Unsubmit
            // does the same without checking the result.
            case "submit":
            case "audit":
            case "donothing_confirmchange":
                OperationResult operationResult = args.getOperationResult();
                if (operationResult.isSuccess()) {
                    setEntryFieldName();
                    getModel().setDataChanged(false);
                    getView().updateView("entryentity");
                }
                break;
            case "unsubmit":
                setEntryFieldName();
                getModel().setDataChanged(false);
                getView().updateView("entryentity");
                break;
            default:
                break;
        }
    }

    /**
     * 提示回调
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        switch (callBackId) {
            case DEL_OPERATION_CONFIRM:
                // The diff is recomputed from the model because the map built in propertyChanged
                // was not kept.
                if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                    DynamicObjectCollection mulPayNodes = getModel().getDataEntity().getDynamicObjectCollection(MUL_PAY_NODE);
                    // This collection is read again after rows are deleted. That does not change
                    // the addition result, because additions are selected IDs missing from the
                    // rows, and the deleted rows hold unselected nodes.
                    DynamicObjectCollection beforeDelEntryEntities = getModel().getEntryEntity("entryentity");
                    // 获取对应被删除的分录
                    Map<Integer, DynamicObject> deletePayNodes = getDelEntryPayNode(mulPayNodes, beforeDelEntryEntities);
                    // 取出被删除的分录行
                    int[] delRowIndex = getDelRowIndex(deletePayNodes);
                    // 删除分录行
                    getModel().deleteEntryRows("entryentity", delRowIndex);
                    // 获取修改后新增的发薪节点主数据
                    List<Long> addNewPayNode = getAddNewPayNodeID(mulPayNodes, beforeDelEntryEntities);
                    // 分录新建
                    batchCreateNewEntry(addNewPayNode);
                    // The row collection is the model's own, so it is empty now when every row
                    // was removed and nothing new was added; the no-data hint takes its place.
                    if (beforeDelEntryEntities.isEmpty() && addNewPayNode.size() == 0) {
                        setButtonVisible(Boolean.FALSE, Boolean.TRUE);
                    }
                } else {
                    // 获取旧值
                    ISWCAppCache payNodeScm = SWCAppCache.get(APP_CACHE);
                    // On any non-Yes answer the bytes cached by delOperationConfirm are restored
                    // to the field and the key is dropped. A missing entry deserializes to null,
                    // and null is what gets set.
                    byte[] payNodeScmEntryBytes = payNodeScm.get("oldValue", byte[].class);
                    DynamicObjectCollection payNodeScmEntries = (DynamicObjectCollection) deserialize(payNodeScmEntryBytes);
                    // 设置旧值
                    getModel().setValue(MUL_PAY_NODE, payNodeScmEntries);
                    // 清除缓存
                    payNodeScm.remove("oldValue");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 超链接点击
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        // Only links in an entry grid are handled. The clicked column name picks the title and the
        // stored config, and becomes the close callback's action ID; any other column gives a null
        // title and data.
        Object source = hyperLinkClickEvent.getSource();
        if (source instanceof EntryGrid) {
            String fieldName = hyperLinkClickEvent.getFieldName();
            String title = getPayNodeTimeRuleCfgTitle(fieldName);
            String data = getPayNodeTimeRuleCfg(getModel().getEntryRowEntity("entryentity", hyperLinkClickEvent.getRowIndex()), fieldName);
            FormShowParameter parameters = getFormShowParameter(fieldName, title, data);
            getView().showForm(parameters);
        }
    }

    /**
     * 模态窗关闭回调事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            case START_TIME_OPERATION:
                // A null return leaves the stored config as it was. A non-null result is stored as
                // fastjson text, the same text the next click sends back to the modal.
                PayNodeTimeConfig startOperationReturnData = (PayNodeTimeConfig) closedCallBackEvent.getReturnData();
                if (startOperationReturnData != null) {
                    getModel().setValue(START_TIME_CFG, JSON.toJSONString(startOperationReturnData));
                }
                break;
            case END_TIME_OPERATION:
                PayNodeTimeConfig endOperationReturnData = (PayNodeTimeConfig) closedCallBackEvent.getReturnData();
                if (endOperationReturnData != null) {
                    getModel().setValue(END_TIME_CFG, JSON.toJSONString(endOperationReturnData));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开开始/截止日期规则配置窗体参数
     */
    private FormShowParameter getFormShowParameter(String fieldName, String title, String data) {
        // The modal takes its status from getOperationStatus, so it opens in VIEW whenever this
        // form would count as VIEW. The callback carries fieldName so closedCallBack knows which
        // config column to fill.
        FormShowParameter parameters = new FormShowParameter();
        // 设置模态模式
        parameters.getOpenStyle().setShowType(ShowType.Modal);
        // 指定动态表单标识
        parameters.setFormId("hsbs_paynodetimecfg");
        parameters.setShowTitle(false);
        // 设置状态
        parameters.setStatus(getOperationStatus());
        // 放入自定义标题到参数
        parameters.setCustomParam("title", title);
        parameters.setCustomParam("data", data);
        // 设置回调函数
        parameters.setCloseCallBack(new CloseCallBack(this, fieldName));
        return parameters;
    }

    /**
     * 获取开始/截止日期规则配置
     */
    private String getPayNodeTimeRuleCfg(DynamicObject dynamicObject, String operationKey) {
        // Returns the row's stored JSON for the given operation column; any other key gives null.
        switch (operationKey) {
            case START_TIME_OPERATION:
                return dynamicObject.getString(START_TIME_CFG);
            case END_TIME_OPERATION:
                return dynamicObject.getString(END_TIME_CFG);
            default:
                return null;
        }
    }

    /**
     * 获取指定开始/截止日期规则配置属性标题
     */
    private String getPayNodeTimeRuleCfgTitle(String operationKey) {
        switch (operationKey) {
            case START_TIME_OPERATION:
                return ResManager.loadKDString("开始日期配置规则", "PayNodeGrpEdit_0", "swc-hsbs-formplugin", new Object[0]);
            case END_TIME_OPERATION:
                return ResManager.loadKDString("截止日期配置规则", "PayNodeGrpEdit_1", "swc-hsbs-formplugin", new Object[0]);
            default:
                return null;
        }
    }

    /**
     * 设置分录字段名称
     */
    private void setEntryFieldName() {
        // Values are set on the row objects themselves; the callers in afterDoOperation refresh
        // the grid afterwards. Rows whose box is unticked keep whatever text they already have.
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        String operationName = getOperationName();
        for (DynamicObject dynamicObject : entryEntity) {
            if (dynamicObject.getBoolean(START_TIME_CHECK_BOX)) {
                dynamicObject.set(START_TIME_OPERATION, operationName);
            }
            if (dynamicObject.getBoolean(END_TIME_CHECK_BOX)) {
                dynamicObject.set(END_TIME_OPERATION, operationName);
            }
        }
    }

    /**
     * 设置按钮可见
     */
    private void setButtonVisible(Boolean entryFlag, Boolean noDataFlag) {
        // 1.分录按钮设置可见
        // 2.无数据提示按钮设置可见
        if (entryFlag && !isPermFlag()) {
            getView().setVisible(Boolean.FALSE, "entryentity", "moveentrydown", "moveentryup");
        } else {
            getView().setVisible(entryFlag, "entryentity", "moveentrydown", "moveentryup");
        }
        getView().setVisible(noDataFlag, "nodataflex");
    }

    /**
     * 批量创建分录行
     */
    private void batchCreateNewEntry(List<Long> addNewPayNode) {
        // An empty list returns before any init cycle, so the grid's visibility is not touched.
        if (addNewPayNode.size() == 0) {
            return;
        }
        // The batch row creation runs between the model's beginInit and endInit calls.
        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        // 开始初始化
        model.beginInit();
        // 创建分录数据设置器
        TableValueSetter entry = new TableValueSetter(new String[0]);
        // 设置分录字段名
        entry.addField(PAY_NODE, new Object[0]);
        // Field order must match the addRow arguments below: pay node ID, start operation, end
        // operation.
        entry.addField(START_TIME_OPERATION, new Object[0]);
        entry.addField(END_TIME_OPERATION, new Object[0]);
        // New rows get the fixed configure label in the end column and null in the start column,
        // whatever the current operation status is.
        String operationName = ResManager.loadKDString("配置规则", "PayNodeGrpEdit_4", "swc-hsbs-formplugin", new Object[0]);
        // 设置分录数据
        for (Long anAddNewPayNode : addNewPayNode) {
            // Example: additions [4, 5] create two rows whose pay node is 4 and 5 respectively.
            entry.addRow(anAddNewPayNode, null, operationName);
        }
        // 批量新增分录
        model.batchCreateNewEntryRow("entryentity", entry);
        // 结束初始化
        model.endInit();
        // 设置按钮可见
        setButtonVisible(Boolean.TRUE, Boolean.FALSE);
        // 视图更新
        getView().updateView("entryentity");
    }

    /**
     * 获取新增的发薪节点ID
     */
    private List<Long> getAddNewPayNodeID(DynamicObjectCollection mulPayNodes, DynamicObjectCollection beforeDelEntryEntities) {
        // 获取发薪节点字段改变前的数据
        Map<Long, DynamicObject> beforeDelEntryEntityMap = new HashMap<>(beforeDelEntryEntities.size());
        // Rows are keyed by their pay node's primary key, so rows with the same node fall into one
        // key. The result keeps the selection's order.
        for (DynamicObject beforeDelEntryEntity : beforeDelEntryEntities) {
            beforeDelEntryEntityMap.put((Long) beforeDelEntryEntity.getDynamicObject(PAY_NODE).getPkValue(), beforeDelEntryEntity);
        }
        List<Long> addNewPayNode = new ArrayList<>(10);
        // 遍历发薪节点字段变化后的集合
        for (DynamicObject mulPayNode : mulPayNodes) {
            Long payNodeID = (Long) mulPayNode.getDynamicObject(BASE_DATA_ID).getPkValue();
            // 若发薪节点字段改变前的集合不包含客户端新增的这个发薪节点
            if (!beforeDelEntryEntityMap.containsKey(payNodeID)) {
                addNewPayNode.add(payNodeID);
            }
        }
        return addNewPayNode;
    }

    /**
     * 获取对应发薪节点被删除的分录
     */
    private Map<Integer, DynamicObject> getDelEntryPayNode(DynamicObjectCollection mulPayNodes, DynamicObjectCollection beforeDelEntryEntities) {
        // 获取客户端更改完成后的数据
        Map<Long, DynamicObject> mulPayNodeMap = new HashMap<>(mulPayNodes.size());
        // Returns each row index whose pay node is no longer selected. Example: rows for nodes 1,
        // 2, 3 and selection [2] give {0 → node 1, 2 → node 3}.
        for (DynamicObject mulPayNode : mulPayNodes) {
            mulPayNodeMap.put((Long) mulPayNode.getDynamicObject(BASE_DATA_ID).getPkValue(), mulPayNode);
        }
        // 筛选客户端修改后被删除的发薪节点主数据
        Map<Integer, DynamicObject> deletePayNodes = new HashMap<>(16);
        for (int index = 0; index < beforeDelEntryEntities.size(); index++) {
            DynamicObject entryPayNode = beforeDelEntryEntities.get(index).getDynamicObject(PAY_NODE);
            Long entryPayNodeID = (Long) entryPayNode.getPkValue();
            // 如果这个发薪节点被删除了
            if (!mulPayNodeMap.containsKey(entryPayNodeID)) {
                deletePayNodes.put(index, entryPayNode);
            }
        }
        return deletePayNodes;
    }

    /**
     * 显示确认提示框
     */
    private boolean delOperationConfirm(Map<Integer, DynamicObject> deletePayNodes, Object oldValue) {
        // Returns true after showing the confirmation and caching the old selection, which tells
        // propertyChanged to stop. It returns false when nothing was removed, so the caller adds
        // rows directly. The old value must be a DynamicObjectCollection to be cached.
        if (deletePayNodes.size() > 0) {
            int[] delRowIndex = new int[deletePayNodes.size()];
            String operationConfirmInfo = buildOperationConfirmInfo(deletePayNodes, delRowIndex);
            getView().showConfirm(ResManager.loadKDString("检测到您删除了以下发薪节点，确认后该发薪节点连同其数据将一并删除，是否继续？", "PayNodeGrpEdit_2", "swc-hsbs-formplugin", new Object[0]),
                    operationConfirmInfo, MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                    new ConfirmCallBackListener(DEL_OPERATION_CONFIRM, this), null, "");
            // A single fixed key holds the cached selection, and only the cancel branch of
            // confirmCallBack removes it.
            ISWCAppCache payNodeScm = SWCAppCache.get(APP_CACHE);
            // 序列化后缓存
            payNodeScm.put("oldValue", serialize((DynamicObjectCollection) oldValue));
            return true;
        }
        return false;
    }

    /**
     * Uses commons-lang Java serialization, so the value and everything it refers to must be
     * serializable.
     */
    public static Object serialize(Serializable value) {
        return SerializationUtils.serialize(value);
    }

    /**
     * Null bytes yield null instead of failing, which covers a cache miss.
     */
    public static Serializable deserialize(byte[] value) {
        return value == null ? null : (Serializable) SerializationUtils.deserialize(value);
    }

    /**
     * 构建提示框信息
     */
    private String buildOperationConfirmInfo(Map<Integer, DynamicObject> deletePayNodes, int[] delRowIndex) {
        // Joins the deleted node names with "、" and cuts the trailing separator. Example: names A
        // and B give "A、B". It is only called with a non-empty map, so the cut never hits an empty
        // builder.
        StringBuilder stringBuilder = new StringBuilder();
        int index = 0;
        for (Map.Entry<Integer, DynamicObject> deletePayNode : deletePayNodes.entrySet()) {
            delRowIndex[index] = deletePayNode.getKey();
            stringBuilder.append(deletePayNode.getValue().get("name")).append('、');
        }
        return stringBuilder.substring(0, stringBuilder.length() - 1);
    }

    /**
     * 取出被删除的分录行
     */
    private int[] getDelRowIndex(Map<Integer, DynamicObject> deletePayNodes) {
        // Copies the row indices in the map's iteration order for deleteEntryRows.
        int[] delRowIndex = new int[deletePayNodes.size()];
        int index = 0;
        for (Map.Entry<Integer, DynamicObject> deletePayNode : deletePayNodes.entrySet()) {
            delRowIndex[index++] = deletePayNode.getKey();
        }
        return delRowIndex;
    }

    /**
     * 获取操作名称（查看、配置）
     */
    private String getOperationName() {
        // This label is what setEntryFieldName and the check box handler write into the link
        // columns.
        if (OperationStatus.VIEW.equals(getOperationStatus())) {
            return ResManager.loadKDString("查看规则", "PayNodeGrpEdit_3", "swc-hsbs-formplugin", new Object[0]);
        } else {
            return ResManager.loadKDString("配置规则", "PayNodeGrpEdit_4", "swc-hsbs-formplugin", new Object[0]);
        }
    }

    /**
     * 根据实体界面及页面参数 获取单据操作状态
     */
    private OperationStatus getOperationStatus() {
        // VIEW wins if the form was shown in VIEW or the user lacks permission. Otherwise, for the
        // hsbs_paynodegrp entity only a "status" of "A" allows EDIT, and for any other entity only
        // a "datastatus" of "-5" does. Example: a permitted user on a hsbs_paynodegrp record with
        // status "B" gets VIEW.
        if (OperationStatus.VIEW.equals(getView().getFormShowParameter().getStatus())) {
            return OperationStatus.VIEW;
        } else if (!isPermFlag()) {
            return OperationStatus.VIEW;
        }
        // 取实体标识
        String entityId = getView().getEntityId();
        if ("hsbs_paynodegrp".equals(entityId)) {
            // 基础资料 获取数据对象
            DynamicObject dataEntity = getModel().getDataEntity();
            // 状态判断
            String status = dataEntity.getString("status");
            if ("A".equals(status)) {
                return OperationStatus.EDIT;
            } else {
                return OperationStatus.VIEW;
            }
        } else {
            // 动态表单 获取表单模型对象
            DynamicObject dataEntity = getModel().getDataEntity();
            // 状态判断
            String status = dataEntity.getString("datastatus");
            if ("-5".equals(status)) {
                return OperationStatus.EDIT;
            } else {
                return OperationStatus.VIEW;
            }
        }
    }

    /**
     * 是否有发薪节点权限
     */
    private boolean isPermFlag() {
        // The request user ID is parsed to a long and checked against the fixed app and permission
        // item IDs for the current entity. Each call queries the permission service again, and
        // getOperationStatus and setButtonVisible both call it.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        return SWCPermissionServiceHelper.hasPerm(userId, "/UHLXNRR9KPZ", getView().getEntityId(), "4715a0df000000ac");
    }

}
