/*
 * Checks the structure tag list's category tree. Categories of levels 1 to 3 hang by parent under
 * the fixed root 100000, the level 4 category 401 is left out, and clicking a node filters the tag
 * rows to tags under it at any depth. The page cache key pagecache holds the clicked id only when
 * that node has no child categories, and a click on an inner node clears it.
 */
package kd.swc.hsbs.formplugin.web.treelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import host.HostTestCase;
import kd.bos.entity.tree.TreeNode;
import kd.bos.mvc.list.ListView;

public class StruCatTreeListTest extends HostTestCase {
    /** Three levels; level 3 rows come first, and one row has a level outside 1..3. */
    private void tags() {
        data("{'hsbs_struinscategory': [{'id': 301, 'name': 'c301', 'parent': 201, 'categorylevel': 3},"
            + "{'id': 302, 'name': 'c302', 'parent': 201, 'categorylevel': 3}, {'id': 303, 'name': 'c303', 'parent': 202, 'categorylevel': 3},"
            + "{'id': 201, 'name': 'c201', 'parent': 101, 'categorylevel': 2}, {'id': 202, 'name': 'c202', 'parent': 101, 'categorylevel': 2},"
            + "{'id': 203, 'name': 'c203', 'parent': 102, 'categorylevel': 2}, {'id': 101, 'name': 'c101', 'categorylevel': 1},"
            + "{'id': 102, 'name': 'c102', 'categorylevel': 1}, {'id': 401, 'name': 'c401', 'parent': 301, 'categorylevel': 4}],"
            + "'hsbs_struinstag': [{'id': 1, 'struinscategory': 301}, {'id': 2, 'struinscategory': 302},"
            + "{'id': 3, 'struinscategory': 303}, {'id': 4, 'struinscategory': 203}, {'id': 5, 'struinscategory': 401}]}");
    }

    private ListView list() {
        return (ListView) view();
    }

    /**
     * Comma-joined ids, or null for a null list, so a missing child list can be compared as null.
     */
    private static String ids(List<TreeNode> nodes) {
        return nodes == null ? null : nodes.stream().map(TreeNode::getId).collect(Collectors.joining(","));
    }

    private String rows() {
        return list().getRows().stream().map(r -> r.getString("id")).collect(Collectors.joining(","));
    }

    @Test
    public void treeHangsCategoriesAndNodeClickListsLeafTags() {
        tags();
        // The list opens with the root expanded and current.
        assertTrue(run("list hsbs_struinstag").contains("[hsbs_struinstag] tree treeview expanded 100000"));
        TreeNode root = list().getTreeModel().getRoot();
        assertEquals("100000 薪酬构成标签", root.toString());
        assertEquals("100000", list().getTreeModel().getCurrentNodeId());
        // Each node lists only its own children: 203 hangs under 102, and 303 under 202.
        assertEquals("101,102", ids(root.getChildren()));
        assertEquals("201,202", ids(root.getTreeNode("101").getChildren()));
        assertEquals("301,302", ids(root.getTreeNode("201").getChildren()));
        // Clicking 101 reports its direct children and lists tags 1, 2 and 3 through 201 and 202,
        // but not 4, which sits under 102.
        assertTrue(run("tree treeview 101").contains("[hsbs_struinstag] node 101 children [201 c201, 202 c202]"));
        assertEquals("1,2,3", rows());
        assertNull(list().getPageCache().get("pagecache"));
        // 302 has no children, so only tag 2 is listed and 302 is cached.
        run("tree treeview 302");
        assertEquals("2", rows());
        assertEquals("302", list().getPageCache().get("pagecache"));
        run("tree treeview 201");
        assertNull(list().getPageCache().get("pagecache"));
    }

    @Test
    public void levelOutsideOneToThreeIsLeftOutAndChildlessCategoryIsALeaf() {
        tags();
        run("list hsbs_struinstag");
        assertNull(list().getTreeModel().getRoot().getTreeNode("401"));
        // The root lists tags 1 to 4 but not 5, whose category 401 is outside the tree.
        run("tree treeview 100000");
        assertEquals("1,2,3,4", rows());
        // 203 has no child category, so it behaves as a leaf and is cached even though it is at
        // level 2.
        run("tree treeview 203");
        assertEquals("4", rows());
        assertEquals("203", list().getPageCache().get("pagecache"));
    }
}
