/** Stand-in for the host platform's BasedataProp: a field that refers to a row of another entity. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class BasedataProp extends DynamicProperty {
    public BasedataProp(String name, String kind) {
        super(name, kind);
    }

    public String getBaseEntityId() {
        return getRefEntity();
    }

    public MainEntityType getComplexType() {
        return EntityMetadataCache.getDataEntityType(getRefEntity());
    }
}
