/** Host platform stand-in (kd.bos): the control of a combo field and the options set at run time. */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.mvc.base.BaseView;

public class ComboEdit extends FieldEdit {
    private List<ComboItem> comboItems = new ArrayList<>();

    public void setComboItems(List<ComboItem> items) {
        this.comboItems = items;
        ((BaseView) view).getLog().add("options " + key + ": " + items);
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }
}
