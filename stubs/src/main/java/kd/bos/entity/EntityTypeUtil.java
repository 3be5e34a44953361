/**
 * Host platform stand-in (kd.bos): the filter columns of a query structure: one for each field of
 * its main entity and of each joined entity, and for the number and name of a basedata field,
 * {fieldName: "alias.field", fieldCaption: the entity's and the fields' display names joined by '.'}.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.property.BasedataProp;

public class EntityTypeUtil {
    public List<Map<String, Object>> getFilterColumns(QueryEntityType type) {
        List<Map<String, Object>> columns = new ArrayList<>();
        addColumns(columns, type.getEntityName(), type.getEntityName());
        for (JoinEntity j : type.getJoinEntitys()) {
            addColumns(columns, j.getAlias(), j.getEntityName());
        }
        return columns;
    }

    private static void addColumns(List<Map<String, Object>> columns, String alias, String entity) {
        MainEntityType t = EntityMetadataCache.getDataEntityType(entity);
        String entityCaption = t.getDisplayName() == null ? entity : t.getDisplayName().toString();
        for (IDataEntityProperty p : t.getAllFields().values()) {
            String name = alias + "." + p.getName();
            String caption = entityCaption + "." + caption(p);
            addColumn(columns, name, caption);
            MainEntityType ref = p instanceof BasedataProp ? EntityMetadataCache.find(((BasedataProp) p).getBaseEntityId()) : null;
            for (String sub : ref == null ? new String[0] : new String[] {"number", "name"}) {
                if (ref.findProperty(sub) != null) {
                    addColumn(columns, name + "." + sub, caption + "." + caption(ref.findProperty(sub)));
                }
            }
        }
    }

    private static String caption(IDataEntityProperty p) {
        return p.getDisplayName() == null ? p.getName() : p.getDisplayName().toString();
    }

    private static void addColumn(List<Map<String, Object>> columns, String name, String caption) {
        Map<String, Object> m = new HashMap<>();
        m.put("fieldName", name);
        m.put("fieldCaption", caption);
        columns.add(m);
    }
}
