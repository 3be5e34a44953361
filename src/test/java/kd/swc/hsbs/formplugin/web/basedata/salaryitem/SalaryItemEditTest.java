/*
 * Tests the salary item edit form, starting with how stored status, data type, enable value and
 * the tax-calculation parameter set the bill status. They also set each field's visibility,
 * required mark and editability. Further tests change the data type, structure tag, payout flag,
 * area type and tax tag and check how other fields adjust. They also check how imported rows get
 * default lengths and tax fields. items() is static so the list test can reuse the same seed.
 * assertState checks visibility and the required mark together, since most checks pair them.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import host.HostTestCase;
import host.Store;
import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;

public class SalaryItemEditTest extends HostTestCase {
    /** Data types, a tag of category 6010 and one of 6040, items of status C, B and A, tax calculation on or off. */
    static String items(boolean taxOn) {
        // Item 1 is a preset at status C whose tag points to category 6010. Item 2 is at status B
        // with area type 2 and country 1. Item 3 is at status A with type 1030 and length 200.
        // Item 4 is at status A with enable '2'. The tax switch sits inside the parameter row's
        // JSON, where taxOn is written in as true or false.
        return "{'hsbs_datatype': [{'id': 1010}, {'id': 1020}, {'id': 1030}, {'id': 1040}, {'id': 1050}],"
            + "'hsbs_dataprecision': [{'id': 1030}], 'hsbs_dataround': [{'id': 1010}], 'bd_country': [{'id': 1, 'name': '中国'}],"
            + "'hsbs_struinscategory': [{'id': 6010, 'name': '收入类'}, {'id': 6040, 'name': '其他类'}, {'id': 7001, 'name': '基本工资'}],"
            + "'hsbs_struinstag': [{'id': 1, 'struinscategoryl2': 6010, 'struinscategory': 7001}, {'id': 2, 'struinscategoryl2': 6040}],"
            + "'hsbs_salaryitem': ["
            + "{'id': 1, 'number': 'S1', 'datatype': 1020, 'datalength': 13, 'dataround': 1010, 'status': 'C', 'enable': '1', 'issyspreset': true,"
            + " 'taxtag': '1', 'calblock': '0', 'areatype': '1', 'proratesummarytype': '1', 'struinstag': 1},"
            + "{'id': 2, 'number': 'S2', 'datatype': 1010, 'datalength': 13, 'status': 'B', 'enable': '1', 'areatype': '2', 'country': 1},"
            + "{'id': 3, 'number': 'S3', 'datatype': 1030, 'datalength': 200, 'status': 'A', 'enable': '1', 'taxtag': '1', 'calblock': '0', 'areatype': '1'},"
            + "{'id': 4, 'number': 'S4', 'datatype': 1040, 'datalength': 13, 'status': 'A', 'enable': '2', 'taxtag': '1', 'calblock': '0'}],"
            + "'hsbs_salaryparamcfg': [{'id': 1, 'paramvalue': \"{'enableTaxCal': " + taxOn + ", 'taxCalModel': '1'}\"}]}";
    }

    /**
     * Both messages include the key, so a failure shows which field and which flag broke.
     */
    private void assertState(String key, boolean visible, boolean must) {
        assertEquals(key + " visible", visible, view().isVisible(key));
        assertEquals(key + " must input", must, view().isMustInput(key));
    }

    @Test
    public void openFollowsStoredStatusTypeEnableAndTax() {
        data(items(true));
        // Opening item 1 from the list gives the AUDIT bill status. With type 1020, length and
        // precision are hidden, while rounding is shown and required.
        run("list hsbs_salaryitem", "select 1", "op view");
        assertEquals(BillOperationStatus.AUDIT, view().getBillStatus());
        assertState("datalength", false, false);
        assertState("dataprecision", false, false);
        assertState("dataround", true, true);
        // Because item 1 is a preset, the preset name is shown and the number is locked. Area type
        // 1 hides the country field.
        assertTrue(view().isVisible("presetname"));
        assertFalse(view().isEnable("number"));
        assertState("country", false, false);
        assertState("taxtag", true, true);
        assertTrue(view().isEnable("taxtag"));
        // Loading the item does not count as a change.
        assertFalse(view().getModel().getDataChanged());
        // Item 2 opens at SUBMIT. Area type 2 shows and requires the country, which loads as id 1.
        run("open hsbs_salaryitem 2 billstatus=VIEW");
        assertEquals(BillOperationStatus.SUBMIT, view().getBillStatus());
        assertState("country", true, true);
        assertFalse(view().isVisible("presetname"));
        assertEquals(1L, ((DynamicObject) value("country")).getLong("id"));
        // Items 3 and 4 differ in type and enable value, and only item 4 keeps the data type and
        // tax tag editable.
        run("open hsbs_salaryitem 3");
        assertFalse(view().isEnable("taxtag"));
        assertFalse(view().isEnable("calblock"));
        run("open hsbs_salaryitem 4");
        assertTrue(view().isEnable("datatype"));
        assertTrue(view().isEnable("taxtag"));
    }

    @Test
    public void taxFieldsHiddenAndOptionalWithTaxCalculationOff() {
        data(items(false));
        // With tax calculation off, both tax fields are hidden and optional, yet the tax tag stays
        // enabled.
        run("open hsbs_salaryitem 3");
        assertState("taxtag", false, false);
        assertState("calblock", false, false);
        assertTrue(view().isEnable("taxtag"));
    }

    @Test
    public void dataTypeChangeSetsDefaultsAndStates() {
        data(items(true));
        // Type 1010 fills length 13, precision 1030 and rounding 1010. It locks the length, and it
        // requires both precision and proration summary.
        run("open hsbs_salaryitem status=ADDNEW", "set datatype 1010");
        assertEquals(13, value("datalength"));
        assertEquals(1030L, ((DynamicObject) value("dataprecision")).getLong("id"));
        assertEquals(1010L, ((DynamicObject) value("dataround")).getLong("id"));
        assertFalse(view().isEnable("datalength"));
        assertState("dataprecision", true, true);
        assertTrue(view().isMustInput("proratesummarytype"));
        // Type 1020 clears the precision but keeps rounding 1010.
        run("set datatype 1020");
        assertNull(value("dataprecision"));
        assertEquals(1010L, ((DynamicObject) value("dataround")).getLong("id"));
        assertState("dataprecision", false, false);
        // Type 1030 sets length 200, clears rounding and makes the length editable and required.
        run("set datatype 1030");
        assertEquals(200, value("datalength"));
        assertNull(value("dataround"));
        assertState("datalength", true, true);
        assertTrue(view().isEnable("datalength"));
        run("set datatype 1040");
        assertEquals(13, value("datalength"));
        assertFalse(view().isEnable("datalength"));
        assertState("dataround", false, false);
        // Type 1050 sets length 0 and hides the length field.
        run("set datatype 1050");
        assertEquals(0, value("datalength"));
        assertState("datalength", false, false);
        // With no type chosen, the length, precision and rounding fields are all shown and
        // required.
        run("set datatype null");
        assertState("datalength", true, true);
        assertState("dataprecision", true, true);
        assertState("dataround", true, true);
    }

    @Test
    public void amountOnlyTagAndPayoutItemRevertedWhenEnabledElseForceAmount() {
        data(items(true));
        run("open hsbs_salaryitem 3");
        // Tag 1 belongs to category 6010. On item 3 it is rejected with a message and reverted to
        // null.
        List<String> out = run("set struinstag 1");
        assertTrue(out.toString().contains("薪酬构成标签为收入、扣减和支出类时，数据类型须为金额类型。"));
        assertNull(value("struinstag"));
        // Setting the payout flag on item 3 is reverted to "0" with its own message. Tag 2, of
        // category 6040, is accepted and the type stays 1030.
        assertTrue(run("set ispayoutitem 1").toString().contains("实发项目的数据类型须为金额类型。"));
        assertEquals("0", value("ispayoutitem"));
        assertFalse(run("set struinstag 2").toString().contains("tip"));
        assertEquals(1030L, ((DynamicObject) value("datatype")).getLong("id"));
        // On item 4 the same two changes are kept, and the data type is forced to 1020 instead.
        run("open hsbs_salaryitem 4", "set struinstag 1");
        assertEquals(1020L, ((DynamicObject) value("datatype")).getLong("id"));
        run("open hsbs_salaryitem 4", "set ispayoutitem 1");
        assertEquals(1020L, ((DynamicObject) value("datatype")).getLong("id"));
        assertEquals("1", value("ispayoutitem"));
    }

    @Test
    public void areaTypeTaxTagAndUnaudit() {
        data(items(true));
        // Area type 1 hides the country field and clears its value. Area type 2 shows it again as
        // required.
        run("open hsbs_salaryitem 2", "set areatype 1");
        assertState("country", false, false);
        assertNull(value("country"));
        run("set areatype 2");
        assertState("country", true, true);
        // Tax tag 2 resets the payout flag to "0" and locks it. Tax tag 1 unlocks it.
        run("set ispayoutitem 1", "set taxtag 2");
        assertEquals("0", value("ispayoutitem"));
        assertFalse(view().isEnable("ispayoutitem"));
        run("set taxtag 1");
        assertTrue(view().isEnable("ispayoutitem"));
        run("open hsbs_salaryitem 1");
        assertTrue(view().isEnable("taxtag"));
        // Unaudit writes status A to the store and locks both tax fields.
        run("op unaudit");
        assertEquals("A", Store.find("hsbs_salaryitem", 1).getString("status"));
        assertFalse(view().isEnable("taxtag"));
        assertFalse(view().isEnable("calblock"));
    }

    /**
     * I1 is type 1020 with both tax fields set. I2 is type 1050 with only the tax tag. I3 is type
     * 1030 with an explicit length of 80. The fourth row has no number.
     */
    private static final String IMPORT = "[{'number': 'I1', 'datatype': 1020, 'dataround': 1010, 'taxtag': '1', 'calblock': '1'},"
        + "{'number': 'I2', 'datatype': 1050, 'taxtag': '1'}, {'number': 'I3', 'datatype': 1030, 'datalength': 80},"
        + "{'name': 'no number', 'datatype': 1040}]";

    @Test
    public void importDefaultsLengthByTypeAndKeepsTaxFieldsWhenOn() {
        data(items(true));
        host.importRows("hsbs_salaryitem", IMPORT);
        // Only the row without a number fails, so the four seeded items grow to seven.
        assertTrue(host.output().toString().contains("import error 4: “number”必须录入。"));
        assertEquals(4 + 3, Store.rows("hsbs_salaryitem").size());
        // Length defaults by type, giving 13 for 1020 and 0 for 1050. An explicit 80 on type 1030
        // is kept.
        assertEquals(13, imported("I1").getInt("datalength"));
        assertEquals(0, imported("I2").getInt("datalength"));
        assertEquals(80, imported("I3").getInt("datalength"));
        assertEquals("1", imported("I1").getString("calblock"));
        assertEquals("1", imported("I2").getString("taxtag"));
    }

    @Test
    public void importZeroesTaxFieldsWhenTaxCalculationOff() {
        data(items(false));
        // With tax calculation off, tax fields that were supplied are saved as "0". A calculation
        // block that was never given stays null.
        host.importRows("hsbs_salaryitem", IMPORT);
        assertEquals("0", imported("I1").getString("taxtag"));
        assertEquals("0", imported("I1").getString("calblock"));
        assertEquals("0", imported("I2").getString("taxtag"));
        assertNull(imported("I2").getString("calblock"));
    }

    /**
     * Returns the first stored item with the given number. It throws if no item matches.
     */
    private static DynamicObject imported(String number) {
        return Store.query("hsbs_salaryitem", new kd.bos.orm.query.QFilter("number", "=", number)).get(0);
    }
}
