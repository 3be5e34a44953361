/**
 * Host platform stand-in (kd.bos): the filter columns of a query structure: one per select field,
 * {fieldName: the select alias, fieldCaption: display names along its path joined by '.'}.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;

public class EntityTypeUtil {
    public List<Map<String, Object>> getFilterColumns(QueryEntityType type) {
        List<Map<String, Object>> columns = new ArrayList<>();
        for (QuerySelectField f : type.getSelectFields()) {
            Map<String, Object> m = new HashMap<>();
            m.put("fieldName", f.getAlias());
            m.put("fieldCaption", caption(type, f.getAlias()));
            columns.add(m);
        }
        return columns;
    }

    private static String caption(QueryEntityType type, String alias) {
        String[] parts = alias.split("\\.");
        MainEntityType at = null;
        List<String> names = new ArrayList<>();
        if (parts[0].equals(type.getEntityName())) {
            at = EntityMetadataCache.find(type.getEntityName());
        } else {
            for (JoinEntity j : type.getJoinEntitys()) {
                if (j.getAlias().equals(parts[0])) {
                    at = EntityMetadataCache.find(j.getEntityName());
                }
            }
        }
        names.add(at == null || at.getDisplayName() == null ? parts[0] : at.getDisplayName().toString());
        for (int i = 1; i < parts.length; i++) {
            DynamicProperty p = at == null ? null : at.findProperty(parts[i]);
            names.add(p == null || p.getDisplayName() == null ? parts[i] : p.getDisplayName().toString());
            at = p == null ? null : EntityMetadataCache.find(p.getRefEntity());
        }
        return String.join(".", names);
    }
}
