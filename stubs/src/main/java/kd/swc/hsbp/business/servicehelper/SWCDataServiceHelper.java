/** Salary platform library replacement (kd.swc.hsbp): reads rows of one entity from the store. */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class SWCDataServiceHelper {
    private final String entityName;

    public SWCDataServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    private List<DynamicObject> rows(QFilter[] filters, String orderBys) {
        List<DynamicObject> list = new ArrayList<>();
        for (DynamicObject r : Store.query(entityName, filters)) {
            list.add(Store.copy(r));
        }
        if (orderBys != null && !orderBys.trim().isEmpty()) {
            String[] order = orderBys.trim().split("\\s+");
            Comparator<DynamicObject> c = Comparator.comparing(o -> {
                Object v = o.get(order[0]);
                return v == null ? "" : v instanceof Number ? String.format("%020d", ((Number) v).longValue()) : v.toString();
            });
            list.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? c.reversed() : c);
        }
        return list;
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return rows(filters, null).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBys) {
        return rows(filters, orderBys).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(Object[] pkIds) {
        return rows(new QFilter[] {new QFilter("id", "in", pkIds)}, null).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        List<DynamicObject> list = rows(filters, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public DynamicObject queryOne(Object pkId) {
        DynamicObject r = Store.find(entityName, pkId);
        return r == null ? null : Store.copy(r);
    }

    public DynamicObject queryOriginalOne(String selectProperties, QFilter[] filters) {
        return queryOne(selectProperties, filters);
    }

    public int count(QFilter[] filters) {
        return Store.query(entityName, filters).size();
    }

    /** A new, empty row of one of the entity's entries. */
    public DynamicObject generateEmptyEntryDynamicObject(String entryKey) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName).getEntryType(entryKey);
        return type.createInstance();
    }
}
