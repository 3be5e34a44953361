/*
 * Drives the field tree dialog and the data range filter dialog through the host command runner
 * and checks what each one hands back to its caller. The field tree opens with a JSON node tree
 * plus space-separated parameters. In multi mode, OK returns the preset id string when nothing was
 * checked in the dialog, and a JSON array of node objects after a check. In single mode it returns
 * the clicked id, an empty string with nothing clicked, and null on cancel. The filter cases open
 * item definition 1 from ItemDefineTest.DATA and check the offered captions, restoring a saved
 * condition on reopen, and that cancel or OK without a new condition leaves the stored filters
 * alone.
 */
package kd.swc.hsbs.formplugin.web.formula.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import host.HostTestCase;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.base.BaseView;

/** The field tree (hsbs_field) and the data range filter (hsbs_itemdefinefilters) dialogs. */
public class ItemDefineDialogsTest extends HostTestCase {
    /**
     * Root q has child e, which holds leaves e.a and e.b. The replace turns the single quotes into
     * the double quotes that JSON needs.
     */
    private static final String NODES = ("{'id':'q','text':'查询','children':[{'id':'e','parentid':'q','text':'实体','children':["
        + "{'id':'e.a','parentid':'e','text':'甲'},{'id':'e.b','parentid':'e','text':'乙'}]}]}").replace('\'', '"');

    /**
     * Appends params verbatim after the tree, so a non-empty params must begin with a space.
     * Returns whatever view is current after the open.
     */
    private BaseView field(String params) {
        run("open hsbs_field treenodes=" + NODES + params);
        return view();
    }

    @Test
    public void fieldTreeReturnsClickedOrCheckedNodes() {
        // zz is not in NODES, so only e.b shows as checked, yet OK returns the preset list
        // unchanged, zz included.
        BaseView multi = field(" ismulti=TRUE nodeids=e.b,zz");
        TreeView tv = multi.getControl("tv_fields");
        assertTrue(tv.isMulti());
        assertEquals("乙", tv.findNode("e.b").getText());
        assertEquals(Arrays.asList("e.b"), tv.getTreeState().getCheckedNodeIds());
        run("click btnok");
        assertEquals("e.b,zz", multi.getReturnData());
        assertTrue(multi.isClosed());
        // ismulti=1 also turns on multi mode. After checking e.a, the return is a JSON array of
        // node objects rather than an id string.
        multi = field(" ismulti=1");
        run("check tv_fields e.a", "click btnok");
        assertTrue(((String) multi.getReturnData()).matches("\\[\\{.*\"id\":\"e\\.a\".*\\}\\]"));
        BaseView single = field("");
        assertFalse(single.<TreeView>getControl("tv_fields").isMulti());
        run("tree tv_fields e.a", "click btnok");
        assertEquals("e.a", single.getReturnData());
        // OK with no node clicked gives an empty string, while cancel below gives null even after
        // a click.
        single = field("");
        run("click btnok");
        assertEquals("", single.getReturnData());
        single = field("");
        run("tree tv_fields e.a", "click btncancel");
        assertNull(single.getReturnData());
        assertTrue(single.isClosed());
    }

    @Test
    public void filtersOfferSelectFieldsAndRestoreTheCondition() {
        data(ItemDefineTest.DATA);
        run("open hsbs_itemdefine 1", "click filters");
        FilterGrid grid = view().getControl("filtergridap");
        // Maps each offered column's fieldName to its caption. Seven columns are expected, and
        // neither the bank card number nor its name is among them.
        Map<Object, Object> captions = new HashMap<>();
        grid.getFilterColumns().forEach(c -> captions.put(c.get("fieldName"), c.get("fieldCaption")));
        assertEquals("工资卡.卡号", captions.get("hsas_bankcard.cardno"));
        assertEquals("薪资档案.薪资核算组.名称", captions.get("hsas_salaryfile.payrollgrp.name"));
        assertEquals(7, captions.size());
        assertFalse(captions.containsKey("hsas_bankcard.number") || captions.containsKey("hsas_bankcard.name"));
        assertEquals("hsas_salaryfilequery", grid.getEntityNumber());
        run("filter filtergridap hsas_bankcard.cardno like 6222%", "click btnok");
        String filters = (String) value("filters");
        assertTrue(filters.contains("\"compareType\":\"like\""));
        // Reopening must show the saved like condition as the grid's only row.
        run("click filters");
        grid = view().getControl("filtergridap");
        assertEquals("hsas_bankcard.cardno", grid.getFilterGridState().getFilterCondition().getFilterRow().get(0).getFieldName());
        assertEquals(1, grid.getValue().getFilterRow().size());
        // Cancel after entering a second condition leaves the stored string as it was, and a plain
        // OK afterwards saves the same string again.
        run("filter filtergridap hsas_salaryfile.name = 张三", "click btncancel");
        assertEquals(filters, value("filters"));
        run("click filters", "click btnok");
        assertEquals(filters, value("filters"));
    }

    @Test
    public void aFieldOnlyStartingWithAJoinAliasKeepsItsCaption() {
        // Definition 4 sits on the person info query. Its first filter column must keep the full
        // two-part caption.
        data("{'bos_entityobject': [{'id': 4, 'number': 'hsas_personinfoquery'}], 'hsbs_itemdefine': [{'id': 4, 'number': 'P1', 'query': 4}]}");
        run("open hsbs_itemdefine 4", "click filters");
        FilterGrid grid = view().getControl("filtergridap");
        assertEquals("人员信息.证件号码", grid.getFilterColumns().get(0).get("fieldCaption"));
    }

    @Test
    public void okWithNoConditionKeepsTheFilters() {
        data(ItemDefineTest.DATA);
        run("open hsbs_itemdefine 1", "click filters");
        // OK on an empty grid returns null to the parent and closes, and the item's filters stay
        // null.
        assertEquals("[[hsbs_itemdefinefilters] returns to parent: null, [hsbs_itemdefinefilters] closed]", run("click btnok").toString());
        assertNull(value("filters"));
    }
}
