/*
 * Lets users filter the on-hold message list by choosing a scene from a combo, while the query
 * runs on the template's scene. At init, the msgtemplate.msgscene column is removed from the
 * scheme filter. The msgscene column gets one item per distinct scene of the hsas_onholdbill
 * templates, with commas in the codes replaced by &. On search, scheme filters on msgscene are
 * renamed to msgtemplate.msgscene, and their & characters are turned back into commas.
 */
package kd.swc.hsbs.formplugin.web.basedata.onholdmsgcfg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

/**
 * @Description 挂起消息提醒管理
 */
public class OnHoldMsgConfigList extends SWCDataBaseList {
    /**
     * schemeFilter过滤条件时需要修改的字段key
     */
    private static final String KEY_TEMPLATESCENCE = "msgtemplate.msgscene";
    
    @Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		super.filterContainerInit(args);
		//将模板场景字段从过滤方案中移除
		List<FilterColumn> schemeFilterColumns = args.getSchemeFilterColumns();
		schemeFilterColumns.remove(args.getFilterColumn(KEY_TEMPLATESCENCE));
		//给msgscene单独设置下拉项
		setMsgSceneFilterCombItems(args);
	}
	
	/**
	 * 设置消息场景下拉框
	 */
	private void setMsgSceneFilterCombItems(FilterContainerInitArgs args){
		SchemeFilterColumn msgsceneFilterColumn = (SchemeFilterColumn) args.getFilterColumn("msgscene");
		SWCDataServiceHelper msgTemplateHelper = new SWCDataServiceHelper("msg_template");
		String selectProperties = "msgscene,msgscenename";
		DynamicObject[] templates = msgTemplateHelper.query(selectProperties,
				new QFilter[] { new QFilter("msgentity", "=", "hsas_onholdbill")});
		Map<String, String> sceneMap = new HashMap<>();
		for(DynamicObject template:templates) {
			// A code such as a,b becomes a&b here, and setSceceneFilterValue restores it to a,b
			// before the query runs.
			String msgscene = template.getString("msgscene").replace(',','&');
			String msgscenename = template.getString("msgscenename");
			// The first name seen for a code wins, and HashMap leaves the item order unspecified.
			if(!sceneMap.containsKey(msgscene)) {
				sceneMap.put(msgscene, msgscenename);
			}
		}
		List<ComboItem> items = new ArrayList<>(10);
		for(Map.Entry<String, String> scene:sceneMap.entrySet()) {
			items.add(new ComboItem(new LocaleString(scene.getValue()), scene.getKey()));
		}
		msgsceneFilterColumn.setComboItems(items);
	}
    
    /**
     * 处理过滤条件类型msgscene
     */
    private void setSceceneFilterValue(FilterContainerSearchClickArgs args) {
        Map<String, List<Map<String, List<Object>>>> filterValues = args.getFilterValues();
        List<Map<String, List<Object>>> schemeFilters = filterValues.get("schemefilter");
        if (schemeFilters == null) {
            return;
        }
        // Every scheme filter row is checked, and only rows whose first field name is msgscene are
        // rewritten in place. No row is removed.
        for (int i = schemeFilters.size() - 1; i >= 0; i--) {
            Map<String, List<Object>> schemeFilter = schemeFilters.get(i);
            // Each row is expected to carry a non-empty FieldName list and, for msgscene rows, a
            // Value list.
            List<Object> fieldNames = schemeFilter.get("FieldName");
            if (SWCStringUtils.equals((String)fieldNames.get(0), "msgscene")) {
                List<Object> newFieldNames = new ArrayList<>();
                newFieldNames.add(KEY_TEMPLATESCENCE);
                //修改查询字段
                schemeFilter.put("FieldName", newFieldNames);
                //修改查询条件
                List<Object> values = schemeFilter.get("Value");
                for (int j = 0; j < values.size(); j++) {
                    Object value = values.get(j);
                    if ((value instanceof String)) {
                        // Only string values are converted, for example a&b back to a,b; values of
                        // other types pass through unchanged.
                        values.set(j, ((String)value).replace('&', ','));
                    }
                }
            }
        }
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        // The base handler runs first and sees the msgscene values before they are rewritten.
        super.filterContainerSearchClick(args);
        // 处理过滤条件中的消息场景
        setSceceneFilterValue(args);
    }
   
}
