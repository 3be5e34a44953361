/** Host platform stand-in (kd.bos): the control of a basedata field: its F7 listeners and the filters of its F7 list. */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends FieldEdit {
    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();
    private final List<AfterF7SelectListener> afterF7SelectListeners = new ArrayList<>();
    private List<QFilter> qFilters = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        afterF7SelectListeners.add(listener);
    }

    public List<BeforeF7SelectListener> getBeforeF7SelectListeners() {
        return beforeF7SelectListeners;
    }

    public List<AfterF7SelectListener> getAfterF7SelectListeners() {
        return afterF7SelectListeners;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public void setQFilter(QFilter qFilter) {
        qFilters = new ArrayList<>();
        qFilters.add(qFilter);
    }

    /** Clicking a basedata field (also from code) opens its F7. */
    @Override
    public void click() {
        showF7(-1);
    }

    /** Opens the F7 list of the field (of an entry row, or -1): the before-F7 listeners may cancel it or change its filters. */
    public void showF7(int row) {
        BaseView v = (BaseView) view;
        DynamicProperty p = v.getFormType().findProperty(key);
        ListShowParameter lp = ShowFormHelper.createShowListForm(p.getRefEntity(), "mulbasedata".equals(p.getKind()));
        lp.getListFilterParameter().getQFilters().addAll(qFilters);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(this, p, row, lp);
        for (BeforeF7SelectListener l : new ArrayList<>(beforeF7SelectListeners)) {
            l.beforeF7Select(e);
        }
        if (e.isCancel()) {
            v.getLog().add("F7 of " + key + " cancelled");
            return;
        }
        v.showForm(e.getFormShowParameter());
        ((ListView) v.getOpenChild()).setF7Field(key, row);
    }
}
