/** Salary platform library replacement (kd.swc.hsbp): limits the pay frequency F7 to a country's frequencies and the general ones. */
package kd.swc.hsbp.business.cal.helper;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.area.AreaHelper;

public class CalFrequencyFilterHelper {
    public static void setCalFrequencyFilter(BeforeF7SelectEvent evt, Long countryId) {
        ListShowParameter p = (ListShowParameter) evt.getFormShowParameter();
        QFilter filter = countryId == null || countryId == 0L ? new QFilter(AreaHelper.AREATYPE, "=", AreaHelper.AREATYPE_GENERAL)
            : AreaHelper.addCountryFilter(countryId);
        p.getListFilterParameter().getQFilters().add(filter);
    }
}
