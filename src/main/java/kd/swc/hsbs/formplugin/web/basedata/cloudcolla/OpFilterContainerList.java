/*
 * Narrows the filters of an operation list by the application number passed in the form's custom
 * parameter appid. When appid is not hsbs, the first common filter column becomes mandatory and
 * holds one option: that application, looked up in bos_devportal_bizapp by number. For the
 * bizapp.name column, both the list query and its F7 picker get the same extra filter from
 * getAppIdFilter. Under hsbs that filter admits every visible application routed to swc; under any
 * other application it admits only that application.
 */
package kd.swc.hsbs.formplugin.web.basedata.cloudcolla;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class OpFilterContainerList extends AbstractListPlugin {

    /**
     * Key of the custom show parameter that carries the application number read by getAppId.
     */
    private static final String APP_ID = "appid";

    /**
     * 应用编码
     */
    private static final String HSBS = "hsbs";

    /**
     * Entity queried for the application's id and name.
     */
    private static final String BOS_DEVPORTAL_BIZAPP = "bos_devportal_bizapp";

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        String appId = getAppId();
        if(!SWCStringUtils.equals(HSBS, appId)) {
            List<FilterColumn> filterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
            // Treats the first common filter column as the application column; the cast fails if a
            // column of another type comes first.
            CommonBaseDataFilterColumn bizAppColumn = (CommonBaseDataFilterColumn)filterColumns.get(0);
            bizAppColumn.setMustInput(true);
            // The row whose number equals appId supplies both the only combo value and the
            // default, so the list opens already filtered to that application.
            DynamicObject bizAppDyobj = getBizAppDyobj(appId);
            List<ComboItem> comboItems = bizAppColumn.getComboItems();
            // Clearing the existing items leaves the current application as the only selectable
            // one.
            comboItems.clear();
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(bizAppDyobj.getString("name")));
            comboItem.setValue(bizAppDyobj.getString("id"));
            comboItems.add(comboItem);
            bizAppColumn.setComboItems(comboItems);
            bizAppColumn.setDefaultValue(bizAppDyobj.getString("id"));
        }
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        String fieldName = args.getFieldName();
        switch(fieldName) {
            case "bizapp.name": {
                List<QFilter> bizAppFilters = args.getQFilters();
                // Appends to the query filters built for bizapp.name, so list rows are restricted
                // the same way as the F7 choices below.
                bizAppFilters.add(getAppIdFilter());
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        String fieldName = args.getFieldName();
        switch(fieldName) {
            case "bizapp.name": {
                List<QFilter> bizAppFilters = args.getQfilters();
                bizAppFilters.add(getAppIdFilter());
                break;
            }
            default:
                break;
        }
    }

    /**
     * 获取应用实体
     */
    private DynamicObject getBizAppDyobj(String appId) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(BOS_DEVPORTAL_BIZAPP);
        QFilter qFilter = new QFilter("number", "=", appId);
        return serviceHelper.queryOne("id, name", new QFilter[] {qFilter});
    }

    /**
     * 应用过滤，hsbs 下过滤 dbroute 为 swc 且可见的应用，否则过滤当前应用
     */
    private QFilter getAppIdFilter() {
        String appId = getAppId();
        QFilter qFilter;
        // A switch on a String throws NullPointerException when appid is absent, so the parameter
        // must be present when this runs.
        switch (appId) {
            //hsbs 下取 dbroute 为 swc 且可见的应用
            case HSBS:
                qFilter = new QFilter("dbroute", "=", "swc");
                qFilter.and("visible", "=", Boolean.TRUE);
                break;
            //其他情况下取当前应用
            default:
                qFilter = new QFilter("number", "=", appId);
                break;
        }
        return qFilter;
    }

    /**
     * Reads appid from the show parameter on every call; the value is not cached.
     */
    private String getAppId() {
        return (String)getView().getFormShowParameter().getCustomParam(APP_ID);
    }
}
