/**
 * Salary platform library replacement (kd.swc.hsbp): the area type (1 general, 2 a given country)
 * and country of salary base data: the country is shown and required for area type 2, hidden and
 * cleared otherwise.
 */
package kd.swc.hsbp.business.area;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.orm.query.QFilter;

public class AreaHelper {
    public static final String AREATYPE = "areatype";
    public static final String COUNTRY = "country";
    public static final String AREATYPE_GENERAL = "1";
    public static final String AREATYPE_ASSIGN = "2";

    public static void initAreaTypeAndcountryStatus(IDataModel model, IFormView view) {
        boolean assign = AREATYPE_ASSIGN.equals(model.getValue(AREATYPE));
        view.setVisible(assign, COUNTRY);
        ((FieldEdit) view.getControl(COUNTRY)).setMustInput(assign);
    }

    public static void setAreaTypeAndcountryStatus(IDataModel model, IFormView view) {
        initAreaTypeAndcountryStatus(model, view);
        if (!AREATYPE_ASSIGN.equals(model.getValue(AREATYPE))) {
            model.setValue(COUNTRY, null);
        }
    }

    /** The answer to the confirm of a country change: Yes clears the entries, otherwise the old country (the confirm's custom value) is put back. */
    public static void confirmAfterModifyCountry(MessageBoxClosedEvent e, AbstractFormDataModel model, IFormView view,
        String countryKey, String[] entryKeys) {
        String key = countryKey == null ? COUNTRY : countryKey;
        if (MessageBoxResult.Yes.equals(e.getResult())) {
            for (String entryKey : entryKeys) {
                model.deleteEntryData(entryKey);
                view.updateView(entryKey);
            }
        } else {
            model.beginInit();
            String old = e.getCustomVaule();
            model.setValue(key, old == null || old.isEmpty() ? null : Long.valueOf(old));
            model.endInit();
            view.updateView(key);
        }
    }

    /** Rows usable in a country: those of that country and the general ones. */
    public static QFilter addCountryFilter(Long countryId) {
        QFilter filter = new QFilter(COUNTRY + ".id", "=", countryId);
        return filter.or(AREATYPE, "=", AREATYPE_GENERAL);
    }
}
