/** Host platform stand-in (kd.bos): the event a list fires when it builds its filter panel (common and scheme filter columns). */
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs extends EventObject {
    private final FilterContainerInitEvent event;

    public FilterContainerInitArgs(Object source, List<FilterColumn> common, List<FilterColumn> scheme) {
        super(source);
        this.event = new FilterContainerInitEvent(common, scheme);
    }

    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return event;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return event.getCommonFilterColumns();
    }

    public List<FilterColumn> getSchemeFilterColumns() {
        return event.getSchemeFilterColumns();
    }

    public FilterColumn getFilterColumn(String fieldName) {
        List<FilterColumn> all = new ArrayList<>(event.getCommonFilterColumns());
        all.addAll(event.getSchemeFilterColumns());
        for (FilterColumn c : all) {
            if (c.getFieldName().equals(fieldName)) {
                return c;
            }
        }
        return null;
    }

    public static class FilterContainerInitEvent {
        private final List<FilterColumn> commonFilterColumns;
        private final List<FilterColumn> schemeFilterColumns;

        FilterContainerInitEvent(List<FilterColumn> common, List<FilterColumn> scheme) {
            this.commonFilterColumns = common;
            this.schemeFilterColumns = scheme;
        }

        public List<FilterColumn> getCommonFilterColumns() {
            return commonFilterColumns;
        }

        public List<FilterColumn> getSchemeFilterColumns() {
            return schemeFilterColumns;
        }
    }
}
