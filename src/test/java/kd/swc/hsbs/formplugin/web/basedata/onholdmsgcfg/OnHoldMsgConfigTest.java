/*
 * Checks the on-hold message config form and list against a shared fixture: the scene combo built
 * from message templates, template content copied on open and on pick, the role tree list for
 * receivers, clearing a template when the scene changes, and the list's scene filter.
 */
package kd.swc.hsbs.formplugin.web.basedata.onholdmsgcfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import host.HostTestCase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.filter.FilterColumn;
import kd.bos.form.field.ComboEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;

public class OnHoldMsgConfigTest extends HostTestCase {
    @Before
    public void templates() {
        // Templates 11 to 14 belong to hsas_onholdbill with scenes hold and a,b, 14 without
        // content, and 15 to another entity; config 101 has scene and template, 102 only template
        // 14, 103 only a scene and its own content.
        data("{'msg_template': ["
            + "{'id': 11, 'name': 'T1', 'msgentity': 'hsas_onholdbill', 'msgscene': 'hold', 'msgscenename': '发薪挂起', 'msgtemplate': '工资已挂起'},"
            + "{'id': 12, 'name': 'T2', 'msgentity': 'hsas_onholdbill', 'msgscene': 'hold', 'msgscenename': '挂起提醒', 'msgtemplate': '请处理'},"
            + "{'id': 13, 'name': 'T3', 'msgentity': 'hsas_onholdbill', 'msgscene': 'a,b', 'msgscenename': '解除', 'msgtemplate': '已解除'},"
            + "{'id': 14, 'name': 'T4', 'msgentity': 'hsas_onholdbill', 'msgscene': 'a,b', 'msgscenename': '解除通知'},"
            + "{'id': 15, 'name': 'T5', 'msgentity': 'hsas_calbill', 'msgscene': 'calc', 'msgscenename': '核算', 'msgtemplate': '完成'}],"
            + "'hbss_rolelist': [{'id': 1, 'name': 'R1'}, {'id': 2, 'name': 'R2'}, {'id': 3, 'name': 'R3'}],"
            + "'hsbs_onholdmsgcfg': ["
            + "{'id': 101, 'number': 'C1', 'msgscene': 'hold', 'msgtemplate': 11, 'msgtemplatecontent': '旧', 'receiver': [1]},"
            + "{'id': 102, 'number': 'C2', 'msgtemplate': 14, 'msgtemplatecontent': '手写'},"
            + "{'id': 103, 'number': 'C3', 'msgscene': 'hold', 'msgtemplatecontent': '自填'}]}");
    }

    private static List<String> ids(Object rows) {
        List<String> ids = new ArrayList<>();
        for (DynamicObject r : (DynamicObjectCollection) rows) {
            // Multi-basedata rows carry the referenced id in fbasedataid.
            ids.add(r.getString("fbasedataid"));
        }
        return ids;
    }

    private List<Object> rowIds() {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject r : ((ListView) view()).getRows()) {
            ids.add(r.getPkValue());
        }
        return ids;
    }

    @Test
    public void openTakesScenesAndTemplateValues() {
        run("open hsbs_onholdmsgcfg 101");
        // One item per distinct scene of hsas_onholdbill templates, labeled with the scene name of
        // 11 or 13 rather than 12 or 14; the other entity's calc scene is absent.
        assertEquals("[a,b:解除, hold:发薪挂起]", String.valueOf(view().<ComboEdit>getControl("msgscene").getComboItems()));
        // Config 101 shows template 11's content, not its stored text.
        assertEquals("工资已挂起", value("msgtemplatecontent"));
        run("open hsbs_onholdmsgcfg 102");
        assertEquals("a,b", value("msgscene"));
        // Template 14 supplies the empty scene, but having no content it leaves the stored text.
        assertEquals("手写", value("msgtemplatecontent"));
        run("open hsbs_onholdmsgcfg 103");
        assertEquals("自填", value("msgtemplatecontent"));
        assertEquals("hold", value("msgscene"));
    }

    @Test
    public void receiverPickOpensRoleTreeList() {
        List<String> out = run("open hsbs_onholdmsgcfg 101", "f7 receiver");
        // The plain F7 is reported cancelled and the role tree list opens in its place,
        // multi-select over hbss_rolelist.
        assertTrue(out.contains("[hsbs_onholdmsgcfg] F7 of receiver cancelled"));
        assertEquals("hbss_roletreelistf7", view().getFormShowParameter().getFormId());
        assertEquals("hbss_rolelist", ((ListView) view()).getBillFormId());
        assertTrue(((ListShowParameter) view().getFormShowParameter()).isMultiSelect());
        run("pick 2 3");
        assertEquals("[2, 3]", ids(value("receiver")).toString());
        // Picking nothing returns to the config form and keeps the earlier receivers.
        run("f7 receiver", "pick");
        assertEquals("hsbs_onholdmsgcfg", view().getFormShowParameter().getFormId());
        assertEquals("[2, 3]", ids(value("receiver")).toString());
    }

    @Test
    public void templatePickFillsContentAndEmptyScene() {
        run("open hsbs_onholdmsgcfg status=ADDNEW", "f7 msgtemplate");
        // Template 15 is left out because it belongs to another entity.
        assertEquals("[11, 12, 13, 14]", rowIds().toString());
        run("pick 13");
        assertEquals("已解除", value("msgtemplatecontent"));
        assertEquals("a,b", value("msgscene"));
        assertEquals(13L, ((DynamicObject) value("msgtemplate")).getPkValue());
        // Clicking the content field also opens the template list, now limited to the scene
        // already set.
        run("set msgscene hold", "click msgtemplatecontent");
        assertEquals("[11, 12]", rowIds().toString());
        run("pick 12");
        assertEquals("请处理", value("msgtemplatecontent"));
        assertEquals("hold", value("msgscene"));
    }

    @Test
    public void sceneChangeClearsTemplateOfOtherScene() {
        run("open hsbs_onholdmsgcfg 101", "set msgscene a,b");
        // Template 11 belongs to scene hold, so switching to a,b clears it and its content.
        assertNull(value("msgtemplate"));
        assertNull(value("msgtemplatecontent"));
        run("open hsbs_onholdmsgcfg 103", "set msgscene null");
        // Without a template, clearing the scene leaves hand-written content alone.
        assertEquals("自填", value("msgtemplatecontent"));
    }

    @Test
    public void listFiltersOnTemplateScene() {
        run("list hsbs_onholdmsgcfg");
        List<FilterColumn> scheme = ((ListView) view()).getSchemeFilterColumns();
        assertEquals(1, scheme.size());
        // The single scheme filter lists scenes with commas turned into &, and searching a&b finds
        // 102, whose scene comes only from its template 14.
        assertEquals("[a&b:解除, hold:发薪挂起]", scheme.get(0).getComboItems().toString());
        run("search msgscene a&b");
        assertEquals("[102]", rowIds().toString());
        run("search number C3");
        assertEquals("[103]", rowIds().toString());
    }
}
