/** Stand-in for the host platform's EntryProp: an entry (rows) of an entity. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;

public class EntryProp extends DynamicProperty {
    public EntryProp(String name, String kind) {
        super(name, kind);
    }

    public MainEntityType getItemType() {
        return getDynamicCollectionItemPropertyType();
    }

    public MainEntityType getDynamicCollectionItemPropertyType() {
        return ((MainEntityType) getParent()).getEntryType(getName());
    }
}
