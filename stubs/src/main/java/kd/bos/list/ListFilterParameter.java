/** Host platform stand-in (kd.bos): the filters a list opens with. */
package kd.bos.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter implements Serializable {
    private List<QFilter> qFilters = new ArrayList<>();
    private QFilter filter;

    public ListFilterParameter() {
    }

    public ListFilterParameter(QFilter filter) {
        this.filter = filter;
    }

    /**
     * The orderBy argument is ignored in this stub; the platform class keeps it as the list's sort
     * order.
     */
    public ListFilterParameter(List<QFilter> qFilters, String orderBy) {
        this.qFilters = qFilters == null ? new ArrayList<>() : qFilters;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public QFilter getFilter() {
        return filter;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }
}
