/*
 * Edits a mail sender record whose password is typed into a separate input field. After binding,
 * that field shows the stored emailpassword only when status is A, and a fixed mask otherwise.
 * Saving writes the field back to emailpassword unless it still holds the mask.
 */
package kd.swc.hsbs.formplugin.web.basedata.mailsender;

import java.util.EventObject;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

public class MailSenderEdit extends SWCDataBaseEdit {

    private static final String KEY_SECRETFIELD = "passwordfield";
    private static final String KEY_EMAILSECRET = "emailpassword";
    private static final String SECRET_MASK = "●●●●●●";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        TextEdit edit = this.getView().getControl(KEY_SECRETFIELD);

        // Marked required on every bind, so the platform's required-field check applies to the
        // input.
        edit.setMustInput(true);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String status = this.getModel().getDataEntity().getString("status");

        String secret = this.getModel().getDataEntity().getString(KEY_EMAILSECRET);
        if (!"A".equals(status)) {
            secret = SECRET_MASK;
        }

        this.getModel().setValue(KEY_SECRETFIELD, secret);
        // Filling the input is not a user edit, so the data-changed flag is reset and the record
        // is not treated as modified just by being opened.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();

        // On save, the input field is copied into emailpassword unless it still shows the mask,
        // and number is set from emailaddress. As a result, number always follows the address.
        if (formOperate.getOperateKey().equals("save")) {
            String pwd = this.getModel().getDataEntity().getString(KEY_SECRETFIELD);
            // A mask left untouched keeps the stored password. Typing exactly the mask characters
            // is treated the same way.
            if (!SECRET_MASK.equals(pwd)) {
                this.getModel().setValue(KEY_EMAILSECRET, pwd);
            }
            String email = this.getModel().getDataEntity().getString("emailaddress");
            this.getModel().setValue("number", email);
        }
    }
}
