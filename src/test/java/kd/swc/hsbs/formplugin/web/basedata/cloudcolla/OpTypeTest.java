/*
 * Checks the operation type form and list plugins through the form host: the business app copied
 * from the chosen operation class, which buttons show depending on how the form was opened, and
 * how the app filter and F7 lists narrow by the appid the list is opened with. Each test loads the
 * same fixture first.
 */
package kd.swc.hsbs.formplugin.web.basedata.cloudcolla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import host.HostTestCase;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.FilterColumn;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.list.ListView;

public class OpTypeTest extends HostTestCase {
    private void apps() {
        // Apps 1 and 2 are visible on the swc route, app 3 is hidden though its name equals the
        // hsas number, and app 4 is on the hr route; class 11 belongs to app 2 and class 12 to app
        // 4.
        data("{'bos_devportal_bizapp': [{'id': 1, 'number': 'hsbs', 'name': 'n1', 'dbroute': 'swc', 'visible': true},"
            + "{'id': 2, 'number': 'hsas', 'name': 'n2', 'dbroute': 'swc', 'visible': true},"
            + "{'id': 3, 'number': 'hsbp', 'name': 'hsas', 'dbroute': 'swc', 'visible': false},"
            + "{'id': 4, 'number': 'hrpi', 'name': 'n4', 'dbroute': 'hr', 'visible': true}],"
            + "'hsbs_opcls': [{'id': 11, 'bizapp': 2}, {'id': 12, 'bizapp': 4}],"
            + "'hsbs_optype': [{'id': 21, 'operationcls': 11, 'bizapp': 2}, {'id': 22, 'operationcls': 12, 'bizapp': 1}]}");
    }

    /**
     * Joins row ids in list order, e.g. "21,22", so assertions also check ordering.
     */
    private static String ids(List<DynamicObject> rows) {
        return rows.stream().map(r -> r.getString("id")).collect(Collectors.joining(","));
    }

    @Test
    public void operationClsCopiesItsBizApp() {
        apps();
        run("open hsbs_optype", "f7 operationcls", "pick 12");
        assertEquals(4L, ((DynamicObject) value("bizapp")).getPkValue());
        // Clearing the class leaves the copied app in place.
        run("set operationcls null");
        assertEquals(4L, ((DynamicObject) value("bizapp")).getPkValue());
    }

    @Test
    public void buttonsFollowTheListTheFormIsOpenedFrom() {
        apps();
        run("list hsbs_optype appid=hsbs", "select 21", "op view");
        BaseView v = view();
        assertEquals(OperationStatus.EDIT, v.getFormShowParameter().getStatus());
        assertTrue(v.isVisible("btnsave") && v.isVisible("btncancel") && !v.isVisible("btnclose"));
        run("close");
        // Opened as a child of the operation class list in VIEW status, only the close button
        // shows.
        run("list hsbs_opcls", "open hsbs_optype 21 status=VIEW parent=current");
        v = view();
        assertEquals(OperationStatus.VIEW, v.getFormShowParameter().getStatus());
        assertTrue(!v.isVisible("btnsave") && !v.isVisible("btncancel") && v.isVisible("btnclose"));
        // Opened alone in VIEW status it prints nothing and keeps VIEW.
        assertTrue(run("open hsbs_optype 21 status=VIEW").isEmpty());
        assertEquals(OperationStatus.VIEW, view().getFormShowParameter().getStatus());
    }

    @Test
    public void listOfAnotherAppOffersOnlyThatApp() {
        apps();
        run("list hsbs_optype appid=hsas");
        ListView list = (ListView) view();
        FilterColumn app = list.getCommonFilterColumns().get(0);
        // From the hsas list the app filter is required, defaults to app 2 and offers only it, and
        // rows are limited to that app's type 21.
        assertEquals("bizapp.name (must input) default=2 options=[2:n2]", app.toString());
        assertEquals("21", ids(list.getRows()));
        assertFalse(list.getCommonFilterColumns().get(1).isMustInput());
        assertEquals("2", ids(list.filterColumnOptions("bizapp.name")));
        run("f7 bizapp.name");
        assertEquals("2", ids(((ListView) view()).getRows()));
    }

    @Test
    public void hsbsListOffersVisibleSwcApps() {
        apps();
        run("list hsbs_optype appid=hsbs");
        ListView list = (ListView) view();
        assertEquals("bizapp.name", list.getCommonFilterColumns().get(0).toString());
        // The hsbs list offers apps 1 and 2 only, as app 3 is hidden and app 4 is not on the swc
        // route, while both classes stay selectable.
        assertEquals("1,2", ids(list.filterColumnOptions("bizapp.name")));
        assertEquals("11,12", ids(list.filterColumnOptions("operationcls.name")));
        assertEquals("21,22", ids(list.getRows()));
        run("search bizapp.name 1");
        assertEquals("22", ids(list.getRows()));
        run("f7 bizapp.name");
        assertEquals("1,2", ids(((ListView) view()).getRows()));
        run("close", "f7 operationcls.name");
        assertEquals(2, ((ListView) view()).getRows().size());
    }
}
