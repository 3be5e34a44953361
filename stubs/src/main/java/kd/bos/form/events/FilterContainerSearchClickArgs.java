/**
 * Host platform stand-in (kd.bos): the event a list fires when its filter is searched; the filter
 * values are {"schemefilter": [{"FieldName": [...], "Value": [...]}]}.
 */
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class FilterContainerSearchClickArgs extends EventObject {
    private final Map<String, List<Map<String, List<Object>>>> filterValues;

    public FilterContainerSearchClickArgs(Object source, Map<String, List<Map<String, List<Object>>>> filterValues) {
        super(source);
        this.filterValues = filterValues;
    }

    public Map<String, List<Map<String, List<Object>>>> getFilterValues() {
        return filterValues;
    }
}
