/*
 * Checks the salary item list: the order of its enable filter options and which columns appear
 * with tax calculation on or off. It also covers the column change when the structure category is
 * assembled into text, and which rows a lookup list shows. Finally it checks how the item-type
 * filter narrows after a create-org search. items() layers two more items and two item types over
 * the edit test's seed, giving six items in all.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import host.HostTestCase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.ComboItem;
import kd.bos.list.IListColumn;
import kd.bos.mvc.list.ListView;

public class SalaryItemListTest extends HostTestCase {
    private void items(boolean taxOn) {
        data(SalaryItemEditTest.items(taxOn));
        // Items 1010 and 1020 are the ones a lookup list leaves out, and types 11 and 12 belong to
        // orgs 100 and 200.
        data("{'hsbs_salaryitem': [{'id': 1010, 'number': 'P1'}, {'id': 1020, 'number': 'P2'}],"
            + "'hsbs_salaryitemtype': [{'id': 11, 'createorg': 100}, {'id': 12, 'createorg': 200}], 'bos_org': [{'id': 100}, {'id': 200}]}");
    }

    private ListView list() {
        return (ListView) view();
    }

    private List<String> columns() {
        List<String> keys = new ArrayList<>();
        for (IListColumn c : list().getColumns()) {
            keys.add(c.getListFieldKey());
        }
        return keys;
    }

    private List<Object> ids() {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject r : list().getRows()) {
            ids.add(r.getLong("id"));
        }
        return ids;
    }

    @Test
    public void listColumnsFiltersAndProrationItems() {
        items(false);
        run("list hsbs_salaryitem");
        List<String> values = new ArrayList<>();
        // The first common filter lists the enable values in the order 2, 1, 0.
        for (ComboItem i : list().getCommonFilterColumns().get(0).getComboItems()) {
            values.add(i.getValue());
        }
        assertEquals("[2, 1, 0]", values.toString());
        assertTrue(columns().contains("struinstag.name"));
        assertFalse(columns().contains("struinstagtxt"));
        assertFalse(columns().contains("taxtag") || columns().contains("calblock"));
        assertEquals(6, ids().size());
        // With the assemble parameter, the tag-name column is dropped. The text column joins the
        // tag's level-2 category and its category with an underscore.
        run("list hsbs_salaryitem isAssembleStruInsCategory=true");
        assertFalse(columns().contains("struinstag.name"));
        assertEquals("收入类_基本工资", list().getShownRows().get(0).get("struinstagtxt"));
        // As a lookup list, items 1010 and 1020 drop out, leaving ids 1 to 4. The boolean flag
        // parameter turns that filtering off.
        run("list hsbs_salaryitem form=bos_listf7");
        assertEquals("[1, 2, 3, 4]", ids().toString());
        run("list hsbs_salaryitem form=bos_listf7 isNotFilterDataFlag=bool:true");
        assertEquals(6, ids().size());
    }

    @Test
    public void taxColumnsShownWithTaxCalculationOn() {
        items(true);
        run("list hsbs_salaryitem");
        assertTrue(columns().contains("taxtag") && columns().contains("calblock"));
    }

    @Test
    public void itemTypeFilterLimitedByCachedCreateOrg() {
        items(true);
        run("list hsbs_salaryitem");
        // Before any search both item types are offered. After searching create org 200, only type
        // 12, which belongs to org 200, remains for both the filter and the lookup.
        assertEquals(2, list().filterColumnOptions("salaryitemtype.id").size());
        run("search createorg.id 200");
        assertEquals(1, list().filterColumnOptions("salaryitemtype.name").size());
        run("f7 salaryitemtype.id");
        assertEquals("[12]", ids().toString());
    }
}
