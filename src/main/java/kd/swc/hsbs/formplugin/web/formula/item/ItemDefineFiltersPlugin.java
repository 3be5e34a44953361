/*
 * Drives a dialog where the user builds a data-range filter over the fields of a query entity.
 * When it is opened with a non-blank oper and an initdata map, afterCreateNewData first fills the
 * filter grid's column list from the query named by queryNumber. It then restores any earlier
 * condition from its datafilter JSON, so reopening the dialog keeps prior settings. On OK the
 * grid's condition is serialized and returned to the parent as JSON under the datafilter key, or
 * null when the condition has no rows; cancel just closes.
 */
package kd.swc.hsbs.formplugin.web.formula.item;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.common.util.SWCObjectUtils;

/**
 * 数据范围过滤条件设置
 */
public class ItemDefineFiltersPlugin extends AbstractFormPlugin {

	private static Log logger = LogFactory.getLog(ItemDefineFiltersPlugin.class);

	@Override
	public void registerListener(EventObject e) {
		this.addClickListeners(new String[]{"btncancel", "btnok"});
	}

	@Override
	public void initialize() {
		super.initialize();
	}

	/**
	 * 多次打开过滤器保持原有设置
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);

		FormShowParameter showParam = this.getView().getFormShowParameter();
		String oper = (String) showParam.getCustomParam("oper");
		// Only a blank oper stops here; any non-blank value goes on to load the columns.
		if (StringUtils.isBlank(oper) && !"modify".equals(oper) && !"add".equals(oper)) {
			return;
		}
		Object initdata = showParam.getCustomParam("initdata");
		if (initdata == null) {
			return;
		}
		Map<String, String> oldData = (Map<String, String>) initdata;

		// 初始化过滤条件
		initFilterCondition(oldData.get("queryNumber"));
		// 修改状态赋值
		Object datafilter = oldData.get("datafilter");
		if (!SWCObjectUtils.isEmpty(datafilter)) {
			setDataFilter(datafilter.toString());
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		FormShowParameter showParam = this.getView().getFormShowParameter();
		String oper = (String) showParam.getCustomParam("oper");
		if (StringUtils.isBlank(oper) && !"modify".equals(oper) && !"add".equals(oper)) {
			return;
		}
		Object initdata = showParam.getCustomParam("initdata");
		if (initdata == null) {
			return;
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		String key = ((Control) evt.getSource()).getKey();
		if ("btnok".equals(key)) {
			// Serialization and grid failures are shown to the user as an error message and the
			// dialog stays open, because close is only reached on success.
			try {
				this.returnDataToParentAndClose();
			} catch (IOException e) {
				this.getView().showErrorNotification(e.getMessage());
			} catch (RuntimeException e) {
				this.getView().showErrorNotification(e.getMessage());
			}
		} else if ("btncancel".equals(key)) {
			this.getView().close();
		}
	}

	private void returnDataToParentAndClose() throws IOException {
		Map<String, Object> data = this.getDataFilter();
		// A null from getDataFilter is passed on as is, so the parent gets no return data rather
		// than an empty filter.
		this.getView().returnDataToParent(data == null ? null : SerializationUtils.toJsonString(data));
		this.getView().close();

	}

	private Map<String, Object> getDataFilter() {
		Map<String, Object> data = new HashMap<>();
		FilterGrid filterGrid = (FilterGrid) this.getControl("filterGridap");
		//从页面取过滤条件
		FilterGrid.FilterGridState fgs = filterGrid.getFilterGridState();
		FilterCondition filterCondition = fgs.getFilterCondition();

		List<SimpleFilterRow> filteList = filterCondition.getFilterRow();
		// A condition with no rows counts as no filter at all.
		if (filteList == null || filteList.isEmpty()) {
			return null;
		}

		String filterJson = SerializationUtils.toJsonString(filterCondition);
		data.put("datafilter", filterJson);
		return data;
	}

	private void setDataFilter(String dataStr) {
		//过滤条件 SDK对象
		FilterCondition filterCondition = SerializationUtils.fromJsonString(
				dataStr, FilterCondition.class);

		FilterGrid filterGrid = this.getControl("filterGridap");
		filterGrid.SetValue(filterCondition);
		// Setting the state as well as the value means the later read in getDataFilter, which goes
		// through the grid state, sees the restored condition even if the user changes nothing.
		filterGrid.getFilterGridState().setState(filterCondition);
	}

	/**
	 * 初始化过滤条件
	 *
	 * @param queryNum 查询结构编码
	 */
	private void initFilterCondition(String queryNum) {
		FilterGrid filterGrid = (FilterGrid) this.getView().getControl("filtergridap");
		FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
		FilterCondition fc = filterGridState.getFilterCondition();
		List<SimpleFilterRow> filterRows = fc.getFilterRow();
		// 清除所有维度的过滤条件
		filterRows.clear();

		EntityTypeUtil entityTypeUtil = new EntityTypeUtil();
		// The cast requires queryNum to name entity metadata of the QueryEntityType kind.
		QueryEntityType queryEntityType = (QueryEntityType) EntityMetadataCache.getDataEntityType(queryNum);
		// 获取所有可用的过滤字段
		List<Map<String, Object>> filterColumns = entityTypeUtil.getFilterColumns(queryEntityType);
		// 获取关联辅助字段
		List<JoinEntity> childEntities = queryEntityType.getJoinEntitys();
		// 关联实体别名与显示名称的映射，用于排除关联实体的number、name字段并修正字段标题
		Map<String, String> fieldMap = new HashMap<>(16);
		for (JoinEntity joinEntity : childEntities) {
			fieldMap.put(joinEntity.getAlias(), joinEntity.getDisplayName());
		}
		// 获取选择字段字段的id
		List<QuerySelectField> selectFields = queryEntityType.getSelectFields();
		List<String> fieldIds = new ArrayList<>(selectFields.size());
		for (QuerySelectField querySelectField : selectFields) {
			fieldIds.add(querySelectField.getAlias());
		}
		List<Map<String, Object>> filterList = new ArrayList<>(10);
		// A column is kept only if its fieldName is one of the query's selected field aliases and
		// is not an identifying field of a joined entity; for example, with a join alias org, the
		// columns org.number, org.name and org.parentnumber are dropped, while org.level is kept.
		for (Map<String, Object> map : filterColumns) {
			String fieldName = (String) map.get("fieldName");
			if (!fieldIds.contains(fieldName)) {
				continue;
			}
			boolean filterTag = false;
			for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
				if (fieldName.equals(entry.getKey() + ".number") || fieldName.equals(entry.getKey() + ".name")) {
					filterTag = true;
				}
				// 判断是否为关联实体的其他number字段
				String pattern = entry.getKey() + "\\.(\\w)*number";
				// Pattern.matches needs the whole name to match, so org.number and org.xnumber
				// match but org.numberx does not.
				if (Pattern.matches(pattern, fieldName)) {
					filterTag = true;
				}
				// Captions of every field under a joined alias are rewritten as the join's display
				// name plus the caption from its first dot on; for example, caption Org.Level
				// under display name Department becomes Department.Level.
				if (fieldName.startsWith(entry.getKey() + ".")) {
					String fieldCaption = (String) map.get("fieldCaption");
					int index = fieldCaption.indexOf('.');
					String result = fieldCaption.substring(index);
					map.put("fieldCaption", entry.getValue() + result);
				}
			}
			// Excluded columns are only logged, with their possibly rewritten caption.
			if (!filterTag) {
				filterList.add(map);
			} else {
				logger.info(String.format("排除过滤字段:%s", map.get("fieldCaption")));
			}
		}
		// Hands the emptied condition back to the grid and refreshes the control so the new column
		// list shows.
		filterGrid.setFilterColumns(filterList);
		filterGrid.setEntityNumber(queryNum);
		filterGrid.SetValue(fc);
		this.getView().updateView("filtergridap");
	}
}
