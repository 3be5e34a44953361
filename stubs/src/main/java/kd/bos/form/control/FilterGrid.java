/**
 * Host platform stand-in (kd.bos): a filter grid: its columns, entity, shown value and the
 * condition the user edits (the host adds rows with addFilterRow).
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.mvc.base.BaseView;

public class FilterGrid extends Control {
    private List<Map<String, Object>> filterColumns = new ArrayList<>();
    private String entityNumber;
    private FilterCondition value;
    private final FilterGridState filterGridState = new FilterGridState();

    public List<Map<String, Object>> getFilterColumns() {
        return filterColumns;
    }

    public void setFilterColumns(List<Map<String, Object>> filterColumns) {
        this.filterColumns = filterColumns;
        List<String> shown = new ArrayList<>();
        for (Map<String, Object> c : filterColumns) {
            shown.add(c.get("fieldCaption") + " (" + c.get("fieldName") + ")");
        }
        ((BaseView) view).getLog().add("filter columns " + key + ": " + String.join(", ", shown));
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public FilterCondition getValue() {
        return value;
    }

    public void SetValue(FilterCondition value) {
        this.value = value;
        ((BaseView) view).getLog().add("filter " + key + ": " + describe(value));
    }

    public FilterGridState getFilterGridState() {
        return filterGridState;
    }

    /** The user adds a row to the condition. */
    public void addFilterRow(String fieldName, String compareType, Object... values) {
        SimpleFilterRow row = new SimpleFilterRow();
        row.setFieldName(fieldName);
        row.setCompareType(compareType);
        row.setValue(new ArrayList<>(Arrays.asList(values)));
        filterGridState.getFilterCondition().getFilterRow().add(row);
        ((BaseView) view).getLog().add("filter " + key + ": " + describe(filterGridState.getFilterCondition()));
    }

    private static String describe(FilterCondition c) {
        List<String> rows = new ArrayList<>();
        for (SimpleFilterRow r : c == null ? new ArrayList<SimpleFilterRow>() : c.getFilterRow()) {
            rows.add(r.getFieldName() + " " + r.getCompareType() + " " + r.getValue());
        }
        return rows.isEmpty() ? "(none)" : String.join(" and ", rows);
    }

    /** The condition as the user has edited it. */
    public static class FilterGridState {
        private FilterCondition filterCondition = new FilterCondition();

        public FilterCondition getFilterCondition() {
            return filterCondition;
        }

        public void setState(FilterCondition filterCondition) {
            this.filterCondition = filterCondition;
        }
    }
}
