/*
 * Checks the mail sender form and list: which password the form shows on open, how save copies the
 * password field and address onto the stored record, refusal of an empty address, and the captions
 * the list gives the form for new, modify and view.
 */
package kd.swc.hsbs.formplugin.web.basedata.mailsender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.HostTestCase;
import host.Store;

public class MailSenderTest extends HostTestCase {
    private void senders() {
        // Sender 1 has status A and sender 2 status B, each with its own stored password.
        data("{'hsbs_mailsender': [{'id': 1, 'number': 'pay@a.test', 'emailaddress': 'pay@a.test', 'emailpassword': 'p1', 'status': 'A'},"
            + "{'id': 2, 'number': 'hr@a.test', 'emailaddress': 'hr@a.test', 'emailpassword': 'p2', 'status': 'B'}]}");
    }

    @Test
    public void openShowsStoredPasswordOnlyForStatusA() {
        senders();
        run("open hsbs_mailsender 1");
        assertEquals("p1", value("passwordfield"));
        assertTrue(view().isMustInput("passwordfield"));
        assertFalse(view().getModel().getDataChanged());
        run("open hsbs_mailsender 2");
        // For status B the field shows a fixed mask instead of the stored password.
        assertEquals("●●●●●●", value("passwordfield"));
    }

    @Test
    public void saveCopiesPasswordAndAddress() {
        senders();
        run("open hsbs_mailsender 1", "set emailaddress new@a.test", "set passwordfield np", "op save");
        assertEquals("np", Store.find("hsbs_mailsender", 1).getString("emailpassword"));
        assertEquals("new@a.test", Store.find("hsbs_mailsender", 1).getString("number"));
    }

    @Test
    public void saveKeepsPasswordBehindMask() {
        senders();
        // Saving while the mask is still in the field keeps the stored password; only a typed
        // value replaces it.
        run("open hsbs_mailsender 2", "set name hr", "op save");
        assertEquals("p2", Store.find("hsbs_mailsender", 2).getString("emailpassword"));
        run("set passwordfield np", "op save");
        assertEquals("np", Store.find("hsbs_mailsender", 2).getString("emailpassword"));
    }

    @Test
    public void saveWithEmptyAddressIsRefused() {
        senders();
        run("open hsbs_mailsender 1", "set emailaddress null");
        assertTrue(run("op save").stream().anyMatch(l -> l.contains("请填写“邮箱地址”")));
        // The refused save leaves the stored number unchanged.
        assertEquals("pay@a.test", Store.find("hsbs_mailsender", 1).getString("number"));
    }

    @Test
    public void listCaptionsFollowStatus() {
        senders();
        run("list hsbs_mailsender", "op new");
        assertEquals("新增发件人邮箱", view().getFormShowParameter().getCaption());
        run("close", "select 2", "op modify");
        assertEquals("发件人邮箱", view().getFormShowParameter().getCaption());
        run("close", "op view");
        // Opening with view sets no caption.
        assertEquals(null, view().getFormShowParameter().getCaption());
    }
}
