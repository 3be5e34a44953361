/** Host platform stand-in (kd.bos): the control of a field; its must-input state is kept by the view. */
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;
import kd.bos.mvc.base.BaseView;

public class FieldEdit extends Control {
    public void setMustInput(boolean mustInput) {
        ((BaseView) view).setMustInput(key, mustInput);
    }

    public boolean isMustInput() {
        return ((BaseView) view).isMustInput(key);
    }

    public IDataEntityProperty getProperty() {
        return view.getModel().getProperty(key);
    }

    public String getFieldKey() {
        return key;
    }
}
