/*
 * Checks three forms. Preset item definition groups and enum configs open in view status with
 * their editing controls off. Enum config entries reject a value or name that another row already
 * has. Saving a config writes a value-to-name map into the app cache under the record id. Formula
 * examples save and reopen as base data.
 */
package kd.swc.hsbs.formplugin.web.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import host.HostTestCase;
import host.Store;
import kd.bos.bill.OperationStatus;
import kd.swc.hsbp.business.formula.utils.EnumConfigCacheUtils;
import kd.swc.hsbp.common.cache.SWCAppCache;

/** Item definition groups, enum configs and formula examples. */
public class FormulaSettingsTest extends HostTestCase {
    @Test
    public void presetGroupOpensReadOnly() {
        // Group 1 is flagged as preset and group 2 has no flag, so only group 2 stays editable.
        data("{'hsbs_itemdefinegroup': [{'id': 1, 'number': 'G1', 'name': '预置', 'issyspreset': true}, {'id': 2, 'number': 'G2', 'name': '自建'}]}");
        run("open hsbs_itemdefinegroup 1");
        assertEquals(OperationStatus.VIEW, view().getFormShowParameter().getStatus());
        assertFalse(view().isEnable("name") || view().isVisible("btnsave") || view().isVisible("btncancel"));
        assertTrue(view().isVisible("btnclose"));
        // Opening a preset record must leave the model unchanged.
        assertFalse(view().getModel().getDataChanged());
        run("open hsbs_itemdefinegroup 2");
        assertTrue(view().isEnable("name") && view().isVisible("btnsave"));
    }

    @Test
    public void enumConfigChecksRepeatsAndCachesOnSave() {
        data("{'hsbs_enumconfig': [{'id': 1, 'number': 'SEX', 'entryentity': [{'enumvalue': '1', 'enumname': '男'}, {'enumvalue': '2', 'enumname': '女'}]},"
            + "{'id': 2, 'number': 'YN', 'issyspreset': true}]}");
        run("open hsbs_enumconfig 2");
        assertEquals(OperationStatus.VIEW, view().getFormShowParameter().getStatus());
        assertFalse(view().isEnable("entryentity") || view().isEnable("add") || view().isVisible("bar_save"));
        run("open hsbs_enumconfig 1");
        // Row 0 already holds value 1 and name 男, so putting either on row 1 is rejected.
        assertTrue(run("set enumvalue 1 1").contains("[hsbs_enumconfig] error: 值[1]重复，请检查!"));
        assertTrue(run("set enumname 男 1").contains("[hsbs_enumconfig] error: 值[男]重复，请检查!"));
        assertTrue(run("set enumname 未知 1", "set enumvalue 9 1").stream().noneMatch(l -> l.contains("error")));
        run("op save");
        // The cache is keyed by the record id as a string, and each entry maps an enum value to
        // its name. After the save, value 9 maps to 未知.
        Map<?, ?> cached = SWCAppCache.get(EnumConfigCacheUtils.REGION).get("1", Map.class);
        assertEquals("未知", cached.get("9"));
        run("open hsbs_enumconfig status=ADDNEW", "set number NEW");
        run("click add", "set enumvalue A 0", "op save");
        // A new config gets its id on save, and its cache entry sits under that id.
        long id = view().getModel().getDataEntity().getLong("id");
        assertTrue(SWCAppCache.get(EnumConfigCacheUtils.REGION).get(String.valueOf(id), Map.class).containsKey("A"));
    }

    @Test
    public void formulaExampleSavesAsBaseData() {
        run("open hsbs_formulaexample status=ADDNEW", "set number EX1", "set name 取大值", "set formula MAX(a,b)", "op save");
        long id = view().getModel().getDataEntity().getLong("id");
        run("open hsbs_formulaexample " + id);
        assertEquals("MAX(a,b)", value("formula"));
        assertEquals("EX1", Store.find("hsbs_formulaexample", id).getString("number"));
    }
}
