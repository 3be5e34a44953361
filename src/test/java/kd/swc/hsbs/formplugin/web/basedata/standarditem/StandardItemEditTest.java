/*
 * Checks the standard item edit form against seeded countries, calculation frequencies and two
 * items. Opening an item locks or hides fields depending on the record. Area type and country
 * choose a monthly frequency, and the frequency picker needs a country for area type 2. Unaudit
 * redraws the view. Each test seeds data through items(), drives the form with run commands, then
 * reads field values and view state.
 */
package kd.swc.hsbs.formplugin.web.basedata.standarditem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.HostTestCase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.list.ListView;

public class StandardItemEditTest extends HostTestCase {
    /**
     * Frequencies 31 and 32 have area type 1. Frequency 33 belongs to country 1 and is monthly and
     * enabled. Country 2 has 34, which is monthly with enable '0', and 35, which is weekly. Item
     * 41 has status C, biztype 1 and area type 2. Item 42 has status A, biztype 2 and area type 1.
     */
    private void items() {
        data("{'bd_country': [{'id': 1}, {'id': 2}], 'hsbs_calfrequency': ["
            + "{'id': 31, 'areatype': '1', 'type': 'MONTH', 'enable': '1'}, {'id': 32, 'areatype': '1', 'type': 'WEEK', 'enable': '1'},"
            + "{'id': 33, 'areatype': '2', 'country': 1, 'type': 'MONTH', 'enable': '1'},"
            + "{'id': 34, 'areatype': '2', 'country': 2, 'type': 'MONTH', 'enable': '0'}, {'id': 35, 'areatype': '2', 'country': 2, 'type': 'WEEK', 'enable': '1'}],"
            + "'hsbs_standarditem': [{'id': 41, 'number': 'B1', 'biztype': '1', 'fixeditem': '1', 'areatype': '2', 'country': 1, 'calfrequency': 33, 'status': 'C', 'enable': '1'},"
            + "{'id': 42, 'number': 'B2', 'biztype': '2', 'fixeditem': '1', 'areatype': '1', 'country': 1, 'calfrequency': 31, 'status': 'A', 'enable': '2'}]}");
    }

    /**
     * Turns the frequency reference into its id, or 0 when the field is empty, so tests can
     * compare it with a plain long.
     */
    private long calfrequency() {
        DynamicObject f = (DynamicObject) value("calfrequency");
        return f == null ? 0L : f.getLong("id");
    }

    @Test
    public void openLocksAndHidesByEnableAreaAndBizType() {
        items();
        run("open hsbs_standarditem 41");
        assertFalse(view().isEnable("number") || view().isEnable("biztype") || view().isEnable("fixeditem"));
        assertTrue(view().isVisible("country") && view().isMustInput("country"));
        assertTrue(view().isVisible("fixeditem") && view().isMustInput("fixeditem"));
        run("open hsbs_standarditem 42");
        assertTrue(view().isEnable("number") && view().isEnable("biztype"));
        assertFalse(view().isVisible("country") || view().isMustInput("country"));
        assertFalse(view().isVisible("fixeditem"));
        assertNull(value("country"));
        assertNull(value("fixeditem"));
        assertFalse(view().getModel().getDataChanged());
    }

    @Test
    public void areaTypeAndCountryPickEnabledMonthlyFrequency() {
        items();
        run("open hsbs_standarditem 42", "set areatype 2");
        // With area type 2 and no country yet, no frequency is chosen.
        assertEquals(0L, calfrequency());
        assertTrue(view().isVisible("country") && view().isMustInput("country"));
        run("set country 1");
        assertEquals(33L, calfrequency());
        run("set country 2");
        // Country 2's only monthly frequency, 34, is disabled, so nothing is chosen, even though
        // 35 is enabled but weekly.
        assertEquals(0L, calfrequency());
        run("set areatype 1");
        // Going back to area type 1 chooses monthly 31 rather than weekly 32, and clears the
        // country.
        assertEquals(31L, calfrequency());
        assertNull(value("country"));
        run("set biztype 1");
        assertTrue(view().isVisible("fixeditem") && view().isMustInput("fixeditem"));
    }

    @Test
    public void frequencyF7NeedsCountryForAreaTypeTwo() {
        items();
        run("open hsbs_standarditem 42", "set areatype 2");
        assertTrue(run("f7 calfrequency").contains("[hsbs_standarditem] tip: 请先维护国家地区"));
        assertNull(view().getOpenChild());
        run("set country 2", "f7 calfrequency");
        // Once a country is set, the picker opens instead of showing the tip, and it lists four of
        // the five seeded frequencies.
        assertEquals(4, ((ListView) view()).getRows().size());
        run("pick 35");
        assertEquals(35L, calfrequency());
    }

    @Test
    public void unauditRefreshesView() {
        items();
        run("open hsbs_standarditem 41");
        assertTrue(run("op unaudit").contains("[hsbs_standarditem] view updated"));
    }
}
