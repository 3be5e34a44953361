/** Salary platform library replacement (kd.swc.hsbp): the base of salary basedata list plug-ins. */
package kd.swc.hsbp.formplugin.web;

import java.util.List;
import java.util.Map;

import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.list.plugin.AbstractListPlugin;

public abstract class SWCDataBaseList extends AbstractListPlugin {
    /** The create org searched in the filter panel is kept in the page cache as "createOrg", the list's current org. */
    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        for (List<Map<String, List<Object>>> filters : args.getFilterValues().values()) {
            for (Map<String, List<Object>> f : filters) {
                List<Object> names = f.get("FieldName");
                List<Object> values = f.get("Value");
                if (names != null && !names.isEmpty() && String.valueOf(names.get(0)).startsWith("createorg")
                    && values != null && !values.isEmpty()) {
                    getPageCache().put("createOrg", String.valueOf(values.get(0)));
                }
            }
        }
    }
}
