/** Host platform stand-in (kd.bos): a filter grid: its columns, entity, shown value and the condition the user edits. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterCondition;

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
    }

    public FilterGridState getFilterGridState() {
        return filterGridState;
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
