/** Host platform stand-in (kd.bos): a list column as packageData sees it. */
package kd.bos.entity.list.column;

import kd.bos.list.IListColumn;

public class ColumnDesc implements IListColumn {
    private final String fieldKey;

    public ColumnDesc(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getListFieldKey() {
        return fieldKey;
    }

    @Override
    public String toString() {
        return fieldKey;
    }
}
