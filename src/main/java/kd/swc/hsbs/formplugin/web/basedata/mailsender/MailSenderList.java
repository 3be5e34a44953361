/*
 * Sets the caption of the mail sender form opened from the list: a new-sender title when adding
 * and a sender title when editing. Other statuses, such as view, keep the default caption.
 */
package kd.swc.hsbs.formplugin.web.basedata.mailsender;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.StyleCss;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

public class MailSenderList extends SWCDataBaseList {

    public void beforeShowBill(BeforeShowBillFormEvent e) {
        BillShowParameter showParameter = e.getParameter();
        OperationStatus status = showParameter.getStatus();

        if (status.equals(OperationStatus.ADDNEW)) {
            // Captions are loaded from the swc-hsbs-formplugin resources under keys
            // MailSenderList_0 and MailSenderList_1, with the Chinese text as the fallback.
            String caption = ResManager.loadKDString("新增发件人邮箱", "MailSenderList_0", "swc-hsbs-formplugin");
            showParameter.setCaption(caption);
        } else if (status.equals(OperationStatus.EDIT)) {
            String caption = ResManager.loadKDString("发件人邮箱", "MailSenderList_1", "swc-hsbs-formplugin");
            showParameter.setCaption(caption);
        }
    }

    private StyleCss setStyleCss(String width, String hight) {
        StyleCss css = new StyleCss();
        css.setWidth(width);
        css.setHeight(hight);
        return css;
    }
}
