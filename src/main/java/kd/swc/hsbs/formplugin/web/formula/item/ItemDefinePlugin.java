/*
 * Backs the item-definition form. It fills the "entryentity" entry with fields from the query
 * structure chosen in "query", and it keeps rows that formulas still use from being deleted. For a
 * field import, the "donothing_importfields" operation builds a field tree and opens form
 * "hsbs_field" as a modal. When that form closes with action "fieldimport", setQueryFields parses
 * the returned JSON and adds one row per new field. For a deletion, the "donothing_deleteentry"
 * operation is cancelled and a confirm box is shown in its place. Only a Yes answer reaches
 * deleteEntry, which removes unreferenced rows and reports the rest.
 */
package kd.swc.hsbs.formplugin.web.formula.item;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.formula.utils.FormulaCacheUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCShowFormServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbs.business.formula.ItemDefineHelper;

public class ItemDefinePlugin extends AbstractBasePlugIn {

    /**
     * Key of the toolbar whose item clicks this plugin listens to.
     */
    private static final String ADV_TOOL_BAR = "advcontoolbarap";
    private static final String DONOTHING_IMPORTFIELDS = "donothing_importfields";
    private static final String DONOTHING_DELETEENTRY = "donothing_deleteentry";
    private static final String SWC_HSBS_FORMPLUGIN = "swc-hsbs-formplugin";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 工具栏点击事件
        addItemClickListeners(ADV_TOOL_BAR);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Dispatches on the operate key; any other operation passes through with no change.
        FormOperate operate = (FormOperate)args.getSource();
        String opKey = operate.getOperateKey();
        switch (opKey) {
            case DONOTHING_IMPORTFIELDS:
                // 字段导入
                this.openFieldTreeAddForm();
                break;
            case DONOTHING_DELETEENTRY:
                // 删除分录数据校验
                this.validateDeleteEntry(args);
                break;
            default:
                break;
        }
    }

    /**
     * 打开字段导入的form form的所有字段都加进来
     */
    private void openFieldTreeAddForm() {
        DynamicObject baseObject = this.getModel().getDataEntity();
        DynamicObject queryObj = (DynamicObject)baseObject.get("query");
        DynamicObjectCollection collection = this.getModel().getEntryEntity("entryentity");
        // 查询结构不能为空
        if (ObjectUtils.isEmpty(queryObj)) {
            this.getView().showTipNotification(
                String.format(ResManager.loadKDString("请先选择查询结构!", "ItemDefinePlugin_0", SWC_HSBS_FORMPLUGIN))); 
            return;
        }
        // The tree is built from the current entry rows and the chosen query; an empty tree means
        // no form is opened.
        TreeNode fieldTreeNode = ItemDefineHelper.getTreeNodes(collection, queryObj, false);

        // 根据查询结构的字段，打开选择字段的form
        if (ObjectUtils.isEmpty(fieldTreeNode)) {
            this.getView()
                .showTipNotification(String.format(ResManager.loadKDString("暂无可导入字段", "ItemDefinePlugin_8", SWC_HSBS_FORMPLUGIN)));
            return;
        }
        // "true" turns on multi-select, and "fieldimport" is the action id that closedCallBack
        // matches.
        this.showQueryForm(fieldTreeNode, "true", "fieldimport");
    }

    /**
     * 所有字段（字段+实体类型）的封装数据显示在treelist实体中
     * 
     * @param entityFieldTreeNode 树封装的数据
     * @param isMultiSelect 是否支持多选
     * @param actionId 回调事件ID
     */
    private void showQueryForm(TreeNode entityFieldTreeNode, String isMultiSelect, String actionId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hsbs_field");
        // The tree goes to the child form as a JSON string in its custom params.
        String nodesJson = SerializationUtils.toJsonString(entityFieldTreeNode);
        // 传递树节点数据
        showParameter.getCustomParams().put("treenodes", nodesJson);
        // 传递是否支持多选
        showParameter.getCustomParams().put("ismulti", isMultiSelect);
        // The close callback is bound to this plugin with the action id, so the child's return
        // data arrives in closedCallBack.
        showParameter.setCloseCallBack(new CloseCallBack(this, actionId));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    /**
     * 回调事件
     * 
     * @param closedCallBackEvent 回调参数
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // 回调事件ID为fieldimport时，添加字段
        if (closedCallBackEvent.getActionId().equalsIgnoreCase("fieldimport")) {
            // The return data is cast to String and read as a JSON array; setQueryFields returns
            // at once for an empty string.
            String returnFieldNames = (String)closedCallBackEvent.getReturnData();
            this.setQueryFields(returnFieldNames);
        }
    }

    /**
     * 删除分录确认回调
     *
     * @param event
     */
    @Override
    public void confirmCallBack(final MessageBoxClosedEvent event) {
        String callBackId = event.getCallBackId();
        MessageBoxResult result = event.getResult();
        // Runs only for the delete confirm box and only on Yes; Cancel leaves the entry untouched.
        if (SWCStringUtils.equals(callBackId, DONOTHING_DELETEENTRY) && MessageBoxResult.Yes.equals(result)) {
            this.deleteEntry();
        }

    }

    /**
     * 删除分录数据
     */
    private void deleteEntry() {
        // 获取选中的行数据
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        // The selection is read again here, when the confirm box closes, rather than carried over
        // from validateDeleteEntry.
        int[] selectRows = proxy.getEntryState("entryentity").getSelectedRows();

        IDataModel model = this.getView().getService(IDataModel.class);
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        // The cache maps an item's unique code to the ids of the formulas that reference it.
        Map<String, List<String>> funcCacheMap = FormulaCacheUtils.getItemOrFuncCacheMap();
        List<String> formulaIdList = null;
        Map<String, List<String>> errorMap = new HashMap<>();
        // First pass: collects the referencing formula ids for each selected row whose code is in
        // the cache, keyed by code, so rows with the same code share one entry.
        for (int num : selectRows) {
            DynamicObject tempObj = entryEntity.get(num);
            formulaIdList = funcCacheMap.get(tempObj.getString("uniquecode"));
            if (formulaIdList != null) {
                errorMap.put(tempObj.getString("uniquecode"), formulaIdList);
            }
        }
        // 汇总所有引用公式的id
        List<String> referencedIds = new ArrayList<>();
        for (List<String> ids : errorMap.values()) {
            referencedIds.addAll(ids);
        }
        SWCDataServiceHelper formulaHelper = new SWCDataServiceHelper("hsas_formulabase");
        String fields = "id,name";
        // One query fetches the names of every referenced formula, so no query is made per row.
        QFilter idCondition = new QFilter("id", "in", referencedIds);
        // 获取公式的id、name
        DynamicObject[] formulaList = formulaHelper.query(fields, new QFilter[] {idCondition});
        Map<String, String> formulaMap = new HashMap<>(formulaList.length);
        // 将对应的id、name放入map中
        for (DynamicObject obj : formulaList) {
            // The primary key is turned into a String so that it matches the String ids held in
            // the cache.
            formulaMap.put(String.valueOf(obj.getPkValue()), obj.getString("name"));
        }
        String errorMsg = null;
        List<String> errorMsgList = new ArrayList<>();
        List<Integer> deleteList = new ArrayList<>();
        // 错误信息获取，从公式缓存中获取，如果有的话就不删除并且信息为错误信息
        for (int num : selectRows) {
            DynamicObject tempObj = entryEntity.get(num);
            formulaIdList = errorMap.get(tempObj.getString("uniquecode"));
            if (formulaIdList != null) {
                errorMsg = ResManager.loadKDString("%s：被%s引用", "ItemDefinePlugin_2", SWC_HSBS_FORMPLUGIN);
                // For example, a row with alias "基本工资" used by formulas A and B gives
                // "基本工资：被A，B引用".
                errorMsgList.add(String.format(errorMsg, tempObj.getString("fieldalias"), getErrorMsg(formulaIdList, formulaMap)));
                continue;
            }
            // 不被引用才加入可删除队列
            deleteList.add(num);
        }
        // Stays a zero-length array when every selected row is referenced, and delSelectedEntry is
        // still called with it.
        int[] deleteArr = new int[deleteList.size()];
        // 删除无公式引用的项
        if (deleteList.size() > 0) {
            deleteArr = deleteList.stream().mapToInt(Integer::valueOf).toArray();
        }
        // Only the unreferenced rows are removed; referenced rows remain in the entry.
        delSelectedEntry(model, "entryentity", deleteArr);
        // If any row was kept, a result form lists the reasons. For example, 5 selected and 3
        // deleted reports 5 in all, 3 succeeded and 2 failed.
        if (errorMsgList.size() > 0) {
            String msg = String.format(ResManager.loadKDString("共删除%s条数据，删除成功%s条，失败%s条", "ItemDefinePlugin_5", SWC_HSBS_FORMPLUGIN), selectRows.length,
                deleteArr.length, selectRows.length - deleteArr.length);
            String operateName = ResManager.loadKDString("未完成", "ItemDefinePlugin_6", SWC_HSBS_FORMPLUGIN);
            this.showOperationResult(operateName, msg, errorMsgList);
        } else {
            this.getView().showSuccessNotification(ResManager.loadKDString("删除成功", "ItemDefinePlugin_7", SWC_HSBS_FORMPLUGIN));
        }
    }

    /**
     * Adds one entry row per selected field in the JSON array. Each element's "id" is a
     * dot-separated path, and its first segment names the entity when there is more than one
     * segment.
     */
    private void setQueryFields(String fields) {
        if (SWCStringUtils.isEmpty(fields)) {
            return;
        }
        DynamicObject object = this.getModel().getDataEntity();
        DynamicObjectCollection dyObjs = this.getModel().getEntryEntity("entryentity");
        // The "field" values already in the entry are compared against each new alias to skip
        // fields that are already present.
        List<String> fieldList = new ArrayList<>(10);
        for (DynamicObject dyObj : dyObjs) {
            String field = dyObj.getString("field");
            fieldList.add(field);
        }
        String queryNumber = object.getString("query.number");
        // The first new row's index equals the current row count, since new rows are appended
        // after the existing ones.
        int index = dyObjs.size();
        JSONArray jsonArr = JSONArray.parseArray(fields);
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        // The model is put in init mode while rows are added in a batch; endInit closes it after
        // the view is refreshed.
        model.beginInit();
        TableValueSetter setter = new TableValueSetter();
        setter.addField("field");
        setter.addField("fieldname");
        for (int i = 0; i < jsonArr.size(); i++) {
            JSONObject jsonObj = (JSONObject)jsonArr.get(i);
            String fullFieldName = jsonObj.getString("id");
            // 实体
            String[] fieldName = fullFieldName.split("\\.");
            String entityAlias = null;
            String entityNumber = null;
            String fieldAlias = "";
            String displayName = "";
            if (fieldName.length > 1) {
                entityAlias = fieldName[0];
                entityNumber = fieldName[0];
            }

            // 字段
            String fieldValue = null;
            String fieldBaseData = "";
            // Picks the base-data segment and the field by segment count. "emp.org.name" gives
            // base data "org" and field "name". "emp.org.parent.name" gives base data "org" and
            // field "parent.name". Other counts keep only the last segment as the field, with no
            // base data.
            if (fieldName.length == 0) {
                fieldValue = fullFieldName;
            } else if (fieldName.length == 3) {
                // 获取基础资料
                fieldBaseData = fieldName[fieldName.length - 2];
                fieldValue = fieldName[fieldName.length - 1];
            } else if (fieldName.length == 4) {
                // 获取基础资料
                fieldBaseData = fieldName[fieldName.length - 3];
                fieldValue = fieldName[fieldName.length - 2] + "." + fieldName[fieldName.length - 1];
            } else {
                fieldValue = fieldName[fieldName.length - 1];
            }
            // Paths whose field part contains "billhead", in any letter case, are not added.
            if (fieldValue.toLowerCase().contains("billhead")) {
                continue;// 单据头不放入
            }
            // 判断是否是主实体
            boolean isMainEntityField = false;

            // The query's main entity name decides how the alias is formed; the metadata lookup is
            // repeated for each field.
            QueryEntityType queryEntityType = (QueryEntityType)EntityMetadataCache.getDataEntityType(queryNumber);
            String mainEntityName = queryEntityType.getEntityName();
            // For a main-entity path, the alias drops the entity prefix, so "main.org.name"
            // becomes "org.name". Any other path keeps the full id as its alias.
            if (!SWCStringUtils.isEmpty(entityAlias) && entityAlias.equals(mainEntityName)) {
                if (fieldName.length == 1) {
                    continue;
                } else {
                    StringBuilder fieldValues = new StringBuilder(fieldName[1]);
                    for (int j = 2; j < fieldName.length; j++) {
                        fieldValues.append('.');
                        fieldValues.append(fieldName[j]);
                    }
                    fieldAlias = String.valueOf(fieldValues);
                }
                isMainEntityField = true;
            } else {
                fieldAlias = fullFieldName;
            }

            if (!SWCStringUtils.isEmpty(entityNumber)) {
                // 判断是否有基础资料字段
                IDataEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
                DataEntityPropertyCollection properties = dataEntityType.getProperties();
                String entityName = dataEntityType.getDisplayName().toString();
                String baseName = "";
                for (IDataEntityProperty dtProp : properties) {
                    if (dtProp.getName().equals(fieldBaseData)) {
                        // 找到基础资料
                        if (dtProp.getDisplayName() != null) {
                            baseName = dtProp.getDisplayName().toString();
                        } else {
                            baseName = dtProp.getAlias();
                        }
                        // Resolves the field inside the base data or entry type, which covers
                        // nested paths such as "parent.name".
                        displayName = this.findPropertity(fieldValue, dtProp);
                        break;
                    } else if (dtProp.getName().equals(fieldValue)) {
                        if (dtProp.getDisplayName() != null) {
                            displayName = dtProp.getDisplayName().toString();
                        } else {
                            displayName = dtProp.getAlias();
                        }
                    }

                }
                if (!SWCStringUtils.isEmpty(baseName)) {
                    // Prefixes the base-data name, and then the entity name for non-main entities.
                    // For example, entity "员工", base data "组织" and field "名称" give "员工.组织.名称".
                    displayName = baseName + "." + displayName;
                }
                if (!isMainEntityField) {
                    displayName = entityName + "." + displayName;
                }
            }
            // The alias is checked against fieldList, which is filled once before the loop.
            if (!fieldList.contains(fieldAlias)) {
                setter.addRow(fieldAlias, displayName);
                // The source columns of each new row are locked; the counter starts after the rows
                // already in the entry, so it is the new row's index.
                this.getView().setEnable(Boolean.FALSE, index, "srcentity", "srcenum", "srcfield");
                index++;
            }
        }
        // All collected rows are created in one batch, and the grid is refreshed before init mode
        // ends.
        model.batchCreateNewEntryRow("entryentity", setter);
        this.getView().updateView("entryentity");
        model.endInit();
    }

    /**
     * 显示整个properties的名称
     * 
     * @param fieldValue 属性值
     * @param dtProp 包含的属性
     * @return 显示属性名称
     */
    private String findPropertity(String fieldValue, IDataEntityProperty dtProp) {
        // Looks fieldValue up among the child properties of a base-data or entry property; any
        // other property type gives "". With "parent.name", it finds base-data property "parent",
        // then "name" in parent's type, and returns for example "上级.名称". With a single segment, it
        // returns that property's display name, or its alias if the display name is null. It
        // returns "" when nothing matches.
        String displayName = "";
        MainEntityType basedataType = null;
        DataEntityPropertyCollection properties = null;
        if (dtProp instanceof BasedataProp) {
            BasedataProp basedataProp = (BasedataProp)dtProp;
            basedataType = (MainEntityType)basedataProp.getComplexType();
            properties = basedataType.getProperties();
        } else if (dtProp instanceof EntryProp) {
            EntryProp entryProp = (EntryProp)dtProp;
            IDataEntityType entryEntitytype = (IDataEntityType)entryProp.getItemType();
            properties = entryEntitytype.getProperties();
        }
        if (properties != null) {
            String[] fieldValueArray = fieldValue.split("\\.");
            String baseDataProp = fieldValueArray[0];
            for (IDataEntityProperty baseProp : properties) {
                // 基础资料
                if (fieldValueArray.length > 1 && baseProp instanceof BasedataProp && baseProp.getName().equals(baseDataProp)) {
                    String baseDataPropVal = fieldValueArray[1];
                    BasedataProp basedataProp = (BasedataProp)baseProp;
                    basedataType = (MainEntityType)basedataProp.getComplexType();
                    properties = basedataType.getProperties();
                    for (IDataEntityProperty endBaseProp : properties) {
                        if (endBaseProp.getName().equals(baseDataPropVal)) {
                            // 第一部分名称
                            displayName = basedataProp.getDisplayName() == null ? basedataProp.getAlias() : basedataProp.getDisplayName().toString();

                            // 第二部分名称
                            String propDisplayName = endBaseProp.getDisplayName() == null ? endBaseProp.getAlias() : endBaseProp.getDisplayName().toString();
                            // 连接两部分名称
                            displayName += '.';
                            displayName += propDisplayName;
                            return displayName;
                        }
                    }
                    // 非基础资料
                } else if (baseProp.getName().equals(fieldValue)) {
                    if (baseProp.getDisplayName() != null) {
                        displayName = baseProp.getDisplayName().toString();
                        return displayName;
                    } else {
                        displayName = baseProp.getAlias();
                        return displayName;
                    }
                }
            }
        }
        return displayName;
    }

    private void validateDeleteEntry(final BeforeDoOperationEventArgs args) {
        // 获取选中的行数据
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        int[] selectRows = proxy.getEntryState("entryentity").getSelectedRows();

        // With no rows selected, only a tip is shown and no confirm box appears.
        if (selectRows.length < 1) {
            getView().showTipNotification(ResManager.loadKDString("请选择一行再进行操作", "ItemDefinePlugin_1", SWC_HSBS_FORMPLUGIN));
            return;
        }
        // 删除前弹出确认框
        final ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(DONOTHING_DELETEENTRY, this);
        Map<Integer, String> btnNameMaps = new HashMap<>();
        // Sets the labels of the Cancel and Yes buttons.
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("取消", "EnumConfigEdit_1", SWC_HSBS_FORMPLUGIN));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("继续", "EnumConfigEdit_2", SWC_HSBS_FORMPLUGIN));
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        String msg = String.format(ResManager.loadKDString("删除选中的%s条记录后将无法恢复\r\n确定要删除该记录吗？", "EnumConfigEdit_3", SWC_HSBS_FORMPLUGIN), selectRows.length);
        String changeDescStr = getModel().getChangeDesc();
        getView().showConfirm(msg, changeDescStr, options, ConfirmTypes.Default, confirmCallBacks, btnNameMaps);

        // The operation itself is always cancelled once the confirm box is shown; rows are removed
        // only through confirmCallBack.
        args.setCancel(true);
    }

    /**
     * 弹出一个form显示提示信息
     *
     * @param operateName 状态描述
     * @param title 操作描述
     * @param failList 失败列表
     */
    private void showOperationResult(String operateName, String title, List<String> failList) {
        // The helper builds the parameters of the form that lists failures; the form is then
        // shown.
        FormShowParameter parameters = SWCShowFormServiceHelper.getOperationResultParameter(operateName, title, failList);
        this.getView().showForm(parameters);
    }

    /**
     * 删除指定行
     *
     * @param model 实体模式
     * @param entryKey 分录标识
     * @param selectRows 删除的行号
     */
    private void delSelectedEntry(IDataModel model, String entryKey, int[] selectRows) {
        model.deleteEntryRows(entryKey, selectRows);
    }

    /**
     * Joins the formula names for the given ids with a full-width comma and drops the last one.
     * For example, ids [1, 2] with names A and B give "A，B".
     */
    private String getErrorMsg(List<String> formulaIdList, Map<String, String> formulaMap) {
        StringBuilder key = new StringBuilder();
        for (String id : formulaIdList) {
            key.append(formulaMap.get(id)).append('，');
        }
        return key.substring(0, key.length() - 1);
    }
}
