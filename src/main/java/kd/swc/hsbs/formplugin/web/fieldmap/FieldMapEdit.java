/*
 * Edits a field-mapping bill: each "entryentity" row pairs a target entity object with one or more
 * API entities taken from the header's subscription API structure, and each row's "fieldmapdetail"
 * sub-entry stores pairs of entity field and API field. A tree shows one child node per usable
 * row, with id "targetNumber|apiEntities" and a count of mapped pairs, and clicking a node draws
 * three flex panels: unmapped entity fields, unmapped API fields and mapped pairs. The page cache
 * ties these together. It holds the parsed API description, the tree root, the last clicked node,
 * a per-node map of card key to field info (mapped flag, type, side) and the current card
 * selections. Changing the API structure, a row's API entities, a row's target object or the
 * payroll activity opens a confirm whose callback either clears the dependent data or writes back
 * the old value cached before the prompt.
 */
package kd.swc.hsbs.formplugin.web.fieldmap;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.formplugin.web.SWCCoreBaseBillEdit;
import kd.swc.hsbs.common.util.XmlUtils;
import kd.swc.hsbs.common.vo.ApiData;
import kd.swc.hsbs.common.vo.ApiDataEntity;
import kd.swc.hsbs.common.vo.ApiDataList;
import kd.swc.hsbs.formplugin.web.utils.FieldMapConfDrawPageUtil;

/**
 * Plugs into the SWC bill edit base and listens for tree, grid-cell, search-box, F7 and row
 * events. Field cards drawn at runtime receive clicks through containers built in onGetControl,
 * not through registerListener.
 */
public class FieldMapEdit extends SWCCoreBaseBillEdit
    implements TreeNodeClickListener, CellClickListener, SearchEnterListener, BeforeF7SelectListener,
    RowClickEventListener {

    private static final Log LOGGER = LogFactory.getLog(FieldMapEdit.class);

    /**
     * Resource project passed to every ResManager.loadKDString call in this plugin, so all prompts
     * and labels are looked up under the same project.
     */
    public static final String PROJECT_RESOURCE = "swc-hsbs-formplugin";

    // region base infomation constants
    /**
     * 工具栏
     */
    private static final String BAR_TOOL = "advcontoolbarap";

    /**
     * 单据头新增按钮
     */
    private static final String BAR_ADD_OBJECT = "bar_addobject";

    /**
     * 添加行
     */
    private static final String BAR_ADD_ENTITY = "bar_addentry";

    /**
     * 删除 行
     */
    private static final String BAR_DELETE_ENTITY = "bar_deleteentry";

    /**
     * 修改
     */
    private static final String BAR_MODIFY = "bar_modify";

    /**
     * 映射明细
     */
    private static final String FORM_FIELD_MAP = "fieldmapdetail";

    // 字段映射明细
    /**
     * 单据模型字段
     */
    private static final String FIELD_KEY_SOURCEFIELD = "targetobjectfield";

    /**
     * 订阅字段
     */
    private static final String FIELD_KEY_TARGETFIELD = "subscibeapifield";

    /**
     * 订阅实体
     */
    private static final String FIELD_KEY_OBJECTID = "subscibeobject";

    // endregion

    // region base infomation constants
    /**
     * 目标实体
     */
    private static final String FORM_FIELD_TARGET_OBJECT = "entityobject";

    /**
     * API实体
     */
    private static final String FORM_FIELD_METADATA = "subapiobjgroup";

    /**
     * 订阅消息API结构
     */
    private static final String FIELD_METADATA = "subscribeapi";

    // endregion

    // region constants about call back logic
    /**
     * call back ID
     */
    private static final String CALL_BACK = "callback";

    /**
     * 切换订阅消息API结构
     */
    private static final String METADATA_BACK = "metadata";

    /**
     * 切换API组
     */
    private static final String METADATA_GRP_BACK = "data_group";

    /**
     * 目标实体
     */
    private static final String TARGET_OBJECT_BACK = "target_object_back";

    // endregion

    // region control keys
    /**
     * 关联树
     */
    private static final String CONTROL_KEY_PAIRTREE = "pairtree";

    /**
     * 关联按钮
     */
    private static final String CONTROL_KEY_BTN_MAP = "btn_map";

    /**
     * 取消关联按钮
     */
    private static final String CONTROL_KEY_BTN_UNMAP = "btn_unmap";

    /**
     * 根节点key
     */
    private static final String TREE_ID_ROOT = "root";

    /**
     * 目标模型搜索框
     */
    private static final String CONTROL_KEY_SEARCH_SOURCE = "search_source";

    /**
     * 订阅字段搜索框
     */
    private static final String CONTROL_KEY_SEARCH_TARGET = "search_target";

    /**
     * 映射关系搜索框
     */
    private static final String CONTROL_KEY_TARGET_MAPPED = "mapped_target";

    /**
     * 目标模型字段集合
     */
    private static final String CONTROL_KEY_FLEX_SOURCEFIELDS = "flex_sourcefields";

    /**
     * 订阅数据结构集合
     */
    private static final String CONTROL_KEY_FLEX_TARGETFIELDS = "flex_targetfields";

    /**
     * 映射关系集合
     */
    private static final String CONTROL_KEY_FLEX_MAPPEDFIELDS = "flex_mappedfields";

    // endregion

    // region 锚点名称
    /**
     * 目标模型字段title
     */
    private static final String CONTROL_KEY_LBL_SOURCEHEAD = "lbl_soucehead";

    /**
     * 订阅数据结构title
     */
    private static final String CONTROL_KEY_LBL_TARGETHEAD = "lbl_targethead";

    /**
     * 状态为“选中”
     */
    private static final String STATUS_SELECTED = "selected";

    /**
     * 状态为“未选中”
     */
    private static final String STATUS_UNSELECTED = "unselected";

    /**
     * 当前未映射的选中的原数据模型字段
     */
    private static final String CACHE_KEY_CURRENT_FIELD_UNMAPPED_SOURCE = "current_field_unmapped_source";

    /**
     * 当前未映射的选中的API数据结构字段
     */
    private static final String CACHE_KEY_CURRENT_FIELD_UNMAPPED_TARGET = "current_field_unmapped_target";

    /**
     * 当前被选中的字段
     */
    private static final String CACHE_KEY_SELECTED_MAPPED_FIELDS = "selected_mapped_fields";

    /**
     * 单据编码
     */
    private static final String MAP_KEY_ENTITY_NUMBER = "entity_number";

    /**
     * 单据名字
     */
    private static final String MAP_KEY_TABLE_NAME = "table_name";

    /**
     * 字段编码
     */
    private static final String MAP_KEY_FIELD_NUMBER = "field_number";

    /**
     * 字段名字
     */
    private static final String MAP_KEY_FIELD_NAME = "field_name";

    /**
     * 字段类型
     */
    private static final String MAP_KEY_FIELD_TYPE = "field_type";

    /**
     * 实体位置
     */
    private static final String MAP_KEY_POSITION = "position";

    /**
     * 是否已经映射完了
     */
    private static final String MAP_KEY_ISMAPPED = "ismapped";

    /**
     * MAP 源字段属性
     */
    private static final String MAP_KEY_SOURCE_PROP = "source_prop";

    /**
     * MAP 实体
     */
    private static final String MAP_KEY_SOURCE_ENTITY = "source_entity";

    /**
     * MAP 目标字段属性
     */
    private static final String MAP_KEY_TARGET_PROP = "target_prop";

    /**
     * MAP 实体的引用
     */
    private static final String MAP_KEY_TARGET_ENTITY = "target_entity";

    /**
     * API 实体 - > 缓存
     */
    private static final String MAP_KEY_API_DATA = "api_data";

    /**
     * API 实体 - > 缓存 old value
     */
    private static final String MAP_KEY_OLD_VALUE = "old_value";

    /**
     * 组合字段旧值
     */
    private static final String MAP_KEY_OLD_GRP_VALUE = "old_group_value";

    /**
     * 目标实体旧值
     */
    private static final String MAP_KEY_TARGET_OBJECT_VALUE = "old_target_object_value";

    /**
     * 当前选择树结点
     */
    private static final String MAP_KEY_CURRENT_TREENODE = "current_node";

    /**
     * 发薪活动
     */
    private static final String PAY_ROLL_ACT = "payrollact";

    // endregion

    private static final String UNMAP = "unmap";

    /**
     * Confirm callback id for deleting rows that already have mapping detail. The handler re-reads
     * the grid selection when the dialog closes instead of using the rows checked before.
     */
    private static final String DELETE_ROW = "delete_row";

    // 人员信息、人员岗位信息、人员信息实体、人员岗位信息实体中无需映射、不予显示的固定字段
    private static Set<String> hsas_person;

    /**
     * Hide list for the personal info entity. Like the other three sets, it is registered in
     * filterMap under the entity number.
     */
    private static Set<String> hsas_personalinfo;

    /**
     * Hide list for the position info entity. Besides the common audit and version fields, it
     * hides several date properties and the person reference.
     */
    private static Set<String> hsas_empposinfo;

    /**
     * Hide list for the position info entry entity. It matches the personal info list plus
     * "person".
     */
    private static Set<String> hsas_empposinfoent;

    /**
     * Maps an entity number to the property names left out of the unmapped entity-field panel.
     * drawUnmappedObjectFieldContainer only lists properties when the entity has an entry here, so
     * an entity missing from this map shows an empty panel.
     */
    private static Map<String, Set<String>> filterMap;

    /**
     * Page cache keys that survive removeCacheValue. Every other key, including the cached API
     * description, tree root and per-node field info, is dropped when an API structure change is
     * confirmed.
     */
    private static Set<String> importantInfo = new HashSet<>(8);

    /**
     * Entity numbers offered by the add-object picker. They are the same four numbers used as
     * filterMap keys, so each entity that can be picked has a hide list.
     */
    private static List<String> f7Filter;

    /**
     * Created lazily by getSWCPageCache, but several methods assign it directly, and the payroll
     * activity code replaces it with a new instance built from the view.
     */
    private SWCPageCache swcPageCache;

    static {
        importantInfo.add("FormShowParameter");
        importantInfo.add("controlstates");
        importantInfo.add("CodeRule_Specific_PageCacheKey_CodeRuleCount");
        importantInfo.add("formconfig");
        // Each hide list starts with the same status, audit, version and index properties. The
        // person list also hides its references to the other three entities.
        hsas_person = new HashSet<>();
        hsas_person.add("status");
        hsas_person.add("creator");
        hsas_person.add("modifier");
        hsas_person.add("enable");
        hsas_person.add("createtime");
        hsas_person.add("modifytime");
        hsas_person.add("masterid");
        hsas_person.add("disabler");
        hsas_person.add("disabledate");
        hsas_person.add("index");
        hsas_person.add("issyspreset");
        hsas_person.add("vid");
        hsas_person.add("ismodify");
        hsas_person.add("modifynotes");
        hsas_person.add("mvid");
        hsas_person.add("personalinfo");
        hsas_person.add("empposinfoent");
        hsas_person.add("empposinfo");
        hsas_person.add("datasource");

        // The position info list also hides bredt/brledt, the entry, quit, regular and last-work
        // dates, and the person reference.
        hsas_empposinfo = new HashSet<>();
        hsas_empposinfo.add("status");
        hsas_empposinfo.add("creator");
        hsas_empposinfo.add("modifier");
        hsas_empposinfo.add("enable");
        hsas_empposinfo.add("createtime");
        hsas_empposinfo.add("modifytime");
        hsas_empposinfo.add("masterid");
        hsas_empposinfo.add("disabler");
        hsas_empposinfo.add("disabledate");
        hsas_empposinfo.add("index");
        hsas_empposinfo.add("issyspreset");
        hsas_empposinfo.add("vid");
        hsas_empposinfo.add("bredt");
        hsas_empposinfo.add("brledt");
        hsas_empposinfo.add("ismodify");
        hsas_empposinfo.add("modifynotes");
        hsas_empposinfo.add("mvid");
        hsas_empposinfo.add("entrydate");
        hsas_empposinfo.add("quitdate");
        hsas_empposinfo.add("regulardate");
        hsas_empposinfo.add("lastworkdate");
        hsas_empposinfo.add("lastworkday");
        hsas_empposinfo.add("person");

        hsas_personalinfo = new HashSet<>();
        hsas_personalinfo.add("status");
        hsas_personalinfo.add("creator");
        hsas_personalinfo.add("modifier");
        hsas_personalinfo.add("enable");
        hsas_personalinfo.add("createtime");
        hsas_personalinfo.add("modifytime");
        hsas_personalinfo.add("masterid");
        hsas_personalinfo.add("disabler");
        hsas_personalinfo.add("disabledate");
        hsas_personalinfo.add("index");
        hsas_personalinfo.add("issyspreset");
        hsas_personalinfo.add("vid");
        hsas_personalinfo.add("bredt");
        hsas_personalinfo.add("brledt");
        hsas_personalinfo.add("ismodify");
        hsas_personalinfo.add("modifynotes");
        hsas_personalinfo.add("mvid");

        hsas_empposinfoent = new HashSet<>();
        hsas_empposinfoent.add("status");
        hsas_empposinfoent.add("creator");
        hsas_empposinfoent.add("modifier");
        hsas_empposinfoent.add("enable");
        hsas_empposinfoent.add("createtime");
        hsas_empposinfoent.add("modifytime");
        hsas_empposinfoent.add("masterid");
        hsas_empposinfoent.add("disabler");
        hsas_empposinfoent.add("disabledate");
        hsas_empposinfoent.add("index");
        hsas_empposinfoent.add("issyspreset");
        hsas_empposinfoent.add("vid");
        hsas_empposinfoent.add("bredt");
        hsas_empposinfoent.add("brledt");
        hsas_empposinfoent.add("ismodify");
        hsas_empposinfoent.add("modifynotes");
        hsas_empposinfoent.add("mvid");
        hsas_empposinfoent.add("person");

        // Keys are entity numbers as stored in "entityobject.number", which
        // drawUnmappedObjectFieldContainer receives as the first part of a node id.
        filterMap = new HashMap<>();
        filterMap.put("hsas_person", hsas_person);
        filterMap.put("hsas_personalinfo", hsas_personalinfo);
        filterMap.put("hsas_empposinfo", hsas_empposinfo);
        filterMap.put("hsas_empposinfoent", hsas_empposinfoent);

        // Built last so the picker filter lists exactly the four entities set up above.
        f7Filter = Lists.newArrayList("hsas_person", "hsas_personalinfo", "hsas_empposinfo", "hsas_empposinfoent");
    }

    /**
     * Wires the fixed controls: the pair tree, the entry grid's cell clicks, the map and unmap
     * buttons, the three search boxes and the target-object F7. Toolbar items are routed to
     * itemClick.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        TreeView treeView = this.getView().getControl(CONTROL_KEY_PAIRTREE);
        treeView.addTreeNodeClickListener(this);

        EntryGrid entryGrid = this.getView().getControl("entryentity");
        entryGrid.addCellClickListener(this);

        Button btnMap = getView().getControl(CONTROL_KEY_BTN_MAP);
        btnMap.addClickListener(this);

        Button btnUnmap = getView().getControl(CONTROL_KEY_BTN_UNMAP);
        btnUnmap.addClickListener(this);

        Search searchSource = getView().getControl(CONTROL_KEY_SEARCH_SOURCE);
        searchSource.addEnterListener(this);

        Search searchTarget = getView().getControl(CONTROL_KEY_SEARCH_TARGET);
        searchTarget.addEnterListener(this);

        Search targetMapped = getView().getControl(CONTROL_KEY_TARGET_MAPPED);
        targetMapped.addEnterListener(this);

        BasedataEdit basedataEdit = this.getView().getControl(FORM_FIELD_TARGET_OBJECT);
        basedataEdit.addBeforeF7SelectListener(this);

        // itemClick handles three of these keys itself. BAR_MODIFY only reaches super.itemClick.
        addItemClickListeners(BAR_TOOL, BAR_ADD_OBJECT, BAR_ADD_ENTITY, BAR_DELETE_ENTITY, BAR_MODIFY);

    }

    /**
     * Clears the data-changed flag before binding. It then seeds the cache with an empty
     * selected-mapped-fields list so later reads start from a known value.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        this.getModel().setDataChanged(false);
        initSWCPageCache();
    }

    /**
     * Cache-or-fetch: when a parsed description is already cached it is returned whatever apiId is
     * passed, so code that switches structures must remove MAP_KEY_API_DATA first. On a remote
     * failure it logs and returns null without caching anything, so the next call tries again.
     */
    private ApiDataList getApiData(Long apiId) {
        if (null == getSWCPageCache().get(MAP_KEY_API_DATA, ApiDataList.class)) {
            String xmlData;
            try {
                LOGGER.info("远程调用 HR 获取 API 描述, Id: " + apiId);
                xmlData = (String) SWCMServiceUtils.invokeHRMPService("hbss", "IHBSSService",
                        "getXMLDescById", new Object[] {apiId});
            } catch (Exception e) {
                LOGGER.error("远程调用 HR 获取 API 描述失败");
                LOGGER.error(e.getMessage());
                return null;
            }
            // The XML is parsed once and the result is stored under MAP_KEY_API_DATA. The return
            // below reads it back from the cache.
            parseApiData(xmlData);
        }
        return getSWCPageCache().get(MAP_KEY_API_DATA, ApiDataList.class);
    }

    /**
     * Stores whatever XmlUtils.parse returns, without checking it, under the single API-data cache
     * key.
     */
    private void parseApiData(String xmlData) {
        getSWCPageCache().put(MAP_KEY_API_DATA, XmlUtils.parse(xmlData));
    }

    /**
     * Returns the first ApiData whose entity equals entityId. It returns null when no structure is
     * selected, the fetch fails or the list is empty.
     */
    private ApiData getApiDataByEntityId(String entityId) {
        List<ApiData> apiDataList = Optional.ofNullable(getApiDataListFromPageCache()).map(ApiDataList::getDataList)
                .orElseGet(Collections::emptyList);
        if (CollectionUtils.isEmpty(apiDataList)) {
            return null;
        }
        return apiDataList.stream().filter(p -> StringUtils.equals(p.getEntity(), entityId)).findFirst().orElse(null);
    }

    /**
     * Reads the cached description and loads it on a miss using the header structure's deploy id.
     * Returns null when no structure is selected.
     */
    private ApiDataList getApiDataListFromPageCache() {
        swcPageCache = getSWCPageCache();
        ApiDataList apiDataList = swcPageCache.get(MAP_KEY_API_DATA, ApiDataList.class);
        if (null == apiDataList) {
            Long apiId = getApiId();
            if (apiId == null) {
                return null;
            }
            apiDataList = getApiData(apiId);
        }
        return apiDataList;
    }

    /**
     * Resolves the deploy id from the "apideploy.id" property of the selected structure. Yields
     * null when the structure field is empty.
     */
    private Long getApiId() {
        return Optional.ofNullable(((DynamicObject) this.getModel().getValue(FIELD_METADATA))).map(
            v -> v.getString("apideploy.id")).map(Long::valueOf).orElse(null);
    }

    /**
     * Expands a multi-select value into the matching ApiData entries, kept in description order.
     * For example ",a,b," splits to "", "a", "b", blanks are dropped, and ApiData whose entity is
     * a or b are returned. A blank string or a missing description gives an empty list.
     */
    private List<ApiData> getApiDataListByEntityString(String entityString) {
        if (StringUtils.isBlank(entityString)) {
            return Collections.emptyList();
        }
        List<ApiData> apiDataList = Optional.ofNullable(getApiDataListFromPageCache()).map(ApiDataList::getDataList)
                .orElseGet(Collections::emptyList);
        if (CollectionUtils.isEmpty(apiDataList)) {
            return apiDataList;
        }
        List<String> strs = Arrays.stream(entityString.split(",")).filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
        return apiDataList.stream().filter(p -> strs.contains(p.getEntity())).collect(Collectors.toList());
    }

    /**
     * Matches the entity's relation-entity name joined directly to its query field, with no
     * separator. Callers therefore pass the two parts already concatenated, for example the detail
     * row's object id plus its field number.
     */
    private ApiDataEntity getApiDataEntityByQueryField(ApiData apiData, String field) {
        return apiData.getDataEntityList().stream()
                .filter(entity -> StringUtils.equals(field, entity.getQueryFieldRelEntity() + entity.getQueryField()))
                .findFirst().orElse(null);
    }

    /**
     * Starts each bind with an empty selection list. changeMappedFieldSelectStatus and
     * showUnmapConfirm read this list.
     */
    private void initSWCPageCache() {
        swcPageCache = getSWCPageCache();
        List<String> selectedFields = Lists.newArrayList();
        swcPageCache.put(CACHE_KEY_SELECTED_MAPPED_FIELDS, selectedFields);
    }

    // region parent event
    @Override
    public void initialize() {
        // The root node stays hidden, so users see only the per-row nodes. The root still carries
        // the total mapped count in its text.
        TreeView tree = this.getView().getControl(CONTROL_KEY_PAIRTREE);
        tree.setRootVisible(false);
    }

    /**
     * Order matters: initPairTreeView must cache the root before updateTreeView reads it from the
     * cache, and the combo items are refreshed in between so rows show their API entity choices.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        initPairTreeView();
        updateMetaDataInfo();
        this.updateTreeView();
    }

    /**
     * Only deletions of pair rows rebuild the tree. Deleting mapping detail rows does not pass
     * through here.
     */
    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        if (StringUtils.equals("entryentity", e.getEntryProp().getName())) {
            updateTreeView();
        }
    }

    /**
     * Routes edits of the watched fields to their confirm flows. The payroll activity branch
     * prompts only when there was a previous value, so the first selection never asks. It caches
     * the old id under PAY_ROLL_ACT for the No answer.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String changedItem = e.getProperty().getName();
        switch (changedItem) {
            case FIELD_METADATA:
                showChangedMetaDataConfirm(e);
                break;
            case FORM_FIELD_TARGET_OBJECT:
                showChangedTargetObjectConfirm(e);
                break;
            case FORM_FIELD_METADATA:
                showChangedMeteDataGroupConfirm(e);
                break;
            case PAY_ROLL_ACT:
                if (null != e.getChangeSet()[0].getOldValue()) {
                    swcPageCache = new SWCPageCache(getView());
                    swcPageCache.put(PAY_ROLL_ACT, ((DynamicObject) e.getChangeSet()[0].getOldValue()).getLong("id"));
                    changePayrollact();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Yes/No confirm with callback id PAY_ROLL_ACT. confirmCallBack clears all rows on Yes and
     * restores the cached activity id otherwise.
     */
    private void changePayrollact(){
        this.getView().showConfirm(ResManager.loadKDString("更改发薪活动，会清空目标实体与API实体设置和字段关联设置，是否继续？", "FileMapManagerEdit_14",
                PROJECT_RESOURCE, new Object[0]), MessageBoxOptions.YesNo, ConfirmTypes.Default,
                new ConfirmCallBackListener(PAY_ROLL_ACT, this));
    }
    /**
     * A confirm is needed only when the row had a previous target object and its mapping detail is
     * non-empty. Otherwise the tree is simply redrawn. The old id is cached as "id|row", for
     * example "100|2" for row 2, so a cancel can put it back on that row.
     */
    private void showChangedTargetObjectConfirm(PropertyChangedArgs e) {
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        DynamicObject oldObject = (DynamicObject)e.getChangeSet()[0].getOldValue();
        String id = Optional.ofNullable(oldObject).map(obj -> oldObject.getString("ID")).orElse(null);

        if (StringUtils.isBlank(id)) {
            updateTreeView();
            return;
        }

        DynamicObjectCollection objects =
                this.getModel().getEntryEntity("entryentity").get(rowIndex).getDynamicObjectCollection(FORM_FIELD_MAP);

        if (CollectionUtils.isEmpty(objects)) {
            updateTreeView();
            return;
        }

        swcPageCache = getSWCPageCache();

        // 保存旧值，在用户点击取消时使用，回滚数据
        swcPageCache.put(MAP_KEY_TARGET_OBJECT_VALUE, makeCacheOldValue(id, rowIndex));
        popConfirm(ResManager.loadKDString("若修改目标实体对象，字段关联设置中已关联的字段会被清空，是否继续？",
            "FileMapManagerEdit_10", PROJECT_RESOURCE, new Object[0]), TARGET_OBJECT_BACK);

    }

    /**
     * Old and new values are comma-joined API entity strings. If the new value contains the old
     * one as a substring, for example old "a" and new "a,b", the change is treated as an addition
     * and no confirm is shown. The same happens when there was no old value or the row has no
     * mapping detail.
     */
    private void showChangedMeteDataGroupConfirm(PropertyChangedArgs e) {
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        String oldValue = (String)e.getChangeSet()[0].getOldValue();
        String newValue = (String)e.getChangeSet()[0].getNewValue();

        if (oldValue == null || StringUtils.contains(newValue, oldValue)) {
            updateTreeView();
            return;
        }

        DynamicObjectCollection objects =
                this.getModel().getEntryEntity("entryentity").get(rowIndex).getDynamicObjectCollection(FORM_FIELD_MAP);

        if (CollectionUtils.isEmpty(objects)) {
            updateTreeView();
            return;
        }

        // The model already holds the new value at this point. The cached "old|row" string is what
        // the cancel path writes back.
        oldValue = makeCacheOldValue(oldValue, rowIndex);
        swcPageCache = getSWCPageCache();
        swcPageCache.put(MAP_KEY_OLD_GRP_VALUE, oldValue);
        popConfirm(ResManager.loadKDString("若修改API实体对象，字段关联设置中已关联的字段会被清空，是否继续？",
            "FileMapManagerEdit_9", PROJECT_RESOURCE, new Object[0]), METADATA_GRP_BACK);

    }

    /**
     * Builds "value|row", for example "a,b|3". Readers split on "|" and take parts 0 and 1, so the
     * value itself must not contain "|".
     */
    private String makeCacheOldValue(String oldValue, int rowIndex) {
        return oldValue + "|" + rowIndex;
    }

    /**
     * The old structure id is cached before any confirm, so a cancel can restore it. A confirm is
     * shown only when some row already has API entities; otherwise the cached API description is
     * dropped and the API entity combo items are refreshed.
     */
    private void showChangedMetaDataConfirm(PropertyChangedArgs e) {
        DynamicObject oldDynamicObject = (DynamicObject)e.getChangeSet()[0].getOldValue();
        cacheValue(MAP_KEY_OLD_VALUE, oldDynamicObject);
        boolean hasEntry = false;
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        // Stops at the first row with API entities so only one dialog opens. A form with no such
        // rows skips the prompt entirely.
        for (DynamicObject dynamicObject : entryEntity) {
            if (StringUtils.isNotBlank(dynamicObject.getString(FORM_FIELD_METADATA))) {
                popConfirm(ResManager.loadKDString("更改订阅消息API结构，会清空目标实体与API实体设置和字段关联设置，是否继续？",
                    "FileMapManagerEdit_6", PROJECT_RESOURCE, new Object[0]), METADATA_BACK);
                hasEntry = true;
                break;
            }
        }
        if (!hasEntry) {
            // With no dependent rows, the old description is dropped so the next getApiData call
            // fetches the new structure. updateMetaDataInfo then rebuilds the combo items.
            getSWCPageCache().remove(MAP_KEY_API_DATA);
            updateMetaDataInfo();
        }
    }

    /**
     * Caches only the id string, or null, with no row suffix. rollbackDataByCacheIdAndPosition
     * uses part 0 of the split, which is then the whole value.
     */
    private void cacheValue(String cacheKey, DynamicObject oldDynamicObject) {
        String oldValue = Optional.ofNullable(oldDynamicObject).map(o -> o.getString("id")).orElse(null);
        swcPageCache = getSWCPageCache();
        swcPageCache.put(cacheKey, oldValue);
    }

    /**
     * Opens an OK/Cancel confirm. The callback id routes the answer in confirmCallBack.
     */
    private void popConfirm(String description, String callback) {
        this.getView().showConfirm(description, MessageBoxOptions.OKCancel,
            new ConfirmCallBackListener(callback, this));
    }

    // endregion

    /**
     * MetaData change event
     */
    private void resetIfChangedMetaData() {
        // removeCacheValue also drops the cached root node. initPairTreeView must therefore save a
        // new root before updateTreeView, which reads it from the cache. Because the API
        // description was removed too, getApiData fetches it again here.
        resetForm();
        Long apiId = getApiId();
        if (apiId != null) {
            getApiData(apiId);
        } else {
            MulComboEdit fieldEditor = this.getView().getControl(FORM_FIELD_METADATA);
            fieldEditor.setComboItems(Collections.emptyList());
        }
        initPairTreeView();
        updateTreeView();
    }

    /**
     * Clears cached state, every pair row and the mapping detail of the current row.
     */
    private void resetForm() {
        removeCacheValue();
        this.getModel().deleteEntryData("entryentity");
        this.getModel().deleteEntryData(FORM_FIELD_MAP);
    }

    /**
     * Keeps only the importantInfo keys in the map returned by getAll. A null map leaves nothing
     * to do.
     */
    private void removeCacheValue() {
        swcPageCache = getSWCPageCache();
        Map<String, String> cacheAll = swcPageCache.getAll();
        if (cacheAll == null) {
            return;
        }
        cacheAll.entrySet().removeIf(entry -> !importantInfo.contains(entry.getKey()));
    }

    /**
     * Only the target-object field is customised. Other F7 fields open with default parameters.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String control = beforeF7SelectEvent.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        switch (control) {
            case FORM_FIELD_TARGET_OBJECT:
                showF7TargetObjectList(showParameter);
                break;
            default:
                break;
        }
    }

    /**
     * Hides the approved and used filters and excludes numbers already used by rows. It also
     * refreshes the API entity combo items.
     */
    private void showF7TargetObjectList(ListShowParameter showParameter) {
        showParameter.setShowApproved(false);
        showParameter.setShowUsed(false);
        setFilteredTargetObjectToParameter(showParameter);
        updateMetaDataInfo();
    }

    /**
     * region HEADER button click event
     * 
     * @param evt
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // Adding an object requires a payroll activity. Adding a row refreshes the combo items so
        // the new row has choices. Deleting goes through the mapping-detail check.
        switch (key) {
            case BAR_ADD_OBJECT:
                addObjectValidatePayrollact();
                break;
            case BAR_ADD_ENTITY:
                updateMetaDataInfo();
                break;
            case BAR_DELETE_ENTITY:
                deleteAndConfirm();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the entity picker only after a payroll activity is chosen. Otherwise it shows a tip
     * and does nothing else.
     */
    private void addObjectValidatePayrollact() {
        if (null == this.getModel().getValue(PAY_ROLL_ACT)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择“发薪活动”", "FileMapManagerEdit_13", PROJECT_RESOURCE, new Object[0]));
        } else {
            showTargetObjectList();
        }
    }

    /**
     * With nothing selected it shows a tip. If any selected row has mapping detail, one confirm is
     * shown and the loop stops; the actual delete happens in confirmCallBack. Otherwise the rows
     * are deleted at once.
     */
    private void deleteAndConfirm() {
        int[] selectRows = this.getSelectRowIndex();
        if (selectRows.length < 1) {
            String errMsg = ResManager.loadKDString("请选择要执行的数据！", "FileMapManagerEdit_11", PROJECT_RESOURCE,
                new Object[0]);
            this.getView().showTipNotification(errMsg);
            return;
        }
        boolean hasMappedField = false;
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        for (int selectRow : selectRows) {
            DynamicObjectCollection objects =
                    entryEntity.get(selectRow).getDynamicObjectCollection(FORM_FIELD_MAP);
            if (!CollectionUtils.isEmpty(objects)) {
                this.getView()
                        .showConfirm(
                            ResManager.loadKDString("若删除行，则对应的字段关联设置会被清空，是否继续？", "FileMapManagerEdit_8",
                                PROJECT_RESOURCE, new Object[0]),
                            MessageBoxOptions.OKCancel, new ConfirmCallBackListener(DELETE_ROW, this));
                hasMappedField = true;
                break;
            }
        }
        if (!hasMappedField) {
            this.getModel().deleteEntryRows("entryentity", selectRows);
        }
    }

    /**
     * region 新增目标模型
     */

    private int[] getSelectRowIndex() {
        // Returns the checked row indexes of the pair grid, which may be empty.
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        return entryGrid.getSelectRows();
    }

    /**
     * Opens a modal multi-select tree list over entity objects, 880 by 600 px. Two filters apply
     * together: a number "in" filter on the four allowed entities, and the "not in" filter for
     * numbers already used. The close callback id CALL_BACK brings the chosen rows back to
     * closedCallBack.
     */
    private void showTargetObjectList() {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setShowTitle(false);
        showParameter.setLookUp(true);
        showParameter.setMultiSelect(true);
        showParameter.setFormId("bos_treelistf7");
        showParameter.setBillFormId("bos_entityobject");
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setCloseCallBack(new CloseCallBack(this, CALL_BACK));
        showParameter.getListFilterParameter()
                .setQFilters(Lists.newArrayList(new QFilter("number", "in", f7Filter)));
        OpenStyle openStyle = showParameter.getOpenStyle();
        openStyle.setShowType(ShowType.Modal);
        StyleCss cssValue = new StyleCss();
        cssValue.setWidth("880px");
        cssValue.setHeight("600px");
        openStyle.setInlineStyleCss(cssValue);
        setFilteredTargetObjectToParameter(showParameter);
        this.getView().showForm(showParameter);
    }

    /**
     * Sets the list filter to exclude numbers already in the pair rows. With no rows the excluded
     * list is empty.
     */
    private void setFilteredTargetObjectToParameter(ListShowParameter showParameter) {
        QFilter filter = new QFilter("number", "not in", getSelectedId());
        showParameter.getListFilterParameter().setFilter(filter);
    }

    /**
     * Collects each row's non-blank target object number. Rows without a target object are
     * skipped, and a null entry collection gives an empty list.
     */
    private List<String> getSelectedId() {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        if (entryEntity == null) {
            return Collections.emptyList();
        }
        List<String> result = Lists.newArrayList();
        for (DynamicObject entity : entryEntity) {
            String number = entity.getString("entityobject.number");
            if (StringUtils.isNotBlank(number)) {
                result.add(number);
            }
        }
        return result;
    }

    /**
     * endregion 新增目标模型
     * 
     * @param closedCallBackEvent
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // A null return means the picker was closed without choosing, so nothing changes.
        Object returnData = closedCallBackEvent.getReturnData();
        if (null == returnData) {
            return;
        }
        switch (closedCallBackEvent.getActionId()) {
            case CALL_BACK:
                // The picker returns selected rows whose primary keys become the target object
                // values of new rows.
                List<String> selectedTargetObjects =
                        getSelectedTargetObjects((ListSelectedRowCollection)returnData);
                insertEntryEntity(selectedTargetObjects);
                updateTreeView();
                break;
            default:
                break;
        }
    }

    /**
     * Appends after the existing rows. With 2 rows and 3 picks, rows are inserted at indexes 2, 3
     * and 4. Values are set inside beginInit/endInit, and the grid is refreshed explicitly
     * afterwards.
     */
    private void insertEntryEntity(List<String> selectedTargetObjects) {
        IDataModel dataModel = this.getModel();
        int entryEntityIndex = dataModel.getEntryRowCount("entryentity");
        boolean hasMetaDataInfo = StringUtils.isNotBlank(dataModel.getValue(FIELD_METADATA));
        dataModel.beginInit();
        for (String selectedTargetObject : selectedTargetObjects) {
            createRowData(selectedTargetObject, hasMetaDataInfo, entryEntityIndex++);
        }
        dataModel.endInit();
        this.getView().updateView("entryentity");
    }

    /**
     * Loads combo items before setting the target object when a structure is chosen, so the new
     * row can pick API entities.
     */
    private void createRowData(String selectedTargetObject, boolean hasMetaDataInfo, int index) {
        this.getModel().insertEntryRow("entryentity", index);
        if (hasMetaDataInfo) {
            setMapKeyComboProp();
        }
        this.getModel().setValue(FORM_FIELD_TARGET_OBJECT, selectedTargetObject, index);
    }

    /**
     * Refreshes the API entity combo items only when the header structure is set.
     */
    private void updateMetaDataInfo() {
        IDataModel dataModel = this.getModel();
        if (StringUtils.isNotBlank(dataModel.getValue(FIELD_METADATA))) {
            setMapKeyComboProp();
        }
    }

    /**
     * Turns each selected row's primary key into a string, in selection order.
     */
    private List<String> getSelectedTargetObjects(ListSelectedRowCollection selectedRows) {
        List<String> result = Lists.newArrayList();
        for (ListSelectedRow selectedRow : selectedRows) {
            result.add(String.valueOf(selectedRow.getPrimaryKeyValue()));
        }
        return result;
    }

    /**
     * region 树操作
     */
    private void initPairTreeView() {

        // Builds a root with id "root" and an empty parent id. Any node still selected is
        // unchecked and the panel headings are reset first.
        TreeView pairTree = this.getView().getControl(CONTROL_KEY_PAIRTREE);
        TreeNode root =
                new TreeNode("", TREE_ID_ROOT, ResManager.loadKDString("全部", "FileMapManagerEdit_2", PROJECT_RESOURCE,
                    new Object[0]));

        // 切换API时，刷新TreeView
        String selectedTreeNode = getSelectedTreeNode(pairTree);
        if (StringUtils.isNotBlank(selectedTreeNode)) {
            pairTree.uncheckNode(selectedTreeNode);
            drawBaseMappingContainer();
        }

        // The root is cached before it is added, because updateTreeView reads it from the cache
        // and rebuilds its children.
        saveRootNode(root);
        pairTree.addNode(root);

    }

    /**
     * Resets both panel headings to their base text with no counts. The field panels themselves
     * are left unchanged.
     */
    private void drawBaseMappingContainer() {
        // 目标实体字段标题
        Label targetObjectLabel = this.getView().getControl(CONTROL_KEY_LBL_SOURCEHEAD);
        targetObjectLabel.setText(ResManager.loadKDString("目标实体字段", "FileMapManagerEdit_0", PROJECT_RESOURCE,
            new Object[0]));

        // API字段标题
        Label apiDataLabel = this.getView().getControl(CONTROL_KEY_LBL_TARGETHEAD);
        apiDataLabel.setText(ResManager.loadKDString("API字段", "FileMapManagerEdit_1", PROJECT_RESOURCE,
            new Object[0]));

    }

    /**
     * Stores the root under its own id key. removeCacheValue drops this key along with the others.
     */
    private void saveRootNode(TreeNode root) {
        SWCPageCache pageCache = getSWCPageCache();
        pageCache.put(TREE_ID_ROOT, root);
    }

    /**
     * Creates the cache wrapper on first use and reuses it afterwards.
     */
    private SWCPageCache getSWCPageCache() {
        if (swcPageCache == null) {
            swcPageCache = new SWCPageCache(this.getView());
        }
        return swcPageCache;
    }

    /**
     * Rebuilds the tree from the rows. A row becomes a node only when it has a target object and a
     * non-blank API entity string that matches at least one loaded ApiData. Node text is "name(n)"
     * with n detail rows, and the root shows their sum, so rows with 3 and 2 pairs give a root
     * count of 5.
     */
    private void updateTreeView() {
        SWCPageCache pageCache = getSWCPageCache();
        TreeView pairTree = this.getView().getControl(CONTROL_KEY_PAIRTREE);
        String selectedTreeNodeId = getSelectedTreeNode(pairTree);
        TreeNode root = pageCache.get(TREE_ID_ROOT, TreeNode.class);
        // Children are cleared first so nodes for deleted or changed rows disappear.
        root.setChildren(Lists.newArrayList());

        DynamicObjectCollection entityPairEntry = this.getModel().getEntryEntity("entryentity");

        int mappedFieldAmount = 0;
        boolean isSelectedTreeNodeAlive = false;
        for (DynamicObject entityPair : entityPairEntry) {
            DynamicObject targetObject = entityPair.getDynamicObject(FORM_FIELD_TARGET_OBJECT);
            String metadata =
                    entityPair.getString(FORM_FIELD_METADATA);
            if (null == targetObject || StringUtils.isBlank(metadata)
                    || CollectionUtils.isEmpty(getApiDataListByEntityString(metadata))) {
                continue;
            }
            String targetObjectNumber = targetObject.getString("number");
            String targetObjectName = targetObject.getString("name");
            String nodeId = getNodeId(targetObjectNumber, metadata);
            DynamicObjectCollection details = entityPair.getDynamicObjectCollection(FORM_FIELD_MAP);
            int rowAmount = details.getRowCount();
            mappedFieldAmount += rowAmount;
            TreeNode treeNode = new TreeNode(TREE_ID_ROOT, nodeId, targetObjectName + "(" + rowAmount + ")");
            root.addChild(treeNode);
            if (StringUtils.equals(selectedTreeNodeId, nodeId)) {
                isSelectedTreeNodeAlive = true;
            }
        }
        root.setText(ResManager.loadKDString("全部", "FileMapManagerEdit_2", PROJECT_RESOURCE, new Object[0])
                + "(" + mappedFieldAmount + ")");
        pairTree.updateNode(root);
        pairTree.expand(TREE_ID_ROOT);

        // If the previously selected node still exists, it is clicked again and focused. Otherwise
        // the panels are emptied, the node is unchecked and the headings are reset.
        if (isSelectedTreeNodeAlive) {
            pairTree.treeNodeClick(TREE_ID_ROOT, selectedTreeNodeId);
            TreeNode treeNode = root.getTreeNode(selectedTreeNodeId, 2);
            pairTree.focusNode(treeNode);
        } else {
            cleanFields();
            pairTree.uncheckNode(selectedTreeNodeId);
            drawBaseMappingContainer();
        }

        // The rebuilt root is cached again for the next refresh.
        saveRootNode(root);
    }

    /**
     * Builds "targetNumber|apiEntities", for example "hsas_person|a,b". drawAllFieldContainers and
     * search split it back on "|".
     */
    private String getNodeId(String sourceEntityId, String targetEntityId) {
        return sourceEntityId + "|" + targetEntityId;
    }

    /**
     * Returns "" when nothing is selected. When the root is selected it returns the last non-root
     * node remembered by treeNodeClick, so root clicks keep the previous node's context; that
     * value may be null.
     */
    private String getSelectedTreeNode(TreeView pairTree) {
        List<String> selectedNodeIds = pairTree.getTreeState().getSelectedNodeId();
        if (CollectionUtils.isEmpty(selectedNodeIds)) {
            return "";
        }
        String currentNodeId = selectedNodeIds.get(0);
        if (StringUtils.equals(currentNodeId, TREE_ID_ROOT)) {
            return getSWCPageCache().get(MAP_KEY_CURRENT_TREENODE, String.class);
        }
        return selectedNodeIds.get(0);
    }

    /**
     * Clicking the root changes nothing. Clicking a node clears the search boxes, draws its three
     * panels and then remembers it as the current node for later root selections.
     */
    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        TreeView treeView = (TreeView)evt.getSource();
        if (StringUtils.equals(treeView.getKey(), CONTROL_KEY_PAIRTREE)) {
            String nodeId = (String)evt.getNodeId();
            if (StringUtils.equals(nodeId, TREE_ID_ROOT)) {
                getSelectedTreeNode(this.getView().getControl(CONTROL_KEY_PAIRTREE));
                return;
            }
            clearSearchText();
            drawAllFieldContainers(nodeId);
            swcPageCache = getSWCPageCache();
            swcPageCache.put(MAP_KEY_CURRENT_TREENODE, nodeId);
        }
    }

    /**
     * endregion 树操作
     */

    /**
     * region 档案相关按钮事件
     *
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Clicks also come from runtime field cards. Keys containing "flex_fieldum" are unmapped
        // cards and keys containing "flex_fieldmm" are mapped pair cards; both checks run before
        // the button switch.
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        // 选中未映射的字段
        if (isUnmappedFieldFlex(key)) {
            changeUnmappedFieldSelectStatus(key);
        }
        // 选中已映射的字段
        if (isMappedMainFieldFlex(key)) {
            changeMappedFieldSelectStatus(key);
        }
        switch (key) {
            case CONTROL_KEY_BTN_MAP:
                mapSelectedFields();
                break;
            case CONTROL_KEY_BTN_UNMAP:
                showUnmapConfirm();
                break;
            default:
                break;
        }
    }

    /**
     * Identifies unmapped field cards by a fixed key fragment. isClickableFieldFlex uses the same
     * fragment.
     */
    private boolean isUnmappedFieldFlex(String key) {
        return key.contains("flex_fieldum");
    }

    private boolean isMappedMainFieldFlex(String key) {
        return key.contains("flex_fieldmm");
    }

    /**
     * Toggles the card in the multi-selection list. One click adds it and paints it selected, and
     * a second click removes it and paints it unselected. Both the list and the node's info map
     * are written back.
     */
    private void changeMappedFieldSelectStatus(String key) {
        SWCPageCache pageCache = getSWCPageCache();
        Map<String, Object> treeNodeInfo = getSelectedNodeInfo(pageCache);
        Map<String, String> mappedFieldsInfo = (Map<String, String>)treeNodeInfo.get(key);
        List<String> selectedFields = getSelectedMappedFields(pageCache);

        // 更改已选择状态

        boolean isSelected = selectedFields.contains(key);
        if (isSelected) {
            selectedFields.remove(key);
        } else {
            selectedFields.add(key);
        }
        isSelected = !isSelected;

        // 更新UI
        changeMappedFieldBorderLineColor(key, isSelected, mappedFieldsInfo);
        pageCache.put(CACHE_KEY_SELECTED_MAPPED_FIELDS, selectedFields);
        pageCache.put(getSelectedTreeNodeId(), treeNodeInfo);
    }

    /**
     * Redraws a pair card from its cached info: the source property comes from entity metadata and
     * the API field is looked up by target entity plus field. If the target entity is not in the
     * loaded description, nothing is repainted. The control metadata is replaced under the same
     * key.
     */
    private void changeMappedFieldBorderLineColor(String fieldFlexKey, boolean isSelected,
            Map<String, String> mappedFieldsInfo) {
        String sourceProp = mappedFieldsInfo.get(MAP_KEY_SOURCE_PROP);
        String sourceEntity = mappedFieldsInfo.get(MAP_KEY_SOURCE_ENTITY);
        String targetProp = mappedFieldsInfo.get(MAP_KEY_TARGET_PROP);
        String targetEntity = mappedFieldsInfo.get(MAP_KEY_TARGET_ENTITY);
        String targetTableName = mappedFieldsInfo.get(MAP_KEY_TABLE_NAME);

        // 模型字段
        MainEntityType sourceEntityType = EntityMetadataCache.getDataEntityType(sourceEntity);
        DataEntityPropertyCollection sourceProps = sourceEntityType.getProperties();
        DynamicProperty sourceProperty = (DynamicProperty)sourceProps.get(sourceProp);
        // API字段
        ApiData apiData = getApiDataByEntityId(targetEntity);
        if (null == apiData) {
            return;
        }
        ApiDataEntity apiDataEntity = getApiDataEntityByQueryField(apiData, targetEntity + targetProp);
        FlexPanelAp mappedFieldAp;
        if (isSelected) {
            mappedFieldAp = FieldMapConfDrawPageUtil.combineSelectedMappedFieldAp(sourceProperty,
                sourceEntityType.getDisplayName().getLocaleValue(), false, apiDataEntity,
                targetTableName, false);
        } else {
            mappedFieldAp = FieldMapConfDrawPageUtil.combineUnselectedMappedFieldAp(sourceProperty,
                sourceEntityType.getDisplayName().getLocaleValue(), false, apiDataEntity,
                targetTableName, false);
        }
        this.getView().updateControlMetadata(fieldFlexKey, mappedFieldAp.createControl());

    }

    /**
     * Keeps a single selection per side in separate cache slots. The previous card on the same
     * side is repainted unselected before the new one is painted selected. Clicking the same card
     * twice leaves it selected.
     */
    private void changeUnmappedFieldSelectStatus(String newKey) {
        SWCPageCache pageCache = getSWCPageCache();

        // 确定旧UI组件，并将其还原
        // 确定当前组件的位置

        Map<String, String> newFieldInfo = getUnmappedFieldInfo(newKey, pageCache);
        String position = newFieldInfo.get(MAP_KEY_POSITION);
        String currentSelectedFileKeyPosition;
        if (StringUtils.equals(position, "source")) {
            currentSelectedFileKeyPosition = CACHE_KEY_CURRENT_FIELD_UNMAPPED_SOURCE;
        } else {
            currentSelectedFileKeyPosition = CACHE_KEY_CURRENT_FIELD_UNMAPPED_TARGET;
        }
        // 获取旧的组件
        String currentSelectedFlexKey = pageCache.get(currentSelectedFileKeyPosition, String.class);
        if (!StringUtils.isEmpty(currentSelectedFlexKey)) {
            changeUnmappedFieldBorderLineColor(currentSelectedFlexKey, STATUS_UNSELECTED);
        }

        // 改变新组件的状态
        changeUnmappedFieldBorderLineColor(newKey, STATUS_SELECTED);

        // 存储必要信息
        pageCache.put(currentSelectedFileKeyPosition, newKey);
    }

    /**
     * Needs node info plus one selected card on each side. The two must have equal type names.
     * Both are then marked mapped in the cached info, a detail row is added, and both selections
     * are cleared.
     */
    private void mapSelectedFields() {
        SWCPageCache cache = getSWCPageCache();
        Map<String, Object> treeNodeInfo = getSelectedNodeInfo(cache);
        String sourceFieldKey = cache.get(CACHE_KEY_CURRENT_FIELD_UNMAPPED_SOURCE, String.class);
        String targetFieldKey = cache.get(CACHE_KEY_CURRENT_FIELD_UNMAPPED_TARGET, String.class);
        if (null == treeNodeInfo || treeNodeInfo.isEmpty() || StringUtils.isEmpty(sourceFieldKey)
                || StringUtils.isEmpty(targetFieldKey)) {
            this.getView()
                    .showErrorNotification(ResManager.loadKDString("请选择需要关联的字段!", "FileMapManagerEdit_3",
                        PROJECT_RESOURCE, new Object[0]));
            return;
        }
        Map<String, String> sourceFieldInfo = (Map<String, String>)treeNodeInfo.get(sourceFieldKey);
        Map<String, String> targetFieldInfo = (Map<String, String>)treeNodeInfo.get(targetFieldKey);

        // Compares type names produced by getFieldTypeName for the entity property type and the
        // API field type. A mismatch only shows an error and changes nothing.
        if (!StringUtils.equals(sourceFieldInfo.get(MAP_KEY_FIELD_TYPE), targetFieldInfo.get(MAP_KEY_FIELD_TYPE))) {
            String errMsg = ResManager.loadKDString("字段类型不同，请重新选择字段！", "FileMapManagerEdit_4", PROJECT_RESOURCE,
                new Object[0]);
            this.getView().showErrorNotification(errMsg);
            return;
        }

        String sourceField = sourceFieldInfo.get(MAP_KEY_FIELD_NUMBER);
        String targetField = targetFieldInfo.get(MAP_KEY_FIELD_NUMBER);
        // The target card's entity number is the API field's relation entity. It is stored in the
        // detail row and later joined with the field number to look the API field up again.
        String targetEntityId = targetFieldInfo.get(MAP_KEY_ENTITY_NUMBER);

        sourceFieldInfo.put(MAP_KEY_ISMAPPED, Boolean.TRUE.toString());
        targetFieldInfo.put(MAP_KEY_ISMAPPED, Boolean.TRUE.toString());

        treeNodeInfo.put(sourceFieldKey, sourceFieldInfo);
        treeNodeInfo.put(targetFieldKey, targetFieldInfo);

        TreeView tree = (TreeView)this.getControl(CONTROL_KEY_PAIRTREE);
        String nodeId = getSelectedTreeNode(tree);

        addMappedFieldsToDetail(sourceField, targetField, targetEntityId);

        // The info map must be stored before the redraw: drawing reads the mapped flags from it,
        // so the two newly mapped cards are left out of the unmapped panels.
        cache.put(getSelectedTreeNodeId(), treeNodeInfo);
        cache.remove(CACHE_KEY_CURRENT_FIELD_UNMAPPED_SOURCE);
        cache.remove(CACHE_KEY_CURRENT_FIELD_UNMAPPED_TARGET);
        drawAllFieldContainers(nodeId);
        updateTreeView();
    }

    /**
     * Adds one detail row to the pair row of the selected node. When no row matches the node id,
     * nothing is added.
     */
    private void addMappedFieldsToDetail(String sourceField, String targetField, String targetEntityId) {
        String nodeId = getSelectedTreeNodeId();
        DynamicObject entity = getDynamicObjByNodeId(nodeId);
        if (null == entity) {
            return;
        }
        DynamicObjectCollection details = entity.getDynamicObjectCollection(FORM_FIELD_MAP);
        DynamicObject object = details.addNew();
        object.set(FIELD_KEY_SOURCEFIELD, sourceField);
        object.set(FIELD_KEY_TARGETFIELD, targetField);
        object.set(FIELD_KEY_OBJECTID, targetEntityId);
    }

    /**
     * For each selected pair card, rebuilds the unmapped card keys for both sides from the pair's
     * cached entity and field names. It sets their mapped flags back to false, drops the pair
     * entry and deletes matching detail rows. The info map is re-read each pass, so earlier
     * passes' writes are kept.
     */
    private void unmapSelectedFields() {
        SWCPageCache pageCache = getSWCPageCache();
        List<String> selectedFields = getSelectedMappedFields(pageCache);
        TreeView tree = (TreeView)this.getControl(CONTROL_KEY_PAIRTREE);
        String nodeId = getSelectedTreeNode(tree);
        for (String fieldFlexKey : selectedFields) {
            Map<String, Object> treeNodeInfo = getSelectedNodeInfo(pageCache);
            Map<String, String> mappedFieldsInfo = (Map<String, String>)treeNodeInfo.get(fieldFlexKey);
            String sourceProp = mappedFieldsInfo.get(MAP_KEY_SOURCE_PROP);
            String targetProp = mappedFieldsInfo.get(MAP_KEY_TARGET_PROP);
            String sourceName = mappedFieldsInfo.get(MAP_KEY_SOURCE_ENTITY);
            String targetName = mappedFieldsInfo.get(MAP_KEY_TARGET_ENTITY);
            String sourceFieldKey =
                    FieldMapConfDrawPageUtil.getUnmappedFlexKey(FieldMapConfDrawPageUtil.getUnmappedCommonKey(
                        "source", sourceName, sourceProp));
            String targetFieldKey =
                    FieldMapConfDrawPageUtil.getUnmappedFlexKey(FieldMapConfDrawPageUtil.getUnmappedCommonKey(
                        "target", targetName, targetProp));
            Map<String, String> sourceFieldInfo = (Map<String, String>)treeNodeInfo.get(sourceFieldKey);
            Map<String, String> targetFieldInfo = (Map<String, String>)treeNodeInfo.get(targetFieldKey);
            sourceFieldInfo.put(MAP_KEY_ISMAPPED, Boolean.FALSE.toString());
            targetFieldInfo.put(MAP_KEY_ISMAPPED, Boolean.FALSE.toString());
            treeNodeInfo.put(sourceFieldKey, sourceFieldInfo);
            treeNodeInfo.put(targetFieldKey, targetFieldInfo);
            treeNodeInfo.remove(fieldFlexKey);
            deleteMappedField(sourceProp, targetProp, nodeId);
            pageCache.put(nodeId, treeNodeInfo);
        }
        // The selection is emptied and saved before the redraw so no stale pair keys remain.
        selectedFields.clear();
        pageCache.put(CACHE_KEY_SELECTED_MAPPED_FIELDS, selectedFields);
        drawAllFieldContainers(nodeId);
    }

    /**
     * Returns a new empty list when the cache has none. It is persisted only if the caller stores
     * it back.
     */
    private List<String> getSelectedMappedFields(SWCPageCache pageCache) {
        List<String> selectedFields = (List<String>)pageCache.get(CACHE_KEY_SELECTED_MAPPED_FIELDS, List.class);
        if (null == selectedFields) {
            selectedFields = new ArrayList<>();
        }
        return selectedFields;
    }

    /**
     * Empties all three search boxes so a newly drawn node starts without filters.
     */
    private void clearSearchText() {
        Search searchSource = this.getView().getControl(CONTROL_KEY_SEARCH_SOURCE);
        searchSource.setSearchKey("");

        Search searchTarget = this.getView().getControl(CONTROL_KEY_SEARCH_TARGET);
        searchTarget.setSearchKey("");

        Search targetMapped = this.getView().getControl(CONTROL_KEY_TARGET_MAPPED);
        targetMapped.setSearchKey("");

    }

    /**
     * Drops both side selections and the pair selection first so selections from another node are
     * not reused. A node id without "|" draws nothing. Otherwise part 0 is the entity number and
     * part 1 the API entity string, for example "hsas_person|a,b".
     */
    private void drawAllFieldContainers(String nodeId) {
        clearFieldsCache();
        String[] tableNumbers = nodeId.split("\\|");
        if (tableNumbers.length < 2) {
            return;
        }
        String targetObject = tableNumbers[0];
        String apiData = tableNumbers[1];
        // 绘制单据模型字段
        drawUnmappedObjectFieldContainer(targetObject, "");

        // 绘制订阅字段
        drawUnmappedApiDataFieldContainer(apiData, "");

        // 绘制映射关系
        drawMappedFieldContainer(targetObject, apiData, "", nodeId);

    }

    /**
     * Collects every detail row whose source and target fields both match, so duplicates are all
     * removed. The pair row is made current first so deleteEntryRows on the child entry acts on
     * that row's detail. If the node has no row, it does nothing.
     */
    private void deleteMappedField(String sourcePropKey, String targetPropKey, String nodeId) {
        Integer index = getIndexFromEntityByNodeId(nodeId);
        DynamicObject entity = getDynamicObjByNodeId(nodeId);
        if (null == index || null == entity) {
            return;
        }
        DynamicObjectCollection mappedFields = entity.getDynamicObjectCollection(FORM_FIELD_MAP);
        List<Integer> indexToDelete = new ArrayList<>();
        for (int i = 0; i < mappedFields.size(); i++) {
            DynamicObject mappedField = mappedFields.get(i);
            if (StringUtils.equals(sourcePropKey, mappedField.getString(FIELD_KEY_SOURCEFIELD))
                    && StringUtils.equals(targetPropKey, mappedField.getString(FIELD_KEY_TARGETFIELD))) {
                indexToDelete.add(i);
            }
        }
        IEntryOperate entryOperate = this.getModel();
        entryOperate.setEntryCurrentRowIndex("entryentity", index);
        entryOperate.deleteEntryRows(FORM_FIELD_MAP,
            indexToDelete.stream().mapToInt(Integer::valueOf).toArray());
    }

    /**
     * Clears both unmapped-side selections and the pair selection list.
     */
    private void clearFieldsCache() {
        SWCPageCache cache = getSWCPageCache();
        cache.remove(CACHE_KEY_CURRENT_FIELD_UNMAPPED_SOURCE);
        cache.remove(CACHE_KEY_CURRENT_FIELD_UNMAPPED_TARGET);
        cache.remove(CACHE_KEY_SELECTED_MAPPED_FIELDS);
    }

    /**
     * The status constant only picks the container style: unmapped style for the two field panels
     * and mapped style for the pair panel.
     */
    private void cleanFields() {
        drawEmptyFieldContainer(CONTROL_KEY_FLEX_SOURCEFIELDS, STATUS_UNSELECTED);
        drawEmptyFieldContainer(CONTROL_KEY_FLEX_TARGETFIELDS, STATUS_UNSELECTED);
        drawEmptyFieldContainer(CONTROL_KEY_FLEX_MAPPEDFIELDS, STATUS_SELECTED);
    }

    /**
     * Replaces a panel with a freshly built container holding no cards. Its runtime items are
     * appended and indexed in the view before the client metadata is updated.
     */
    private void drawEmptyFieldContainer(String containerKey, String emptyType) {
        FlexPanelAp fieldsContainerFlexAp;
        if (StringUtils.equals(emptyType, STATUS_UNSELECTED)) {
            fieldsContainerFlexAp = FieldMapConfDrawPageUtil.createUnmappedFieldsContainerFlex(containerKey);
        } else {
            fieldsContainerFlexAp = FieldMapConfDrawPageUtil.createMappedFieldsContainerFlex(containerKey);
        }
        Container fieldsContainerFlex = this.getControl(containerKey);
        List<Control> items = ((Container)fieldsContainerFlexAp.buildRuntimeControl()).getItems();
        fieldsContainerFlex.getItems().addAll(items);
        this.getView().createControlIndex(fieldsContainerFlex.getItems());
        this.getView().updateControlMetadata(containerKey, fieldsContainerFlexAp.createControl());
    }

    /**
     * Lists the entity's properties that are not hidden by filterMap and pass isFieldShouldShow.
     * Mapped ones and non-matching search hits are left out. The heading count is the number of
     * cards shown: with 11 eligible properties and 2 mapped, it reads "(9)".
     */
    private void drawUnmappedObjectFieldContainer(String entityName, String searchText) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityName);
        DataEntityPropertyCollection properties = entityType.getProperties();
        FlexPanelAp fieldsContainerFlexAp =
                FieldMapConfDrawPageUtil.createUnmappedFieldsContainerFlex(CONTROL_KEY_FLEX_SOURCEFIELDS);
        Container fieldsContainerFlex = this.getControl(CONTROL_KEY_FLEX_SOURCEFIELDS);
        Map<String, Object> treeNodeInfo = getSelectedNodeInfo();
        for (IDataEntityProperty property : properties) {
            Set<String> entityNameSet = filterMap.get(entityName);
            if (entityNameSet != null && !entityNameSet.contains(property.getName())) {
                appendUnmappedField(entityType, fieldsContainerFlexAp, (DynamicProperty)property, searchText,
                    treeNodeInfo);

            }
        }

        // New card controls are added to the live container and indexed so later clicks on their
        // keys resolve. The panel metadata is then pushed to the client.
        List<Control> items = ((Container)fieldsContainerFlexAp.buildRuntimeControl()).getItems();
        fieldsContainerFlex.getItems().addAll(items);
        this.getView().createControlIndex(fieldsContainerFlex.getItems());
        this.getView().updateControlMetadata(CONTROL_KEY_FLEX_SOURCEFIELDS,
            fieldsContainerFlexAp.createControl());
        int fieldAmount = items.size();
        Label lblHead = this.getView().getControl(CONTROL_KEY_LBL_SOURCEHEAD);

        lblHead.setText(ResManager.loadKDString("目标实体字段", "FileMapManagerEdit_0", PROJECT_RESOURCE,
            new Object[0]) + "(" + fieldAmount + ")");
    }

    /**
     * Draws a card for every data entity of each ApiData matched by the entity string, with the
     * ApiData description as table name. When nothing matches it returns before repainting, so the
     * panel and heading keep their previous content.
     */
    private void drawUnmappedApiDataFieldContainer(String entityName, String searchText) {
        FlexPanelAp fieldsContainerFlexAp =
                FieldMapConfDrawPageUtil.createUnmappedFieldsContainerFlex(CONTROL_KEY_FLEX_TARGETFIELDS);
        Container fieldsContainerFlex = (Container)this.getControl(CONTROL_KEY_FLEX_TARGETFIELDS);

        List<ApiData> apiDataList = getApiDataListByEntityString(entityName);
        if (CollectionUtils.isEmpty(apiDataList)) {
            return;
        }

        Map<String, Object> treeNodeInfo = getSelectedNodeInfo();
        for (ApiData apiData : apiDataList) {
            apiData.getDataEntityList()
                    .forEach(mappedField -> appendUnmappedApiDataField(mappedField, apiData.getDescription(),
                        fieldsContainerFlexAp, searchText, treeNodeInfo));
        }

        List<Control> items = ((Container)fieldsContainerFlexAp.buildRuntimeControl()).getItems();
        fieldsContainerFlex.getItems().addAll(items);
        this.getView().createControlIndex(fieldsContainerFlex.getItems());
        this.getView().updateControlMetadata(CONTROL_KEY_FLEX_TARGETFIELDS,
            fieldsContainerFlexAp.createControl());
        int fieldAmount = items.size();
        Label lblHead = (Label)this.getView().getControl(CONTROL_KEY_LBL_TARGETHEAD);
        lblHead.setText(ResManager.loadKDString("API字段", "FileMapManagerEdit_1", PROJECT_RESOURCE,
            new Object[0]) + "(" + fieldAmount + ")");
    }

    /**
     * Draws one card per detail row with both fields set. The API field is found by the stored
     * object id plus the target field, and a card is added for each ApiData that contains it.
     * Unlike the unmapped panels, this panel has no heading count.
     */
    private void drawMappedFieldContainer(String sourceTable, String targetTable, String searchText, String nodeId) {
        DynamicObject entity = getDynamicObjByNodeId(nodeId);
        if (null == entity) {
            return;
        }
        DynamicObjectCollection mappedFields =
                entity.getDynamicObjectCollection(FORM_FIELD_MAP);
        MainEntityType sourceEntityType = EntityMetadataCache.getDataEntityType(sourceTable);
        DataEntityPropertyCollection sourceProperties = sourceEntityType.getProperties();

        List<ApiData> apiDataList = getApiDataListByEntityString(targetTable);
        if (CollectionUtils.isEmpty(apiDataList)) {
            return;
        }

        FlexPanelAp fieldsContainerFlexAp =
                FieldMapConfDrawPageUtil.createMappedFieldsContainerFlex(CONTROL_KEY_FLEX_MAPPEDFIELDS);
        Container fieldsContainerFlex = (Container)this.getControl(CONTROL_KEY_FLEX_MAPPEDFIELDS);
        for (DynamicObject mappedField : mappedFields) {
            String sourceField = mappedField.getString(FIELD_KEY_SOURCEFIELD);
            String targetField = mappedField.getString(FIELD_KEY_TARGETFIELD);
            String tableName = mappedField.getString(FIELD_KEY_OBJECTID);
            if (StringUtils.isEmpty(sourceField) || StringUtils.isEmpty(targetField)) {
                continue;
            }
            DynamicProperty sourceFieldProp = (DynamicProperty)sourceProperties.get(sourceField);
            apiDataList.forEach(apiData -> {
                ApiDataEntity apiDataEntity = getApiDataEntityByQueryField(apiData, tableName + targetField);
                if (null != apiDataEntity) {
                    appendMappedField(sourceFieldProp, sourceEntityType, apiDataEntity, apiData.getDescription(),
                        fieldsContainerFlexAp, searchText);
                }
            });
        }

        List<Control> items = ((Container)fieldsContainerFlexAp.buildRuntimeControl()).getItems();
        fieldsContainerFlex.getItems().addAll(items);
        this.getView().createControlIndex(fieldsContainerFlex.getItems());
        this.getView()
                .updateControlMetadata(CONTROL_KEY_FLEX_MAPPEDFIELDS, fieldsContainerFlexAp.createControl());
    }

    /**
     * Fields without a database alias, or without a display name unless named "id", are skipped.
     * Info is cached even for mapped or search-filtered fields so later mapping and repaint can
     * find them. Only unmapped fields matching the search become cards.
     */
    private void appendUnmappedField(MainEntityType sourceEntityType, FlexPanelAp fieldsContainerFlexAp,
            DynamicProperty property, String searchText, Map<String, Object> treeNodeInfo) {
        if (!isFieldShouldShow(property)) {
            return;
        }
        FlexPanelAp unmappedFieldFlexAp =
                FieldMapConfDrawPageUtil.combineUnselectedUnmappedFieldAp(sourceEntityType.getName(),
                    sourceEntityType.getDisplayName().getLocaleValue(),
                    FieldMapConfDrawPageUtil.getPropDisplayName(property),
                    FieldMapConfDrawPageUtil.getFieldTypeName(property.getPropertyType().getName()),
                    property.getName(), "source", false);
        String fieldFlexKey = unmappedFieldFlexAp.getKey();
        boolean isMapped = isFieldMapped(fieldFlexKey, property.getName(), FIELD_KEY_SOURCEFIELD, treeNodeInfo);
        cacheUnmappedFieldInfo(fieldFlexKey, sourceEntityType.getName(), property, isMapped);

        if (!isMapped && matchWithLocaleAndSearch(property, searchText)) {
            fieldsContainerFlexAp.getItems().add(unmappedFieldFlexAp);
        }
    }

    /**
     * The search matches the API field's display name by plain substring, so it is case-sensitive.
     * Info is cached before the mapped and search checks, as on the entity side.
     */
    private void appendUnmappedApiDataField(ApiDataEntity mappedField, String tableName,
            FlexPanelAp fieldsContainerFlexAp, String searchText, Map<String, Object> treeNodeInfo) {
        String fieldName = mappedField.getQueryField();
        String displayName = mappedField.getName();
        String fieldType = FieldMapConfDrawPageUtil.getFieldTypeName(mappedField.getType());

        FlexPanelAp unmappedFieldFlexAp =
                FieldMapConfDrawPageUtil.combineUnselectedUnmappedFieldAp(mappedField.getQueryFieldRelEntity(),
                    tableName, displayName, fieldType, fieldName, "target", false);
        String fieldFlexKey = unmappedFieldFlexAp.getKey();
        boolean isMapped = isFieldMapped(fieldFlexKey, fieldName, FIELD_KEY_TARGETFIELD, treeNodeInfo);
        cacheUnmappedApiDataFieldInfo(fieldFlexKey, tableName, mappedField, isMapped);
        if (!isMapped && matchSearch(displayName, searchText)) {
            fieldsContainerFlexAp.getItems().add(unmappedFieldFlexAp);
        }
    }

    /**
     * For example, a property with an alias but no display name is shown only when its name is
     * "id". A property without an alias is never shown.
     */
    private boolean isFieldShouldShow(IDataEntityProperty property) {
        LocaleString displayName = property.getDisplayName();
        String dbName = property.getAlias();
        String name = property.getName();
        return !StringUtils.isEmpty(dbName) && (null != displayName || "id".equals(name));
    }

    /**
     * The cached flag wins once a field has an info entry. Only for a field not yet cached does it
     * fall back to scanning the selected node's detail rows, matching by the given detail field.
     */
    private boolean isFieldMapped(String fieldKey, String propertyNumber, String detailField,
            Map<String, Object> treeNodeInfo) {
        Map<String, String> fieldInfo = (Map<String, String>)treeNodeInfo.get(fieldKey);
        if (null == fieldInfo) {
            // Falls back to the selected node's detail rows, comparing only the field number in
            // the given detail column.
            DynamicObjectCollection mappedFields =
                    getDynamicObjByNodeId(getSelectedTreeNodeId()).getDynamicObjectCollection(FORM_FIELD_MAP);
            for (DynamicObject mappedField : mappedFields) {
                if (StringUtils.equals(mappedField.getString(detailField), propertyNumber)) {
                    return true;
                }
            }
            return false;
        }
        String isMapped = fieldInfo.get(MAP_KEY_ISMAPPED);
        return Boolean.TRUE.toString().equals(isMapped);
    }

    /**
     * The first write wins: an existing entry is kept, so its mapped flag, possibly changed by map
     * or unmap, overrides what the scan would say. When the property has no display name, the
     * property name is used instead.
     */
    private void cacheUnmappedFieldInfo(String fieldFlexKey, String tableName, IDataEntityProperty property,
            boolean isMapped) {
        SWCPageCache pageCache = getSWCPageCache();
        Map<String, Object> tableInfo = getSelectedNodeInfo(pageCache);
        Map<String, String> fieldFlexInfo = (Map<String, String>)tableInfo.get(fieldFlexKey);
        if (null != fieldFlexInfo) {
            return;
        }

        fieldFlexInfo = new HashMap<>();
        fieldFlexInfo.put(MAP_KEY_ENTITY_NUMBER, tableName);
        fieldFlexInfo.put(MAP_KEY_FIELD_NUMBER, property.getName());
        LocaleString displayName = property.getDisplayName();
        if (null == displayName) {
            fieldFlexInfo.put(MAP_KEY_FIELD_NAME, property.getName());
        } else {
            fieldFlexInfo.put(MAP_KEY_FIELD_NAME, property.getDisplayName().getLocaleValue());
        }
        fieldFlexInfo.put(MAP_KEY_FIELD_TYPE,
            FieldMapConfDrawPageUtil.getFieldTypeName(property.getPropertyType().getName()));
        fieldFlexInfo.put(MAP_KEY_POSITION, "source");
        if (isMapped) {
            fieldFlexInfo.put(MAP_KEY_ISMAPPED, Boolean.TRUE.toString());
        } else {
            fieldFlexInfo.put(MAP_KEY_ISMAPPED, Boolean.FALSE.toString());
        }
        tableInfo.put(fieldFlexKey, fieldFlexInfo);
        pageCache.put(getSelectedTreeNodeId(), tableInfo);
    }

    /**
     * Like the entity-side cache, but it also stores the table name and uses the relation entity
     * as entity number. Repainting a target card relies on these cached strings rather than on
     * metadata.
     */
    private void cacheUnmappedApiDataFieldInfo(String fieldFlexKey, String tableName,
            ApiDataEntity mappedField, boolean isMapped) {
        SWCPageCache pageCache = getSWCPageCache();
        Map<String, Object> tableInfo = getSelectedNodeInfo(pageCache);
        Map<String, String> fieldFlexInfo = (Map<String, String>)tableInfo.get(fieldFlexKey);
        if (null != fieldFlexInfo) {
            return;
        }
        fieldFlexInfo = new HashMap<>();
        fieldFlexInfo.put(MAP_KEY_ENTITY_NUMBER, mappedField.getQueryFieldRelEntity());
        fieldFlexInfo.put(MAP_KEY_TABLE_NAME, tableName);
        fieldFlexInfo.put(MAP_KEY_FIELD_NUMBER, mappedField.getQueryField());
        fieldFlexInfo.put(MAP_KEY_FIELD_NAME, mappedField.getQueryFieldName());
        fieldFlexInfo.put(MAP_KEY_FIELD_TYPE, FieldMapConfDrawPageUtil.getFieldTypeName(mappedField.getType()));
        fieldFlexInfo.put(MAP_KEY_POSITION, "target");
        if (isMapped) {
            fieldFlexInfo.put(MAP_KEY_ISMAPPED, Boolean.TRUE.toString());
        } else {
            fieldFlexInfo.put(MAP_KEY_ISMAPPED, Boolean.FALSE.toString());
        }

        tableInfo.put(fieldFlexKey, fieldFlexInfo);
        pageCache.put(getSelectedTreeNodeId(), tableInfo);
    }

    /**
     * For the source side, type, names and table title are re-read from entity metadata. For the
     * target side they come from the cached info. Only the two status constants produce a repaint;
     * any other value leaves the card unchanged.
     */
    private void changeUnmappedFieldBorderLineColor(String fieldFlexKey, String selectedStatus) {
        SWCPageCache pageCache = getSWCPageCache();
        Map<String, String> fieldInfo = getUnmappedFieldInfo(fieldFlexKey, pageCache);

        String entityNumber = fieldInfo.get(MAP_KEY_ENTITY_NUMBER);
        String fieldNumber = fieldInfo.get(MAP_KEY_FIELD_NUMBER);
        String position = fieldInfo.get(MAP_KEY_POSITION);

        String fieldTypeName;
        String fieldName;
        String displayName;
        String tableName;
        if (StringUtils.equals(position, "source")) {
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
            DataEntityPropertyCollection properties = entityType.getProperties();
            DynamicProperty property = (DynamicProperty)properties.get(fieldNumber);
            fieldTypeName = FieldMapConfDrawPageUtil.getFieldTypeName(property.getPropertyType().getName());
            fieldName = property.getName();
            displayName = FieldMapConfDrawPageUtil.getPropDisplayName(property);
            tableName = entityType.getDisplayName().getLocaleValue();
        } else {
            fieldName = fieldNumber;
            displayName = fieldInfo.get(MAP_KEY_FIELD_NAME);
            tableName = fieldInfo.get(MAP_KEY_TABLE_NAME);
            fieldTypeName = fieldInfo.get(MAP_KEY_FIELD_TYPE);
        }

        FlexPanelAp selectedUnmappedFieldAp = null;
        if (STATUS_SELECTED.equals(selectedStatus)) {
            selectedUnmappedFieldAp =
                    FieldMapConfDrawPageUtil.combineSelectedUnmappedFieldAp(entityNumber, tableName, displayName,
                        fieldTypeName, fieldName, position, false);
        }

        if (STATUS_UNSELECTED.equals(selectedStatus)) {
            selectedUnmappedFieldAp =
                    FieldMapConfDrawPageUtil.combineUnselectedUnmappedFieldAp(entityNumber, tableName,
                        displayName, fieldTypeName, fieldName, position, false);

        }
        if (null != selectedUnmappedFieldAp) {
            this.getView().updateControlMetadata(fieldFlexKey, selectedUnmappedFieldAp.createControl());
        }
    }

    /**
     * Looks the card's info up in the selected node's map. Returns null when the key was never
     * cached.
     */
    private Map<String, String> getUnmappedFieldInfo(String fieldFlexKey, SWCPageCache pageCache) {
        Map<String, Object> tableInfo = getSelectedNodeInfo(pageCache);
        return (Map<String, String>)tableInfo.get(fieldFlexKey);
    }

    private Map<String, Object> getSelectedNodeInfo() {
        SWCPageCache cache = getSWCPageCache();
        return getSelectedNodeInfo(cache);
    }

    /**
     * The per-node map is keyed by card key. A new empty map is returned when none exists, and
     * changes persist only when the caller stores it back under the node id, as the cache methods
     * here do.
     */
    private Map<String, Object> getSelectedNodeInfo(SWCPageCache pageCache) {
        Map<String, Object> tableInfo = pageCache.get(getSelectedTreeNodeId(), Map.class);
        if (null == tableInfo) {
            tableInfo = Maps.newHashMap();
        }
        return tableInfo;
    }

    /**
     * Reads the current node from the tree state, falling back to the remembered node when the
     * root is selected.
     */
    private String getSelectedTreeNodeId() {
        TreeView pairTree = this.getView().getControl(CONTROL_KEY_PAIRTREE);
        return getSelectedTreeNode(pairTree);
    }

    /**
     * An empty search accepts everything. Otherwise the property's display name must be non-blank
     * and contain the text.
     */
    private boolean matchWithLocaleAndSearch(IDataEntityProperty property, String searchText) {
        if (StringUtils.isEmpty(searchText)) {
            return true;
        }
        String displayName = FieldMapConfDrawPageUtil.getPropDisplayName((DynamicProperty)property);
        return StringUtils.isNotBlank(displayName) && StringUtils.contains(displayName, searchText);
    }

    /**
     * Plain, case-sensitive substring check. An empty search accepts everything.
     */
    private boolean matchSearch(String displayName, String searchText) {
        if (StringUtils.isEmpty(searchText)) {
            return true;
        }
        return displayName.contains(searchText);
    }

    /**
     * A pair matches when either side matches. For example, searching "dept" keeps a pair whose
     * entity field or API field name contains "dept".
     */
    private boolean matchWithLocaleAndSearch(DynamicProperty sourceFieldProp, String targetField,
            String searchText) {
        return matchWithLocaleAndSearch(sourceFieldProp, searchText) || matchSearch(targetField, searchText);
    }

    /**
     * Pair cards are always cached so unmap and repaint can read their info. They are added to the
     * panel only on a search match.
     */
    private void appendMappedField(DynamicProperty sourceFieldProp, MainEntityType sourceEntityType,
            ApiDataEntity apiDataEntity, String tableName, FlexPanelAp fieldsContainerFlexAp, String searchText) {
        FlexPanelAp fieldFlexAp =
                FieldMapConfDrawPageUtil.combineUnselectedMappedFieldAp(sourceFieldProp,
                    sourceEntityType.getDisplayName().getLocaleValue(), false, apiDataEntity, tableName, false);
        cacheMappedFieldInfo(fieldFlexAp.getKey(), sourceEntityType.getName(), sourceFieldProp, apiDataEntity,
            tableName);
        if (matchWithLocaleAndSearch(sourceFieldProp, apiDataEntity.getQueryFieldName(), searchText)) {
            fieldsContainerFlexAp.getItems().add(fieldFlexAp);
        }
    }

    /**
     * The first write wins, as for unmapped cards. The stored entity and field names are what
     * unmap uses to rebuild the unmapped card keys.
     */
    private void cacheMappedFieldInfo(String fieldFlexKey, String sourceEntityType,
            IDataEntityProperty sourceProperty, ApiDataEntity apiDataEntity, String tableName) {
        SWCPageCache pageCache = getSWCPageCache();
        Map<String, Object> treeNodeInfo = getSelectedNodeInfo(pageCache);
        Map<String, String> fieldFlexInfo = (Map<String, String>)treeNodeInfo.get(fieldFlexKey);
        if (null != fieldFlexInfo) {
            return;
        }
        treeNodeInfo.put(fieldFlexKey,
            createFlexInfoMap(sourceEntityType, sourceProperty.getName(), apiDataEntity.getQueryFieldRelEntity(),
                apiDataEntity.getQueryField(), tableName));
        pageCache.put(getSelectedTreeNodeId(), treeNodeInfo);
    }

    /**
     * Bundles the two sides of a pair. The table name is the ApiData description shown on the
     * card.
     */
    private HashMap<String, String> createFlexInfoMap(String sourceEntity, String sourceFieldName,
            String targetEntity, String targetFieldName, String tableName) {
        HashMap<String, String> result = new HashMap<>();
        result.put(MAP_KEY_SOURCE_ENTITY, sourceEntity);
        result.put(MAP_KEY_SOURCE_PROP, sourceFieldName);
        result.put(MAP_KEY_TARGET_ENTITY, targetEntity);
        result.put(MAP_KEY_TARGET_PROP, targetFieldName);
        result.put(MAP_KEY_TABLE_NAME, tableName);
        return result;
    }

    /**
     * For card keys, the view receives a plain Container with this plugin as click listener, so
     * clicks on runtime cards reach click().
     */
    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        String key = e.getKey();
        if (isClickableFieldFlex(key)) {
            bindFieldFlexClick(key, e);
        }
    }

    private void bindFieldFlexClick(String key, OnGetControlArgs e) {
        Container container = new Container();
        container.setKey(key);
        container.setView(getView());
        container.addClickListener(this);
        e.setControl(container);
    }

    /**
     * Both unmapped and mapped cards are clickable, matched by the same fragments click() uses.
     */
    private boolean isClickableFieldFlex(String key) {
        return key.contains("flex_fieldum") || key.contains("flex_fieldmm");
    }

    /**
     * One combo item per ApiData, with the entity as value and the description as caption. With no
     * structure selected the items are cleared. If the fetch fails, the existing items stay as
     * they are.
     */
    private void setMapKeyComboProp() {
        MulComboEdit fieldEditor = this.getView().getControl(FORM_FIELD_METADATA);
        Long apiId = getApiId();
        if (null == apiId) {
            fieldEditor.setComboItems(Collections.emptyList());
            return;
        }
        ApiDataList apiDataList = getApiData(apiId);
        if (null == apiDataList) {
            return;
        }
        List<ComboItem> fieldCombos = new ArrayList<>(apiDataList.getDataList().size());
        for (ApiData apiData : apiDataList.getDataList()) {
            ComboItem item = new ComboItem();
            String name = apiData.getEntity();
            item.setValue(name);
            item.setCaption(new LocaleString(apiData.getDescription()));
            fieldCombos.add(item);
        }
        fieldEditor.setComboItems(fieldCombos);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Unmap is matched by exact id; the other ids by substring. Unmapping also rebuilds the
        // tree so node counts drop.
        if (callBackId.equals(UNMAP) && isClickYes(messageBoxClosedEvent)) {
            unmapSelectedFields();
            updateTreeView();
            return;
        }
        // Yes resets the whole form for the new structure. Cancel writes the cached old structure
        // id back to the header.
        if (callBackId.contains(METADATA_BACK)) {
            if (isClickYes(messageBoxClosedEvent)) {
                resetIfChangedMetaData();
            } else {
                rollbackDataByCacheIdAndPosition(MAP_KEY_OLD_VALUE, FIELD_METADATA);
            }
            return;
        }
        if (callBackId.contains(DELETE_ROW) && isClickYes(messageBoxClosedEvent)) {
            int[] selectRowIndex = getSelectRowIndex();
            this.getModel().deleteEntryRows("entryentity", selectRowIndex);
            return;
        }
        // Both per-row confirms share one path: the callback id selects the cache key and field.
        // Yes clears that row's detail, cancel restores the cached value, and the tree is rebuilt
        // either way.
        if (callBackId.contains(METADATA_GRP_BACK) || callBackId.contains(TARGET_OBJECT_BACK)) {
            String cacheId = getCacheIdByCallBackId(callBackId);
            String position = getPositionByCallBackId(callBackId);
            if (isClickYes(messageBoxClosedEvent)) {
                resetIfChangedMetaDataGroup(cacheId);
            } else {
                rollbackEntityDataByCacheIdAndPosition(cacheId, position);
            }
            updateTreeView();
        }
        // Yes deletes all pair rows. No restores the cached activity id.
        if (PAY_ROLL_ACT.equals(callBackId)) {
            if (isClickYes(messageBoxClosedEvent)) {
                clearEntryEnty();
            } else {
                setPayRollActOldValue();
            }
        }

    }



    /**
     * Reads the old id from a new cache instance and writes it inside beginInit/endInit like the
     * other rollbacks. The field is then refreshed explicitly.
     */
    private void setPayRollActOldValue() {
        swcPageCache = new SWCPageCache(getView());
        Object payRollAct = swcPageCache.get(PAY_ROLL_ACT, Long.class);
        this.getModel().beginInit();
        this.getModel().setValue(PAY_ROLL_ACT,payRollAct);
        this.getModel().endInit();
        this.getView().updateView(PAY_ROLL_ACT);
    }

    /**
     * Deletes every pair row by index, for example {0, 1, 2} for three rows. Row deletion also
     * triggers afterDeleteRow, which rebuilds the tree.
     */
    private void clearEntryEnty() {
        int length = this.getModel().getEntryEntity("entryentity").size();
        int[] rows = new int[length];
        for (int n=0;n<length;n++){
            rows[n]= n;
        }
        this.getModel().deleteEntryRows("entryentity", rows);
    }

    /**
     * The group callback restores the API entity field, and any other id the target object field.
     */
    private String getPositionByCallBackId(String callBackId) {
        if (callBackId.contains(METADATA_GRP_BACK)) {
            return FORM_FIELD_METADATA;
        }
        return FORM_FIELD_TARGET_OBJECT;
    }

    /**
     * Picks the cache key that the matching confirm stored its "value|row" string under.
     */
    private String getCacheIdByCallBackId(String callBackId) {
        if (callBackId.contains(METADATA_GRP_BACK)) {
            return MAP_KEY_OLD_GRP_VALUE;
        }
        return MAP_KEY_TARGET_OBJECT_VALUE;
    }

    /**
     * Parses "value|row", makes that row current and clears its detail, then drops the old node's
     * cached field info. For a target change the node id is old id plus the row's API entities.
     * For a group change it is the row's target number plus the old API string, so "a|1" removes
     * "<row 1 number>|a".
     */
    private void resetIfChangedMetaDataGroup(String cacheId) {
        swcPageCache = getSWCPageCache();
        String oldMetaData = getSWCPageCache().get(cacheId, String.class);
        if (StringUtils.isBlank(oldMetaData)) {
            return;
        }
        String[] strs = oldMetaData.split("\\|");
        IEntryOperate entryOperate = this.getModel();
        entryOperate.setEntryCurrentRowIndex("entryentity", Integer.parseInt(strs[1]));
        entryOperate.deleteEntryData(FORM_FIELD_MAP);
        DynamicObject dynamicObject =
                this.getModel().getEntryEntity("entryentity").get(Integer.parseInt(strs[1]));
        String targetName = dynamicObject.getString("entityobject.number");
        swcPageCache.remove(MAP_KEY_TARGET_OBJECT_VALUE.equals(cacheId)
                ? getNodeId(strs[0], dynamicObject.getString(FORM_FIELD_METADATA)) : getNodeId(targetName, strs[0]));
    }

    /**
     * Treats only the result value "Yes" as confirmation.
     */
    private boolean isClickYes(MessageBoxClosedEvent messageBoxClosedEvent) {
        return StringUtils.equals("Yes", messageBoxClosedEvent.getResultValue());
    }

    /**
     * Writes the cached value back to the field on the cached row. For example "a,b|0" sets row
     * 0's API entities to "a,b", and a target object change restores the old id.
     */
    private void rollbackEntityDataByCacheIdAndPosition(String cacheId, String position) {
        swcPageCache = getSWCPageCache();
        String cacheValue = swcPageCache.get(cacheId, String.class);
        String[] strs = cacheValue.split("\\|");
        this.getModel().beginInit();
        this.getView().getModel().setValue(position, strs[0], Integer.parseInt(strs[1]));
        this.getModel().endInit();
        this.getView().updateView("entryentity");
    }

    /**
     * Header rollback: the cached value has no row part, so part 0 is the whole id. Only the
     * header field is refreshed.
     */
    private void rollbackDataByCacheIdAndPosition(String cacheId, String position) {
        swcPageCache = getSWCPageCache();
        String cacheValue = swcPageCache.get(cacheId, String.class);
        String[] strs = cacheValue.split("\\|");
        this.getModel().beginInit();
        this.getView().getModel().setValue(position, strs[0]);
        this.getModel().endInit();
        this.getView().updateView(position);
    }

    /**
     * 显示解除关联confirm
     */
    private void showUnmapConfirm() {
        SWCPageCache pageCache = getSWCPageCache();
        // The list is filled by pair-card clicks. An empty list shows an error, otherwise an
        // OK/Cancel confirm with the UNMAP id opens.
        List<String> selectedFields = getSelectedMappedFields(pageCache);
        if (CollectionUtils.isEmpty(selectedFields)) {
            String errMsg = ResManager.loadKDString("请选择需要解除关联的字段！", "FileMapManagerEdit_7", PROJECT_RESOURCE,
                new Object[0]);
            this.getView().showErrorNotification(errMsg);
            return;
        }
        this.getView()
                .showConfirm(
                    ResManager.loadKDString("确认解除关联？", "FileMapManagerEdit_5", PROJECT_RESOURCE,
                        new Object[0]),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener(UNMAP, this));

    }

    /**
     * Finds the first pair row whose target object ID equals part 0 and whose API entity string
     * equals part 1. Returns null when the id is blank or has no "|".
     */
    private DynamicObject getDynamicObjByNodeId(String nodeId) {
        if (StringUtils.isBlank(nodeId) || !StringUtils.contains(nodeId, "|")) {
            return null;
        }
        String[] tableNumbers = nodeId.split("\\|");
        String targetObject = tableNumbers[0];
        String metadata = tableNumbers[1];
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        return entryEntity.stream()
                .filter(dynamicObject -> StringUtils.equals(targetObject,
                    dynamicObject.getString("entityobject.ID"))
                        && StringUtils.equals(metadata, dynamicObject.getString(FORM_FIELD_METADATA)))
                .findFirst().orElse(null);
    }

    /**
     * Same match as getDynamicObjByNodeId but returns the row index. deleteMappedField needs it to
     * make that row current.
     */
    private Integer getIndexFromEntityByNodeId(String nodeId) {
        if (StringUtils.isBlank(nodeId) || !StringUtils.contains(nodeId, "|")) {
            return null;
        }
        String[] tableNumbers = nodeId.split("\\|");
        String targetObject = tableNumbers[0];
        String metadata = tableNumbers[1];
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject object = entryEntity.get(i);
            if (StringUtils.equals(targetObject, object.getString("entityobject.ID"))
                    && StringUtils.equals(metadata, object.getString(FORM_FIELD_METADATA))) {
                return i;
            }
        }
        return null;
    }

    /**
     * 搜索
     *
     * @param evt
     */
    @Override
    public void search(SearchEnterEvent evt) {
        Search search = (Search)evt.getSource();
        String key = search.getKey();
        String searchText = evt.getText();

        // Search needs a selected node of the form "a|b". Each box redraws only its own panel,
        // filtered by the entered text.
        String nodeId = getSelectedTreeNodeId();
        if (StringUtils.isBlank(nodeId) || !StringUtils.contains(nodeId, "|")) {
            return;
        }
        String[] tableNumbers = nodeId.split("\\|");
        String sourceTable = tableNumbers[0];
        String targetTable = tableNumbers[1];

        switch (key) {
            case CONTROL_KEY_SEARCH_SOURCE:
                // 绘制单据模型字段
                drawUnmappedObjectFieldContainer(sourceTable, searchText);
                break;
            case CONTROL_KEY_SEARCH_TARGET:
                // 绘制订阅字段
                drawUnmappedApiDataFieldContainer(targetTable, searchText);
                break;
            case CONTROL_KEY_TARGET_MAPPED:
                // 绘制映射关系
                drawMappedFieldContainer(sourceTable, targetTable, searchText, nodeId);
                break;
            default:
                break;
        }
    }

    // 点击API实体单元格时，若未选择订阅消息API结构则提示
    @Override
    public void cellClick(CellClickEvent cellClickEvent) {
        // Clicking the API entity cell without a chosen structure only shows a tip; nothing else
        // happens.
        String fieldKey = cellClickEvent.getFieldKey();
        if (StringUtils.equals(fieldKey,FORM_FIELD_METADATA)){
            if (! hasMetadataInfo()){
                String errMsg = ResManager.loadKDString("请先选择订阅消息API结构！", "FileMapManagerEdit_12", PROJECT_RESOURCE,
                        new Object[0]);
                this.getView().showTipNotification(errMsg);
                return;
            }
        }
    }

    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {

    }

    /**
     * True once the header structure field holds any value. It does not check whether the
     * description could be loaded.
     */
    private boolean hasMetadataInfo() {
        return null != this.getModel().getValue(FIELD_METADATA);
    }

}
