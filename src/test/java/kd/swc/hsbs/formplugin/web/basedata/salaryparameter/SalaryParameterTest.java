/*
 * Drives the salary parameter tree and the tax, person and pay slip pages it loads into its
 * content panel. configs() seeds the tree rows and opens the tree. Each tree click makes the
 * loaded page the current view, so tree() walks back up to the tree form. The tests check node
 * order and focus, and the confirms raised when leaving, closing or cancelling with unsaved
 * changes. They also cover VIEW and EDIT switching, the stored maps read back through the service
 * helper, the pay slip save lock and the tax status cache.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import host.HostTestCase;
import kd.bos.dlock.DLock;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.base.BaseView;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.business.taxservice.TaxCalServiceHelper;

public class SalaryParameterTest extends HostTestCase {
    /**
     * Name of the distributed lock held while a pay slip save waits for its reset confirm. It is
     * released after both Yes and Cancel.
     */
    private static final String LOCK = "salaryslipparameterlock";

    /** Two roots (index 2, 1) with leaves, a disabled root with a leaf and an unaudited leaf; 11 and 12 have parameters. */
    private void configs() {
        // Roots are ordered by index, so root 2 comes before root 1. Root 9 is disabled, so it is
        // hidden together with its leaf 91. Leaf 22 has status A and is also hidden. Only leaves
        // 11 and 12 carry stored parameters.
        data("{'hsbs_salaryparamcfg': ["
            + "{'id': 1, 'name': '薪资核算', 'index': 2, 'level': 1, 'status': 'C', 'enable': '1'},"
            + "{'id': 2, 'name': '工资条', 'index': 1, 'level': 1, 'status': 'C', 'enable': '1'},"
            + "{'id': 9, 'name': '停用', 'index': 0, 'level': 1, 'status': 'C', 'enable': '0'},"
            + "{'id': 11, 'name': '算薪参数', 'level': 2, 'isleaf': true, 'parent': 1, 'page': 'hsbs_salarytaxparam', 'status': 'C', 'enable': '1',"
            + " 'paramvalue': '{\"enableTaxCal\": false, \"taxCalModel\": \"1\"}'},"
            + "{'id': 12, 'name': '计薪人员参数', 'level': 2, 'isleaf': true, 'parent': 1, 'page': 'hsbs_salarypersonparam', 'status': 'C', 'enable': '1',"
            + " 'paramvalue': '{\"isallownewandimport\": true, \"frontsystemperson\": {\"hsas_educationexp\": true},"
            + " \"salarynewperson\": {\"hsas_perbankcard\": true}}'},"
            + "{'id': 13, 'name': '人员参数二', 'level': 2, 'isleaf': true, 'parent': 1, 'page': 'hsbs_salarypersonparam', 'status': 'C', 'enable': '1'},"
            + "{'id': 14, 'name': '算薪参数二', 'level': 2, 'isleaf': true, 'parent': 1, 'page': 'hsbs_salarytaxparam', 'status': 'C', 'enable': '1'},"
            + "{'id': 21, 'name': '工资条参数', 'level': 2, 'isleaf': true, 'parent': 2, 'page': 'hsbs_salaryslipparam', 'status': 'C', 'enable': '1'},"
            + "{'id': 91, 'name': '停用子项', 'level': 2, 'isleaf': true, 'parent': 9, 'page': 'hsbs_salarytaxparam', 'status': 'C', 'enable': '1'},"
            + "{'id': 22, 'name': '未审核', 'level': 2, 'isleaf': true, 'parent': 2, 'page': 'hsbs_salaryslipparam', 'status': 'A', 'enable': '1'}]}");
        run("open hsbs_salaryparamtree");
    }

    /**
     * Follows parent links until none is left, so it returns the tree form whichever page is
     * current.
     */
    private BaseView tree() {
        BaseView v = view();
        while (v.getParent() != null) {
            v = v.getParent();
        }
        return v;
    }

    private static boolean has(List<String> out, String text) {
        return out.stream().anyMatch(l -> l.contains(text));
    }

    /**
     * Returns the stored parameter map for a config id, or null when nothing has been saved, as
     * for leaf 21 before its first save.
     */
    private Map<String, Object> stored(long id) {
        return SWCSalaryParameterServiceHelper.getSalaryParam(id);
    }

    @Test
    public void treeShowsActiveConfigsAndSwitchesPages() {
        configs();
        TreeView tv = tree().getControl("treeview");
        assertEquals("[2 工资条, 1 薪资核算]", tv.getNodes().toString());
        assertEquals("[11 算薪参数, 12 计薪人员参数, 13 人员参数二, 14 算薪参数二]", tv.findNode("1").getChildren().toString());
        assertEquals("[21 工资条参数]", tv.findNode("2").getChildren().toString());
        // Focus starts on the first shown root, node 2.
        assertEquals("2", tv.getTreeState().getFocusNodeId());

        // Clicking a leaf opens its page in the content panel with the leaf id as parameter.
        assertTrue(has(run("tree treeview 11"), "opens hsbs_salarytaxparam {id=11} in contentpanel"));
        run("click baredit", "set enabletaxcal true");
        // Moving to another leaf after an edit asks first. Cancel keeps both the focus and the
        // page on leaf 11.
        assertTrue(has(run("tree treeview 12"), "检测到您有更改内容"));
        run("confirm Cancel");
        assertEquals("11", tv.getTreeState().getFocusNodeId());
        assertEquals("hsbs_salarytaxparam", view().getEntityId());
        run("tree treeview 12", "confirm Yes");
        assertEquals("hsbs_salarypersonparam", view().getEntityId());

        // Clicking a root hides the content panel. A search on part of a leaf name focuses that
        // leaf and opens its page.
        run("tree treeview 1");
        assertFalse(tree().isVisible("contentpanel"));
        assertTrue(has(run("search searchap 工资条参"), "opens hsbs_salaryslipparam {id=21}"));
        assertEquals("21", tv.getTreeState().getFocusNodeId());
    }

    @Test
    public void treeAsksBeforeClosingOverChanges() {
        configs();
        run("tree treeview 11", "click baredit", "set enabletaxcal true");
        // Closing the tree with an edited page cancels the close and asks. Yes then closes it.
        assertTrue(has(run("click barclose"), "close cancelled"));
        assertFalse(tree().isClosed());
        run("confirm Yes");
        assertTrue(tree().isClosed());
    }

    @Test
    public void pageWithoutParametersIsNotGuardedByTree() {
        configs();
        run("tree treeview 21", "set encryptlevelgroup 2");
        // Leaf 21 has no stored parameters, and leaving it after an edit switches pages without a
        // confirm.
        List<String> out = run("tree treeview 11");
        assertFalse(has(out, "confirm"));
        assertEquals("hsbs_salarytaxparam", view().getEntityId());
    }

    @Test
    public void slipParametersSaveUnderLockAndReset() {
        configs();
        run("tree treeview 21");
        // With nothing stored, the slip page opens in EDIT with an empty encryption level. Saving
        // without changes only gives a tip.
        assertEquals("EDIT", view().getFormShowParameter().getStatus().name());
        assertEquals("", value("encryptlevelgroup"));
        assertTrue(has(run("click barsave"), "tip: 参数设置未变化，无需保存。"));

        run("set encryptlevelgroup 2");
        // Save holds the lock while it asks whether to reset. Cancel frees the lock and stores
        // nothing.
        assertTrue(has(run("click barsave"), "重置成功后"));
        assertNotNull(DLock.getLockInfo(LOCK));
        run("confirm Cancel");
        assertNull(DLock.getLockInfo(LOCK));
        assertNull(stored(21));
        run("click barsave");
        // Yes stores the encryption level, frees the lock and returns the page to VIEW.
        assertTrue(has(run("confirm Yes"), "success: 保存成功。"));
        assertNull(DLock.getLockInfo(LOCK));
        assertEquals("VIEW", view().getFormShowParameter().getStatus().name());
        assertEquals("2", stored(21).get("encryptlevel"));

        // Leaving and reopening leaf 21 shows the saved value in VIEW. The tree caches the page id
        // under PARAM_PAGEID.
        run("tree treeview 12", "tree treeview 21");
        assertEquals("VIEW", view().getFormShowParameter().getStatus().name());
        assertEquals("2", value("encryptlevelgroup"));
        assertEquals(view().getPageId(), tree().getPageCache().get("PARAM_PAGEID"));
        // Reset switches the page back to EDIT. The next save replaces the stored level and
        // reports that old slip data is cleared.
        run("click barreset", "confirm Yes");
        assertEquals("EDIT", view().getFormShowParameter().getStatus().name());
        run("set encryptlevelgroup 1", "click barsave");
        assertTrue(has(run("confirm Yes"), "success: 重置成功，历史工资条数据将被全部清除"));
        assertEquals("1", stored(21).get("encryptlevel"));

        // Cancelling after an unsaved change asks, and Yes returns to VIEW with the stored value
        // still 1.
        run("click barreset", "confirm Yes", "set encryptlevelgroup 3");
        assertTrue(has(run("click barcancel"), "检测到您有更改内容"));
        run("confirm Yes");
        assertEquals("VIEW", view().getFormShowParameter().getStatus().name());
        assertEquals("1", stored(21).get("encryptlevel"));
    }

    @Test
    public void slipSaveLeavesTheLockOfAWaitingSave() {
        configs();
        run("tree treeview 21", "set encryptlevelgroup 2");
        // The lock is held before saving, so save reports that another user is saving and never
        // reaches the confirm. The lock is forced open before the asserts so that a failure does
        // not leave it held.
        DLock.create(LOCK).lock();
        List<String> out = run("click barsave");
        DLock.forceUnlock(LOCK);
        assertTrue(has(out, "tip: 其他用户正在保存工资条参数"));
        assertFalse(has(out, "confirm"));
    }

    @Test
    public void taxParametersSaveAndRefreshTaxCache() {
        configs();
        run("tree treeview 11");
        // Leaf 11 stores enableTaxCal false, so the page opens in VIEW with the tax model hidden
        // and locked.
        assertFalse(view().isVisible("taxcalmodel"));
        assertFalse(view().isEnable("taxcalmodel"));
        assertEquals("VIEW", view().getFormShowParameter().getStatus().name());
        // Turning tax calculation on shows the model, but it stays locked. The tax status only
        // reads true once the save succeeds.
        run("click baredit", "set enabletaxcal true");
        assertEquals("EDIT", view().getFormShowParameter().getStatus().name());
        assertTrue(view().isVisible("taxcalmodel"));
        assertFalse(view().isEnable("taxcalmodel"));
        assertFalse(TaxCalServiceHelper.getTaxCalEnableStatus());
        assertTrue(has(run("click barsave"), "success: 保存成功。"));
        assertEquals("VIEW", view().getFormShowParameter().getStatus().name());
        assertEquals(Boolean.TRUE, stored(11).get("enableTaxCal"));
        assertEquals("1", stored(11).get("taxCalModel"));
        assertTrue(TaxCalServiceHelper.getTaxCalEnableStatus());

        // Reopening shows the saved value. Cancelling an unsaved switch-off and confirming
        // restores it with no pending change.
        run("tree treeview 12", "tree treeview 11");
        assertEquals(Boolean.TRUE, value("enabletaxcal"));
        assertTrue(view().isVisible("taxcalmodel"));
        run("click baredit", "set enabletaxcal false");
        assertTrue(has(run("click barcancel"), "检测到您有更改内容"));
        run("confirm Yes");
        assertEquals("VIEW", view().getFormShowParameter().getStatus().name());
        assertEquals(Boolean.TRUE, value("enabletaxcal"));
        assertFalse(view().getModel().getDataChanged());
    }

    @Test
    public void taxCancelWithoutChangesReturnsToView() {
        configs();
        // Cancel with no changes returns to VIEW without asking, and the edit button shows again.
        run("tree treeview 11", "click baredit", "click barcancel");
        assertEquals("VIEW", view().getFormShowParameter().getStatus().name());
        assertTrue(view().isVisible("baredit"));
    }

    @Test
    public void taxPageWithoutParametersOpensInViewWithModelHidden() {
        configs();
        // Leaf 14 has no parameters, yet unlike leaves 13 and 21 it opens in VIEW, and the tree
        // caches no page id.
        run("tree treeview 14");
        assertEquals("VIEW", view().getFormShowParameter().getStatus().name());
        assertFalse(view().isVisible("taxcalmodel"));
        assertNull(tree().getPageCache().get("PARAM_PAGEID"));
    }

    @Test
    public void personParametersShowObjectsAndSave() {
        configs();
        // Leaf 13 has no parameters and opens in EDIT. Leaf 12 has stored parameters and opens in
        // VIEW.
        run("tree treeview 13");
        assertEquals("EDIT", view().getFormShowParameter().getStatus().name());
        run("tree treeview 12");
        assertEquals("VIEW", view().getFormShowParameter().getStatus().name());
        assertEquals(Boolean.TRUE, value("isallownewandimport"));
        List<Object> ids = view().getModel().getEntryEntity("salarynewperson").stream().map(r -> r.get("salarynewid")).collect(Collectors.toList());
        // The object rows come in a fixed order, so row 0 is education, row 1 bank card and row 3
        // hsas_perocpqual. The stored flags mark row 0 on the front-system side and row 1 on the
        // salary side.
        assertEquals("[hsas_educationexp, hsas_perbankcard, hsas_perprotitle, hsas_perocpqual, hsas_perpractqual]", ids.toString());
        assertEquals("计薪人员银行卡", view().getModel().getValue("frontentityobject", 1));
        assertEquals(Boolean.TRUE, view().getModel().getValue("frontisallowneweditdelete", 0));
        assertEquals(Boolean.FALSE, view().getModel().getValue("salarisallowneweditdelete", 0));
        assertEquals(Boolean.TRUE, view().getModel().getValue("salarisallowneweditdelete", 1));

        run("click baredit");
        assertEquals("EDIT", view().getFormShowParameter().getStatus().name());
        // Ticking row 3 on the front-system side stores hsas_perocpqual as true, and the earlier
        // bank card flag is kept.
        run("set frontisallowneweditdelete true 3", "set isallownewandimport false");
        assertTrue(has(run("click barsave"), "success: 保存成功"));
        assertEquals("VIEW", view().getFormShowParameter().getStatus().name());
        Map<String, Object> p = stored(12);
        assertEquals(Boolean.FALSE, p.get("isallownewandimport"));
        assertEquals(Boolean.TRUE, ((Map<?, ?>) p.get("frontsystemperson")).get("hsas_perocpqual"));
        assertEquals(Boolean.TRUE, ((Map<?, ?>) p.get("salarynewperson")).get("hsas_perbankcard"));

        // An unsaved tick on row 4 is dropped after cancel and Yes, leaving no pending change.
        run("click baredit", "set salarisallowneweditdelete true 4");
        assertTrue(has(run("click barcancel"), "检测到您有更改内容"));
        run("confirm Yes");
        assertEquals("VIEW", view().getFormShowParameter().getStatus().name());
        assertEquals(Boolean.FALSE, view().getModel().getValue("salarisallowneweditdelete", 4));
        assertFalse(view().getModel().getDataChanged());
    }
}
