/*
 * Exercises the item definition form against DATA: opening and locking, importing fields from the
 * query tree, deleting rows that formulas reference, changing the query, alias clashes, the
 * value-source picker, unique codes on save, and the relation, date and filter pickers. items()
 * reloads DATA before each case. Commands then go through run(...), and cell, rows and tree read
 * from whatever view is current after the last command. Definition 1 (F1) has a query and three
 * rows. Definition 2 (S1) is marked system preset and opens in view mode. Definition 3 (A1) has no
 * query, which is what produces the 'choose a query first' tips.
 */
package kd.swc.hsbs.formplugin.web.formula.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import host.HostTestCase;
import host.Store;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.base.BaseView;

/** The item definition form (ItemDefineEdit, ItemDefinePlugin, ItemDefineParamInfoPlugin) on a query over a salary file and a bank card. */
public class ItemDefineTest extends HostTestCase {
    /**
     * Shared with ItemDefineDialogsTest. F1's payrollgrp.name row has unique code
     * F1.payrollgrp.name, which formulas 7 and 8 list in refcodes, so it is the row that delete
     * and query change cannot remove. The enum, the function 四舍五入 and the salary item 基本工资 exist
     * for the alias clash checks.
     */
    static final String DATA = "{'bos_entityobject': [{'id': 1, 'number': 'hsas_salaryfilequery', 'name': '薪资档案查询'},"
        + "{'id': 2, 'number': 'hsas_bankcardquery'}, {'id': 3, 'number': 'hsas_payrollgrp'}],"
        + "'hsbs_enumconfig': [{'id': 1, 'number': 'GENDER', 'entryentity': [{'enumvalue': '1', 'enumname': '男'}]}],"
        + "'hsbs_itemdefine': [{'id': 1, 'number': 'F1', 'name': '档案', 'enable': '1', 'query': 1, 'entryentity': ["
        + "{'field': 'name', 'fieldalias': '姓名', 'srctype': '3', 'uniquecode': 'F1.name'},"
        + "{'field': 'payrollgrp.name', 'fieldalias': '核算组', 'srctype': '1', 'srcentity': 3, 'srcfield': 'name', 'uniquecode': 'F1.payrollgrp.name'},"
        + "{'field': 'hsas_bankcard.cardno', 'fieldalias': '卡号', 'srctype': '2', 'srcenum': 1, 'srcfield': 'enumvalue'}]},"
        + "{'id': 2, 'number': 'S1', 'enable': '10', 'issyspreset': true, 'query': 1},"
        + "{'id': 3, 'number': 'A1', 'name': '考勤', 'enable': '10', 'entryentity': [{'field': 'days', 'fieldalias': '出勤天数'}]}],"
        + "'hsas_formulabase': [{'id': 7, 'name': '津贴公式', 'refcodes': 'F1.payrollgrp.name'}, {'id': 8, 'name': '分组公式', 'refcodes': 'F1.payrollgrp.name,X.y'}],"
        + "'hsbs_funcdefine': [{'id': 1, 'name': '四舍五入'}], 'hsbs_salaryitem': [{'id': 1, 'name': '基本工资'}]}";

    @Before
    public void items() {
        data(DATA);
    }

    /**
     * Value of key in entry row row of the current view's model.
     */
    private Object cell(String key, int row) {
        return view().getModel().getValue(key, row);
    }

    private DynamicObjectCollection rows() {
        return view().getModel().getEntryEntity("entryentity");
    }

    /**
     * First root node of the tv_fields tree, so it is only meaningful while the field dialog is
     * the current view.
     */
    private TreeNode tree() {
        return view().<TreeView>getControl("tv_fields").getNodes().get(0);
    }

    @Test
    public void openShowsSourceFieldsAndLocks() {
        run("open hsbs_itemdefine 1");
        // Row 0 has source type 3 and no source field, so its display is empty. Rows 1 and 2 show
        // the field caption with its key in brackets.
        assertEquals("", cell("srcfieldnum", 0));
        assertEquals("名称(name)", cell("srcfieldnum", 1));
        assertEquals("枚举值(enumvalue)", cell("srcfieldnum", 2));
        // Row 1 (source type 1) allows an entity but not an enum, and row 2 (type 2) is locked for
        // an entity.
        assertFalse(view().isEnable("srcfieldnum", 0));
        assertFalse(view().isEnable("srcenum", 1));
        assertTrue(view().isEnable("srcentity", 1));
        assertFalse(view().isEnable("srcentity", 2));
        // number is locked on F1 but editable on A1, as checked just below.
        assertFalse(view().isEnable("number"));
        // Filling the display columns on open must not mark the model as changed.
        assertFalse(view().getModel().getDataChanged());
        run("open hsbs_itemdefine 3");
        assertTrue(view().isEnable("number"));
        run("open hsbs_itemdefine 2");
        assertEquals(OperationStatus.VIEW, view().getFormShowParameter().getStatus());
        assertFalse(view().isEnable("fieldimport") || view().isEnable("deleteentry") || view().isEnable("advconbarup"));
        // A new record hides the new and disable buttons until it has been saved once.
        run("open hsbs_itemdefine status=ADDNEW");
        assertFalse(view().isVisible("bar_new") || view().isVisible("bar_disable"));
        run("set number N1", "op save");
        assertTrue(view().isVisible("bar_new") && view().isVisible("bar_disable"));
    }

    @Test
    public void importAddsFieldsNotYetInTheRows() {
        // A1 has no query, so import stops with a tip and opens no tree.
        assertTrue(run("open hsbs_itemdefine 3", "click fieldimport").contains("[hsbs_itemdefine] tip: 请先选择查询结构!"));
        run("open hsbs_itemdefine 1", "click fieldimport");
        assertEquals("true", view().getFormShowParameter().getCustomParam("ismulti"));
        // The tree leaves out fields already in the rows: payrollgrp.name is there in F1, while
        // its sibling number is offered.
        assertNull(tree().getTreeNode("hsas_salaryfile.payrollgrp.name"));
        assertEquals("薪资核算组.编码", tree().getTreeNode("hsas_salaryfile.payrollgrp.number").getText());
        assertEquals("工资卡", tree().getTreeNode("hsas_bankcard").getText());
        // Salary file fields are stored without their hsas_salaryfile prefix, while bank card
        // fields keep theirs, as rows 3 and 4 show.
        run("check tv_fields hsas_salaryfile.payrollgrp.number hsas_bankcard.name", "click btnok");
        assertEquals(5, rows().size());
        assertEquals("payrollgrp.number", cell("field", 3));
        assertEquals("薪资核算组.编码", cell("fieldname", 3));
        assertEquals("hsas_bankcard.name", cell("field", 4));
        assertEquals("银行卡.名称", cell("fieldname", 4));
        // Imported rows start with source entity and field locked, while the existing row 1 stays
        // editable.
        assertFalse(view().isEnable("srcentity", 3) || view().isEnable("srcfield", 4));
        assertTrue(view().isEnable("srcentity", 1));
        // Only one row comes out of these three checks, the number field, appended as row 5.
        run("click fieldimport", "check tv_fields hsas_salaryfile.billhead hsas_salaryfile.name hsas_salaryfile.number", "click btnok");
        assertEquals(6, rows().size());
        assertEquals("number", cell("field", 5));
        // After the last remaining fields are imported, the tree has nothing left to offer and
        // import only tips.
        run("click fieldimport", "check tv_fields hsas_salaryfile.startdate hsas_salaryfile.enddate hsas_bankcard.number", "click btnok");
        assertTrue(run("click fieldimport").contains("[hsbs_itemdefine] tip: 暂无可导入字段"));
    }

    @Test
    public void deleteKeepsRowsThatFormulasReference() {
        run("open hsbs_itemdefine 1");
        // Delete without a selected row tips instead of asking.
        assertTrue(run("click deleteentry").contains("[hsbs_itemdefine] tip: 请选择一行再进行操作"));
        // Delete asks first, so the rows stay at three until the confirm.
        run("select entryentity 0,1", "click deleteentry");
        assertEquals(3, rows().size());
        List<String> out = run("confirm Yes");
        assertEquals("swc_operationresult", view().getFormShowParameter().getFormId());
        // Both selected rows are counted. The payrollgrp.name row fails because formulas 7 and 8
        // reference its unique code, and it is listed by its alias with both formula names.
        assertEquals("共删除2条数据，删除成功1条，失败1条", view().getFormShowParameter().getCustomParam("title"));
        assertTrue(out.toString().contains("failList=[核算组：被津贴公式，分组公式引用]"));
        // Closing the result form returns to the item form, where the referenced row and the bank
        // card row remain.
        run("close");
        assertEquals(2, rows().size());
        assertEquals("核算组", cell("fieldalias", 0));
        run("select entryentity 1", "click deleteentry");
        // Row 1 is now the bank card row, which has no unique code, so it deletes.
        assertTrue(run("confirm Yes").contains("[hsbs_itemdefine] success: 删除成功"));
        assertEquals(1, rows().size());
    }

    @Test
    public void changingTheQueryClearsRowsAndRelations() {
        // On a new record with no rows or relation, setting the query asks nothing and leaves
        // relationtype empty.
        run("open hsbs_itemdefine status=ADDNEW", "set query 1");
        assertNull(((BaseView) view()).getPendingConfirm());
        assertEquals("", value("relationtype"));
        // Once a relation field is set, changing the query asks, and Yes clears the relation
        // field.
        run("set relationfield hsas_salaryfile.number", "set query 2");
        assertNotNull(view().getPendingConfirm());
        run("confirm Yes");
        assertEquals("", value("relationfield"));
        // Cancel keeps query 1 and leaves no pending confirmation.
        run("open hsbs_itemdefine 1", "set query 2", "confirm Cancel");
        assertEquals(1L, view().getModel().getDataEntity().getLong("query"));
        assertNull(view().getPendingConfirm());
        // On F1, Yes is refused because formulas reference its rows, so the query and all three
        // rows stay.
        assertTrue(run("set query 2", "confirm Yes").contains("[hsbs_itemdefine] tip: 存在已经被计算公式引用的数据，无法变更"));
        assertEquals(1L, view().getModel().getDataEntity().getLong("query"));
        assertEquals(3, rows().size());
        // A1's only row is unreferenced, so Yes clears it.
        run("open hsbs_itemdefine 3", "set query 1", "confirm Yes");
        assertEquals(0, rows().size());
    }

    @Test
    public void aliasRepeatsAreReported() {
        run("open hsbs_itemdefine 1");
        // Each clash names the record number: a repeat within F1, a repeat of another definition's
        // alias, a function name, and a salary item name.
        assertTrue(run("set fieldalias 核算组 0").contains("[hsbs_itemdefine] error: F1: 字段别名[核算组]重复!"));
        assertTrue(run("set fieldalias 出勤天数 0").contains("[hsbs_itemdefine] error: F1: 字段别名[出勤天数]与“考勤”中的字段别名重复!"));
        assertTrue(run("set fieldalias 四舍五入 0").contains("[hsbs_itemdefine] error: F1: 字段别名[四舍五入]与公式核算函数名称重复!"));
        assertTrue(run("set fieldalias 基本工资 0").contains("[hsbs_itemdefine] error: F1: 字段别名[基本工资]与薪酬项目名称重复!"));
        run("set fieldalias 新别名 0", "set fieldalias 新别名 1");
        // Null aliases on two rows raise no repeat error.
        assertTrue(run("set fieldalias null 1", "set fieldalias null 2").stream().noneMatch(l -> l.contains("error")));
        // The check also runs from A1 against F1's aliases, and the message arrives as a
        // notification.
        run("open hsbs_itemdefine 3", "set fieldalias 姓名 0");
        assertTrue(view().getNotifications().get(0).contains("与“档案”中的字段别名重复"));
    }

    @Test
    public void sourceChangeClearsAndPickerWritesTheField() {
        // Switching row 1 to source type 2 clears its entity and both field values, and locks the
        // entity.
        run("open hsbs_itemdefine 1", "set srctype 2 1");
        assertNull(cell("srcentity", 1));
        assertEquals("", cell("srcfieldnum", 1));
        assertEquals("", cell("srcfield", 1));
        assertFalse(view().isEnable("srcentity", 1));
        // The field picker needs an entity or an enum on the row first.
        assertTrue(run("row entryentity 1", "click srcfieldnum").contains("[hsbs_itemdefine] tip: 请先选择值来源实体或枚举！"));
        run("set srcenum 1 1", "click srcfieldnum");
        assertEquals("hsbs_itemsrcfield", view().getFormShowParameter().getFormId());
        // OK with no row selected tips and leaves the picker open.
        assertTrue(run("click btnok").contains("[hsbs_itemsrcfield] tip: 请选择要执行的数据！"));
        assertFalse(((BaseView) view()).isClosed());
        // Looks up the picker row whose srcfieldnum is enumvalue instead of assuming its position.
        int row = 0;
        while (!"enumvalue".equals(cell("srcfieldnum", row))) {
            row++;
        }
        // The pick writes both the display text and the bare key back to row 1.
        run("row entryentity " + row, "click btnok");
        assertEquals("枚举值(enumvalue)", cell("srcfieldnum", 1));
        assertEquals("enumvalue", cell("srcfield", 1));
        // Clearing the enum also clears the chosen field.
        run("set srcenum null 1");
        assertEquals("", cell("srcfield", 1));
    }

    @Test
    public void saveSetsUniqueCodes() {
        // Save sets the row's unique code to the record number and the field joined by a dot,
        // which gives A2.days here.
        run("open hsbs_itemdefine 3", "set number A2", "op save");
        assertEquals("A2.days", Store.find("hsbs_itemdefine", 3).getDynamicObjectCollection("entryentity").get(0).getString("uniquecode"));
    }

    @Test
    public void parameterPickersWriteBack() {
        // The filter button, like import, needs a query first.
        assertTrue(run("open hsbs_itemdefine 3", "click filters").contains("[hsbs_itemdefine] tip: 请先选择查询结构!"));
        run("open hsbs_itemdefine 1", "click relationfield");
        // The relation picker opens the tree in single mode and, unlike import, still lists fields
        // already in the rows.
        assertEquals("false", view().getFormShowParameter().getCustomParam("ismulti"));
        assertNotNull(tree().getTreeNode("hsas_salaryfile.payrollgrp.name"));
        run("tree tv_fields hsas_salaryfile.number", "click btnok", "click enddate", "tree tv_fields hsas_salaryfile.enddate", "click btnok");
        assertEquals("hsas_salaryfile.number", value("relationfield"));
        assertEquals("hsas_salaryfile.enddate", value("enddate"));
        // OK with no node clicked leaves startdate null.
        run("click startdate", "click btnok");
        assertNull(value("startdate"));
        run("click filters");
        // The filter dialog opens with oper add when no filter is stored. Once one is stored, it
        // opens with modify and passes the stored string back under initdata.datafilter.
        assertEquals("add", view().getFormShowParameter().getCustomParam("oper"));
        run("filter filtergridap hsas_salaryfile.name = 张三", "click btnok");
        String filters = (String) value("filters");
        assertTrue(filters.contains("\"fieldName\":\"hsas_salaryfile.name\""));
        run("click filters");
        assertEquals("modify", view().getFormShowParameter().getCustomParam("oper"));
        assertEquals(filters, ((Map<?, ?>) view().getFormShowParameter().getCustomParam("initdata")).get("datafilter"));
    }
}
