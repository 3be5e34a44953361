/** Host platform stand-in (kd.bos): gives a list its rows: the store's rows of the entity that meet the list's filters. */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {
    private String entityName;
    private List<QFilter> filters = new ArrayList<>();

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public void setFilters(List<QFilter> filters) {
        this.filters = filters;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        // This stub reads every matching row of the entity and then cuts the page out in memory,
        // with no select fields and no ordering; the platform's provider asks the data layer for
        // only the page of rows it needs.
        List<DynamicObject> rows = Store.query(entityName, filters.toArray(new QFilter[0]));
        DynamicObjectCollection page = new DynamicObjectCollection(EntityMetadataCache.find(entityName), null);
        for (int i = start; i < rows.size() && i < start + limit; i++) {
            page.add(rows.get(i));
        }
        return page;
    }
}
