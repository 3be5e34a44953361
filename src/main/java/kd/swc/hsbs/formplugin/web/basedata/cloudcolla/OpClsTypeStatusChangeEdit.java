/*
 * Sets up a form opened from a list. When the list's bill form id equals this view's entity id,
 * the form switches to edit status, shows save and cancel, hides close, and enables the alias and
 * description fields. Otherwise it shows only the close button. A form whose parent is not a list
 * view is left as it is.
 */
package kd.swc.hsbs.formplugin.web.basedata.cloudcolla;

import java.util.EventObject;

import kd.bos.bill.IBillPlugin;
import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.list.ListView;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class OpClsTypeStatusChangeEdit extends AbstractFormPlugin implements IBillPlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView view = getView();
        IFormView parentView = view.getParentView();
        if (parentView instanceof ListView) {
            ListView listView = (ListView) parentView;
            String parentEntityId = listView.getBillFormId();
            // A different entity id leaves the status untouched here; only the button visibility
            // changes.
            if (SWCStringUtils.equals(parentEntityId, view.getEntityId())) {
                view.setStatus(OperationStatus.EDIT);
                view.setVisible(Boolean.TRUE, "btncancel", "btnsave");
                view.setVisible(Boolean.FALSE, "btnclose");
                view.setEnable(Boolean.TRUE, "alias", "description");
            } else {
                view.setVisible(Boolean.TRUE, "btnclose");
                view.setVisible(Boolean.FALSE, "btncancel", "btnsave");
            }
        }
    }
}
