/*
 * Checks the tax item mapping scheme form: salary items and tax items are added through list
 * pickers filtered by the chosen country, tax items need a country, and saving with empty entries
 * asks first. items() seeds salary items and tax items that differ in status, enable, calblock,
 * area type and country. listed() renders the current list view as one string of form id, bill
 * form id and row ids, so a single assert captures what the picker offers.
 */
package kd.swc.hsbs.formplugin.web.taxmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.HostTestCase;
import host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;

public class TaxItemMappingSchemeEditTest extends HostTestCase {
    /**
     * Salary items 1 and 5 are the only ones listed for country 1. Items 2, 3 and 6 differ from
     * item 1 in status, calblock and country respectively, and 1010 is left out although its
     * fields match item 1. Tax items 51 and 52 are listed, while 53 has country 2 and 54 is
     * disabled.
     */
    private void items() {
        data("{'bd_country': [{'id': 1}, {'id': 2}], 'hsbs_salaryitem': ["
            + "{'id': 1, 'status': 'C', 'enable': '1', 'taxtag': '1', 'calblock': '0', 'areatype': '1'},"
            + "{'id': 2, 'status': 'B', 'enable': '1', 'taxtag': '1', 'calblock': '0', 'areatype': '1'},"
            + "{'id': 3, 'status': 'C', 'enable': '1', 'taxtag': '1', 'calblock': '1', 'areatype': '1'},"
            + "{'id': 5, 'status': 'C', 'enable': '1', 'taxtag': '1', 'calblock': '0', 'areatype': '2', 'country': 1},"
            + "{'id': 6, 'status': 'C', 'enable': '1', 'taxtag': '1', 'calblock': '0', 'areatype': '2', 'country': 2},"
            + "{'id': 1010, 'status': 'C', 'enable': '1', 'taxtag': '1', 'calblock': '0', 'areatype': '1'}],"
            + "'sitbs_taxitem': [{'id': 51, 'country': 1, 'status': 'C', 'enable': '1'}, {'id': 52, 'country': 1, 'status': 'C', 'enable': '1'},"
            + "{'id': 53, 'country': 2, 'status': 'C', 'enable': '1'}, {'id': 54, 'country': 1, 'status': 'C', 'enable': '0'}]}");
    }

    /**
     * Form id, then bill form id, then each listed row's id, all separated by spaces.
     */
    private String listed() {
        ListView list = (ListView) view();
        StringBuilder s = new StringBuilder(list.getFormShowParameter().getFormId() + " " + list.getBillFormId());
        list.getRows().forEach(r -> s.append(' ').append(r.getLong("id")));
        return s.toString();
    }

    @Test
    public void addSalaryItemsAndTaxItemsByCountry() {
        items();
        run("open hsbs_taxitemmapscheme status=ADDNEW", "set country 1", "op donothing_addsalaryitem");
        assertTrue(((ListShowParameter) view().getFormShowParameter()).isMultiSelect());
        assertEquals("bos_listf7 hsbs_salaryitem 1 5", listed());
        // With 1 and 5 picked, the next salary picker lists nothing.
        run("pick 1 5", "op donothing_addsalaryitem");
        assertEquals("bos_listf7 hsbs_salaryitem", listed());
        // Closing the empty picker returns to the scheme form. The tax picker then offers only
        // country 1's enabled items.
        run("close", "op donothing_addtaxitem");
        assertEquals("sitbs_taxitemtreelistf7 sitbs_taxitem 51 52", listed());
        run("pick 52");
        // The salary picks fill salarymapentry in the order 1, 5, and the tax pick fills
        // taxmapentry.
        assertEquals(2, view().getModel().getEntryRowCount("salarymapentry"));
        assertEquals(5L, view().getModel().getEntryRowEntity("salarymapentry", 1).getLong("presalaryitem.id"));
        assertEquals(52L, view().getModel().getEntryRowEntity("taxmapentry", 0).getLong("aftertaxitem.id"));
        assertTrue(run("op save").contains("[hsbs_taxitemmapscheme] operation save done"));
    }

    @Test
    public void taxItemsNeedCountry() {
        items();
        run("open hsbs_taxitemmapscheme status=ADDNEW");
        // With no country, the tax picker does not open at all.
        assertTrue(run("op donothing_addtaxitem").contains("[hsbs_taxitemmapscheme] tip: 请先选择国家地区后在进行操作！"));
        assertNull(view().getOpenChild());
    }

    @Test
    public void saveWithEmptyEntryAsks() {
        items();
        // Saving with no mapping rows asks first. Cancel stores nothing, and Yes stores the
        // scheme.
        run("open hsbs_taxitemmapscheme status=ADDNEW", "set number M1", "op save");
        assertNotNull(view().getPendingConfirm());
        run("confirm Cancel");
        assertTrue(Store.rows("hsbs_taxitemmapscheme").isEmpty());
        run("op save", "confirm Yes");
        assertEquals("M1", Store.rows("hsbs_taxitemmapscheme").get(0).getString("number"));
    }
}
