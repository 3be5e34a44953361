/*
 * Drives the pay node group edit form through scripted commands and checks how its entry rows,
 * rule links and empty-data panel respond to opening, choosing nodes, submitting and editing time
 * rules. Each test seeds the shared store with groups(), then opens a group by id and status. The
 * link() and nodes() helpers read the model of whatever view is current, so the tests call them
 * only after any rule dialog has been closed. The dialog test relies on this order: open,
 * hyperlink, edit, save or close, then read the row.
 */
package kd.swc.hsbs.formplugin.web.basedata.paynode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import host.HostTestCase;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;

public class PayNodeGrpEditTest extends HostTestCase {
    /** Pay nodes 1-3, a time zone, group 100 (status A, nodes 1 and 2, an end rule on row 1), empty group 101. */
    private void groups(String entity) {
        // The entity name is a parameter so the same rows can seed either the group entity or its
        // history entity. The permission row covers only that entity, and one test clears it to
        // remove edit rights. Row 1's end rule is a JSON string set to work calendar day 30, and
        // it is what the dialog loads.
        data("{'hsbs_paynode': [{'id': 1, 'name': '算薪'}, {'id': 2, 'name': '审批'}, {'id': 3, 'name': '发放'}],"
            + "'inte_timezone': [{'id': 8, 'name': '北京时间'}],"
            + "'perm_userpermission': [{'user': 1, 'app': '/UHLXNRR9KPZ', 'entity': '" + entity + "', 'permitem': '4715a0df000000ac'}],"
            + "'" + entity + "': [{'id': 100, 'status': 'A', 'datastatus': '-5', 'mulpaynode': [1, 2], 'entryentity': ["
            + "{'paynode': 1, 'starttimebox': true, 'endtimebox': true}, {'paynode': 2, 'endtimebox': true, 'endtimecfg': "
            + "'{\"autoCreateEnable\":true,\"radio\":\"workCalendar\",\"workCalDay\":30,\"holidayEnable\":true,"
            + "\"holidayWay\":\"next\",\"specificTime\":3600,\"inteTimeZoneId\":8}'}]},"
            + "{'id': 101, 'status': 'A'}]}");
    }

    /**
     * Link columns hold either a label text or null when the row shows no link, so a plain String
     * cast is enough.
     */
    private String link(String field, int row) {
        return (String) view().getModel().getValue(field, row);
    }

    /**
     * Returns the primary keys of the nodes chosen in the multi-select field, in stored order, so
     * a test can compare them as the text "[1, 2]".
     */
    private List<Object> nodes() {
        List<Object> ids = new ArrayList<>();
        // Each entry of the multi-select collection wraps the chosen node under fbasedataid.
        for (DynamicObject r : view().getModel().getDataEntity().getDynamicObjectCollection("mulpaynode")) {
            ids.add(r.getDynamicObject("fbasedataid").getPkValue());
        }
        return ids;
    }

    @Test
    public void openShowsLinksOrNoDataHint() {
        groups("hsbs_paynodegrp");
        // Row 0 of group 100 ticks both boxes and row 1 ticks only the end box. So row 1 has an
        // end link but a null start link.
        List<String> out = run("open hsbs_paynodegrp 100");
        assertEquals("配置规则", link("starttimeoperation", 0));
        assertEquals("配置规则", link("endtimeoperate", 1));
        assertNull(link("starttimeoperation", 1));
        assertFalse(view().isVisible("nodataflex"));
        // Name and number print as null because the seed gives the group neither.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[hsbs_paynodegrp] opens hsbs_summary {name=null, number=null, status=A")));
        // Group 101 has no rows, so the grid hides and the no-data panel shows in its place.
        run("open hsbs_paynodegrp 101");
        assertFalse(view().isVisible("entryentity"));
        assertTrue(view().isVisible("nodataflex"));
        run("open hsbs_paynodegrp status=ADDNEW");
        assertFalse(view().isVisible("summaryap"));
    }

    @Test
    public void linksAreReadOnlyInViewWithoutPermOrOnOtherStatus() {
        groups("hsbs_paynodegrp");
        // In VIEW status a ticked box gets the view label instead of the configure label.
        run("open hsbs_paynodegrp 100 status=VIEW");
        assertEquals("查看规则", link("endtimeoperate", 0));
        // Group 102 has status C, which also yields the view label even though the form opens
        // editable.
        data("{'hsbs_paynodegrp': [{'id': 102, 'status': 'C', 'entryentity': [{'paynode': 1, 'endtimebox': true}]}]}");
        run("open hsbs_paynodegrp 102");
        assertEquals("查看规则", link("endtimeoperate", 0));
        // Once the permission rows are gone, group 100 at status A becomes read-only as well.
        Store.rows("perm_userpermission").clear();
        run("open hsbs_paynodegrp 100");
        assertEquals("查看规则", link("endtimeoperate", 0));
    }

    @Test
    public void otherEntityIsEditableOnlyWithDataStatusMinus5() {
        groups("hsbs_paynodegrphis");
        // The seeded datastatus of -5 keeps the history entity's link at configure.
        run("open hsbs_paynodegrphis 100");
        assertEquals("配置规则", link("endtimeoperate", 0));
        // Changing datastatus to 1 and then running the confirm-change operation turns the link
        // read-only, and it leaves no unsaved change behind.
        run("set datastatus 1", "op donothing_confirmchange");
        assertEquals("查看规则", link("endtimeoperate", 0));
        assertFalse(view().getModel().getDataChanged());
    }

    @Test
    public void choosingNodesAddsRows() {
        groups("hsbs_paynodegrp");
        // One row is added for each chosen node, in the chosen order, so row 1 holds node 3.
        run("open hsbs_paynodegrp 101", "set mulpaynode 1,3");
        assertEquals(2, view().getModel().getEntryEntity("entryentity").size());
        assertEquals(3L, view().getModel().getEntryEntity("entryentity").get(1).getDynamicObject("paynode").getPkValue());
        assertTrue(view().isVisible("entryentity"));
        assertFalse(view().isVisible("nodataflex"));
    }

    @Test
    public void removingNodesAsksThenRestoresOrDeletes() {
        groups("hsbs_paynodegrp");
        run("open hsbs_paynodegrp 100");
        // Keeping node 2 and adding node 3 drops node 1, and the confirm message names node 1 by
        // its display name.
        assertTrue(run("set mulpaynode 2,3").stream().anyMatch(l -> l.endsWith("是否继续？ (算薪)")));
        run("confirm Cancel");
        // Cancel restores both the selection and the two original rows.
        assertEquals("[1, 2]", nodes().toString());
        assertEquals(2, view().getModel().getEntryEntity("entryentity").size());
        // After Yes, node 1's row is deleted and node 3's row is appended, leaving node 2 then
        // node 3.
        run("set mulpaynode 2,3", "confirm Yes");
        assertEquals(2L, view().getModel().getEntryEntity("entryentity").get(0).getDynamicObject("paynode").getPkValue());
        assertEquals(3L, view().getModel().getEntryEntity("entryentity").get(1).getDynamicObject("paynode").getPkValue());
        // Clearing the selection and confirming removes every row and switches the form back to
        // the no-data panel.
        run("set mulpaynode null", "confirm Yes");
        assertTrue(view().getModel().getEntryEntity("entryentity").isEmpty());
        assertTrue(view().isVisible("nodataflex"));
        assertFalse(view().isVisible("entryentity"));
    }

    @Test
    public void startBoxSetsLinkAndOperationsRelabel() {
        groups("hsbs_paynodegrp");
        run("open hsbs_paynodegrp 100", "row entryentity 1", "set starttimebox true 1");
        assertEquals("配置规则", link("starttimeoperation", 1));
        run("set starttimebox false 1");
        assertNull(link("starttimeoperation", 1));
        // After submit, the link on the newly ticked box reads as a view link. This relabelling
        // does not mark the model as changed, and neither does unsubmit.
        run("set starttimebox true 1", "op submit");
        assertEquals("查看规则", link("starttimeoperation", 1));
        assertFalse(view().getModel().getDataChanged());
        run("op unsubmit");
        assertEquals("配置规则", link("endtimeoperate", 0));
        assertFalse(view().getModel().getDataChanged());
    }

    @Test
    public void linkOpensRuleDialogAndStoresItsRule() {
        groups("hsbs_paynodegrp");
        // Clicking row 1's end link opens the time rule form modally, with the end-date title
        // passed as a custom parameter.
        run("open hsbs_paynodegrp 100", "hyperlink entryentity endtimeoperate 1");
        assertEquals("hsbs_paynodetimecfg", view().getFormShowParameter().getFormId());
        assertEquals(ShowType.Modal, view().getFormShowParameter().getOpenStyle().getShowType());
        assertEquals("截止日期配置规则", view().getFormShowParameter().getCustomParam("title"));
        // Saving the dialog with day 31 writes the rule back as JSON into endtimecfg of the row
        // that opened it. Reopening loads the value back as a BigDecimal.
        run("set workcalday 31", "op donothing_save", "close");
        assertTrue(link("endtimecfg", 1).contains("\"workCalDay\":31"));
        run("hyperlink entryentity endtimeoperate 1");
        assertEquals(new java.math.BigDecimal(31), value("workcalday"));
        run("close", "hyperlink entryentity starttimeoperation 0");
        assertEquals("开始日期配置规则", view().getFormShowParameter().getCustomParam("title"));
        // Answering Yes to the close prompt discards the unsaved change, so row 0 still has no
        // start rule.
        run("set autocreatebox true", "close", "confirm Yes");
        assertNull(link("starttimecfg", 0));
    }
}
