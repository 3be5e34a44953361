/** Host platform stand-in (kd.bos): a column of a list's filter panel, with its options, default and must-input state. */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.ComboItem;

public class FilterColumn {
    private final String fieldName;
    private List<ComboItem> comboItems = new ArrayList<>();
    private Object defaultValue;
    private boolean mustInput;

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    @Override
    public String toString() {
        return fieldName + (mustInput ? " (must input)" : "") + (defaultValue == null ? "" : " default=" + defaultValue)
            + (comboItems.isEmpty() ? "" : " options=" + comboItems);
    }
}
