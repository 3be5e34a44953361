/*
 * Customizes the salary item list. When the custom param isAssembleStruInsCategory is "true", the
 * struinstag.name column is replaced by a computed text column. The replacement data provider
 * fills salartItemStruInsCategoryRel for each fetched page, and packageData then reads that map
 * for STRUINSTAGTXT cells, so a page must be fetched before its cells are packaged. The list also
 * sorts the enable filter options in descending order and drops the tax columns when tax
 * calculation is off. In the F7 picker it excludes the proration numerator and denominator items,
 * and it limits salary item type filters to the organization stored in the page cache under
 * "createOrg".
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryitem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.taxservice.TaxCalServiceHelper;
import kd.swc.hsbp.common.constants.ProrationConstants;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

public class SalaryItemList extends SWCDataBaseList {

    /**
     * <薪酬要素id, 二级分类名称_分类名称>
     **/
    private Map<Long, String> salartItemStruInsCategoryRel = new HashMap<>(16);
    private static final String STRUINSTAGTXT = "struinstagtxt";

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        for (FilterColumn filterColumn : filterColumnList) {
            if (filterColumn.getFieldName().equals("enable")) {
                List<ComboItem> comboItems = ((CommonFilterColumn) filterColumn).getComboItems();
                Collections.sort(comboItems, new Comparator<ComboItem>() {
                    @Override
                    public int compare(ComboItem o1, ComboItem o2) {
                        // The result is the reverse of the natural order, giving descending
                        // values. For example, "0", "1", "2" are listed as "2", "1", "0".
                        int diff = o1.getValue().compareTo(o2.getValue());
                        if (diff > 0) {
                            return -1;
                        }
                        if (diff < 0) {
                            return 1;
                        }
                        return diff;
                    }
                });
                ((CommonFilterColumn) filterColumn).setComboItems(comboItems);
            }
        }
    }

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        if (isAssembleStruInsCategory()) {
            args.setListDataProvider(new ListDataProvider() {
                @Override
                public DynamicObjectCollection getData(int start, int limit) {
                    // The page is fetched first, and an empty page returns at once without
                    // querying categories.
                    DynamicObjectCollection rows = super.getData(start, limit);
                    if (rows.isEmpty()) {
                        return rows;
                    }

                    List<Long> salaryItemIds = new ArrayList<>(10);
                    for (DynamicObject row : rows) {
                        salaryItemIds.add(row.getLong("id"));
                    }

                    if (!salaryItemIds.isEmpty()) {
                        //按照描述的格式组合薪酬要素和社保福利的关系
                        assembleSalaryItemStruInsCategoryRel(salaryItemIds);
                    }
                    return rows;
                }
            });
        }
    }

    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        if (isAssembleStruInsCategory()) {
            //移除社保福利引入标签列
            List<IListColumn> cols = args.getListColumns();
            // With the computed column in use, the plain tag name column is removed so the tag
            // does not appear twice.
            cols.removeIf(col -> SWCStringUtils.equals("struinstag.name", col.getListFieldKey()));
        } else {
            //移除自定义列
            List<IListColumn> cols = args.getListColumns();
            // Without the param, the computed column would stay empty, so it is removed.
            cols.removeIf(col -> SWCStringUtils.equals(STRUINSTAGTXT, col.getListFieldKey()));
        }
        if (!TaxCalServiceHelper.getTaxCalEnableStatus()) {
            List<IListColumn> cols = args.getListColumns();
            cols.removeIf(col -> "taxtag".equals(col.getListFieldKey())||"calblock".equals(col.getListFieldKey()));
        }
    }

    private boolean isAssembleStruInsCategory() {
        // Only the exact string "true" turns assembly on. A missing param or any other value turns
        // it off.
        String isAssembleStruInsCategory = (String) this.getView().getFormShowParameter().getCustomParam("isAssembleStruInsCategory");
        if (SWCStringUtils.equals("true", isAssembleStruInsCategory)) {
            return true;
        }
        return false;
    }

    /**
     * 初始化与社保福利标签的关系
     **/
    private void assembleSalaryItemStruInsCategoryRel(List<Long> salaryItemIds) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsbs_salaryitem");
        QFilter qFilter = new QFilter("id", "in", salaryItemIds);
        // One query for the whole page, reading both category names through the tag reference.
        DynamicObject[] dyobjs = serviceHelper.query("id, struinstag.struinscategoryl2.name, struinstag.struinscategory.name", new QFilter[]{qFilter});
        for (DynamicObject dyobj : dyobjs) {
            // Value format is secondary category name, underscore, category name, e.g. "A_B";
            // items without a tag are left out and keep the default value.
            String categoryL2Name = dyobj.getString("struinstag.struinscategoryl2.name");
            String categoryName = dyobj.getString("struinstag.struinscategory.name");
            if (categoryL2Name == null && categoryName == null) {
                continue;
            }
            salartItemStruInsCategoryRel.put(dyobj.getLong("id"), String.format("%s_%s", categoryL2Name, categoryName));
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        ColumnDesc columnDesc = (ColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();

        // Only STRUINSTAGTXT cells get a custom value, and every other column keeps the base
        // formatting.
        switch (fieldKey) {
            case STRUINSTAGTXT:
                struInsTagTxtPackageData(e);
                break;
            default:
                break;
        }
    }

    /**
     * 填充社保福利引入标签列的显示值
     **/
    private void struInsTagTxtPackageData(PackageDataEvent e) {
        Long salaryItemId = e.getRowData().getLong("id");
        // Items missing from the map, or mapped to empty text, keep the cell's default value.
        if (null != salaryItemId) {
            String struInsCategory = salartItemStruInsCategoryRel.get(salaryItemId);
            if (!SWCStringUtils.isEmpty(struInsCategory)) {
                e.setFormatValue(struInsCategory);
            }
        }
    }

    public void setFilter(SetFilterEvent e) {
        // 过滤分摊分母、分子
        ListShowParameter parameter = (ListShowParameter) this.getView().getFormShowParameter();
        Boolean isNotFilterDataFlag = (Boolean) parameter.getCustomParam("isNotFilterDataFlag");
        // The filter applies only in the bos_listf7 picker and only when isNotFilterDataFlag is
        // absent or false. Passing true shows every item.
        if (SWCStringUtils.equals(parameter.getFormId(), "bos_listf7") && (null == isNotFilterDataFlag || !isNotFilterDataFlag)) {
            QFilter qFilter = new QFilter("id", "not in", new Long[]{ProrationConstants.DENOMINATOR_SALARYITEM_ID, ProrationConstants.NUMERATOR_SALARYITEM_ID});
            e.getQFilters().add(qFilter);
        }
    }

    /**
     * 薪酬要素多选F7-多选面板-构造过滤条件,对薪酬要素分类进行过滤
     */
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        // The id and name filter columns get the same organization filter. A blank or missing
        // createOrg adds no filter, and the cached value must parse as a long.
        switch (args.getFieldName()) {
            case "salaryitemtype.id":
            case "salaryitemtype.name":
                // 当前核算组织
                String createOrg = getPageCache().get("createOrg");
                QFilter orgFilter = null;
                // 核算组织存在时添加过滤条件
                if (StringUtils.isNotBlank(createOrg)) {
                    orgFilter = SWCPermissionServiceHelper.getBaseDataFilter("hsbs_salaryitemtype", Long.valueOf(createOrg));
                }
                if (orgFilter != null){
                    // 设置过滤条件
                    args.addCustomQFilter(orgFilter);
                }
                break;
        }

    }

    /**
     * Applies the same organization rule as filterContainerBeforeF7Select, here when a filter
     * column sets its filter rather than when its F7 opens.
     */
    public void filterColumnSetFilter(SetFilterEvent args) {
        switch (args.getFieldName()) {
            case "salaryitemtype.id":
            case "salaryitemtype.name":
                // 当前核算组织
                String createOrg = getPageCache().get("createOrg");
                QFilter orgFilter = null;
                // 核算组织存在时添加过滤条件
                if (StringUtils.isNotBlank(createOrg)) {
                    orgFilter = SWCPermissionServiceHelper.getBaseDataFilter("hsbs_salaryitemtype", Long.valueOf(createOrg));
                }
                if (orgFilter != null){
                    // 设置过滤条件
                    args.addCustomQFilter(orgFilter);
                }
                break;
        }
    }
}
