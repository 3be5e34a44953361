/** Stand-in for the host platform's DynamicObjectCollection: rows of an entry (or of a multi-select field) under their parent. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.entity.MainEntityType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private MainEntityType itemType;
    private DynamicObject parent;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(MainEntityType itemType, DynamicObject parent) {
        this.itemType = itemType;
        this.parent = parent;
    }

    public DynamicObjectCollection(MainEntityType itemType, DynamicObject parent, Collection<DynamicObject> rows) {
        this(itemType, parent);
        addAll(rows);
    }

    public MainEntityType getDynamicObjectType() {
        return itemType;
    }

    public int getRowCount() {
        return size();
    }

    public DynamicObject getParent() {
        return parent;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(itemType);
        add(row);
        return row;
    }

    @Override
    public boolean add(DynamicObject row) {
        if (parent != null && row.getParent() == null) {
            row.setParent(parent);
        }
        return super.add(row);
    }

    @Override
    public void add(int index, DynamicObject row) {
        if (parent != null && row.getParent() == null) {
            row.setParent(parent);
        }
        super.add(index, row);
    }
}
