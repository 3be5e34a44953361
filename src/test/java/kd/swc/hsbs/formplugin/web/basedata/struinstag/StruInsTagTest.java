/*
 * Checks the structure-instance tag form and list against a three-level category tree. New tags
 * take the tree node that was selected in the list only when that node is at level 3. Save and
 * import fill struinscategoryl1 and struinscategoryl2 from the category's parent and grandparent.
 * The filter F7s each offer a single category level.
 */
package kd.swc.hsbs.formplugin.web.basedata.struinstag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import host.HostTestCase;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class StruInsTagTest extends HostTestCase {
    private void tags() {
        // There are two chains, 101→201→301 and 102→202→302. Tag 1 starts on 301 with levels 101
        // and 201.
        data("{'hsbs_struinscategory': [{'id': 101, 'categorylevel': 1}, {'id': 102, 'categorylevel': 1},"
            + "{'id': 201, 'parent': 101, 'categorylevel': 2}, {'id': 202, 'parent': 102, 'categorylevel': 2},"
            + "{'id': 301, 'parent': 201, 'categorylevel': 3}, {'id': 302, 'parent': 202, 'categorylevel': 3}],"
            + "'hsbs_struinstag': [{'id': 1, 'struinscategory': 301, 'struinscategoryl1': 101, 'struinscategoryl2': 201}]}");
    }

    /**
     * Reads the stored tag rather than the form, so the result shows only what save or import
     * wrote. A missing level shows as "null".
     */
    private String levels(Object id) {
        DynamicObject tag = Store.find("hsbs_struinstag", id);
        return tag.getString("struinscategoryl1") + "," + tag.getString("struinscategoryl2");
    }

    @Test
    public void newTagFromTreeListTakesCachedCategory() {
        tags();
        // Selecting 301 in the tree and then creating a new tag prefills the category with 301.
        run("list hsbs_struinstag", "tree treeview 301", "op new");
        assertEquals(301L, ((DynamicObject) value("struinscategory")).getPkValue());
        // Node 201 is at level 2, so the new tag gets no category. Opening the form directly also
        // gets none, so the earlier selection does not carry over.
        run("close", "tree treeview 201", "op new");
        assertNull(value("struinscategory"));
        run("open hsbs_struinstag");
        assertNull(value("struinscategory"));
    }

    @Test
    public void saveFillsParentAndGrandparent() {
        tags();
        // 302's parent is 202 and its grandparent is 102, which gives "102,202".
        run("open hsbs_struinstag 1", "set struinscategory 302", "op save");
        assertEquals("102,202", levels(1));
    }

    @Test
    public void saveWithoutCategoryOrParentLeavesLevels() {
        tags();
        // A null category keeps the old levels. Category 102 is at level 1 and has no parent, so
        // its save keeps them too. The donothing operation never fills them at all.
        run("open hsbs_struinstag 1", "set struinscategory null", "op save");
        assertEquals("101,201", levels(1));
        run("set struinscategory 102", "op save");
        assertEquals("101,201", levels(1));
        run("set struinscategory 302", "op donothing");
        assertEquals("101,201", levels(1));
    }

    @Test
    public void importFillsLevelsAsSaveDoes() throws Exception {
        tags();
        Path file = Files.createTempFile("tags", ".json");
        // Record 7 resolves 302 to 102,202. Record 8 has no category, so its given l1 stays and l2
        // is null. Record 9's category 101 has no parent, so its given l2 201 is kept and l1 stays
        // null.
        Files.write(file, ("[{'id': 7, 'struinscategory': 302}, {'id': 8, 'struinscategoryl1': 101},"
            + " {'id': 9, 'struinscategory': 101, 'struinscategoryl2': 201}]").getBytes());
        run("import hsbs_struinstag " + file);
        assertEquals("102,202", levels(7));
        assertEquals("101,null", levels(8));
        assertEquals("null,201", levels(9));
    }

    @Test
    public void filterF7sOfferOneCategoryLevel() {
        tags();
        run("list hsbs_struinstag");
        // Each F7 field is paired with the filter it should print; struinscategory.number gets no
        // filter at all.
        String[][] cases = {{"struinscategoryl1.name", "[categorylevel = 1]"}, {"struinscategoryl1.id", "[categorylevel = 1]"},
            {"struinscategoryl2.name", "[categorylevel = 2]"}, {"struinscategoryl2.id", "[categorylevel = 2]"},
            {"struinscategory.name", "[categorylevel = 3]"}, {"struinscategory.id", "[categorylevel = 3]"},
            {"struinscategory.number", "[]"}};
        for (String[] c : cases) {
            assertTrue(c[0], run("f7 " + c[0]).get(0).endsWith("filters " + c[1]));
            run("close");
        }
        // The level-2 picker lists exactly the two level-2 categories, 201 and 202.
        run("f7 struinscategoryl2.name");
        assertEquals(2, ((kd.bos.mvc.list.ListView) view()).getRows().size());
    }
}
