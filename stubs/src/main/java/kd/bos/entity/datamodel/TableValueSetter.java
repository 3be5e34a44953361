/** Host platform stand-in (kd.bos): the values of several new entry rows, by field. */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;

public class TableValueSetter {
    private final List<String> fields = new ArrayList<>();
    private final List<List<Object>> columns = new ArrayList<>();

    public TableValueSetter(String... fields) {
        for (String f : fields) {
            addField(f);
        }
    }

    public void addField(String field, Object... values) {
        fields.add(field);
        List<Object> column = new ArrayList<>();
        for (Object v : values) {
            column.add(v);
        }
        columns.add(column);
    }

    public void addRow(Object... values) {
        for (int i = 0; i < fields.size(); i++) {
            columns.get(i).add(values != null && i < values.length ? values[i] : null);
        }
    }

    public List<String> getFields() {
        return fields;
    }

    public int getCount() {
        int n = 0;
        for (List<Object> c : columns) {
            n = Math.max(n, c.size());
        }
        return n;
    }

    public Object get(String field, int row) {
        List<Object> column = columns.get(fields.indexOf(field));
        return row < column.size() ? column.get(row) : null;
    }
}
