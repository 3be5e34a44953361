/*
 * Checks the field mapping bill editor. Each entry row pairs a target entity object with a
 * comma-wrapped group of API entities, taken from the subscribed API's XML description, and holds
 * field map details. The pair tree has one node per row, keyed "entity|group", and counts the
 * mapped fields under it. A clicked node draws three panels: unmapped target fields, unmapped API
 * fields and mapped pairs. Tests compare the prefixed output lines with the expected tips,
 * confirms, trees and panels.
 */
package kd.swc.hsbs.formplugin.web.fieldmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import host.HostTestCase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class FieldMapEditTest extends HostTestCase {
    private static final String F = "[hsbs_fieldmap] ";
    /**
     * Tree node key for bill 100's first row: the entity id, a bar, then the API entity group with
     * its leading and trailing commas.
     */
    private static final String PERSON = "hsas_person|,emp,org,";

    /**
     * Builds one XML field whose name, query field and query field name are all the same. The type
     * is appended to "java.", as in lang.String.
     */
    private static String field(String name, String entity, String type) {
        return "<field name=\"" + name + "\" queryField=\"" + name + "\" queryFieldName=\"" + name
            + "\" queryFieldRelEntity=\"" + entity + "\" type=\"java." + type + "\"/>";
    }

    /** Two APIs (emp + org; job), two payroll activities, the entity objects, and bill 100: person|emp,org with name->emp.name, empposinfo. */
    private void bill() {
        // API 10 has five fields: name, number and birth on emp, and orgname and orgid on org.
        // This is why the API panel shows 5 once every mapping is removed.
        String api1 = "<api><data entity=\"emp\" description=\"员工\">" + field("name", "emp", "lang.String")
            + field("number", "emp", "lang.String") + field("birth", "emp", "util.Date") + "</data><data entity=\"org\" description=\"组织\">"
            + field("orgname", "org", "lang.String") + field("orgid", "org", "lang.Long") + "</data></api>";
        String api2 = "<api><data entity=\"job\" description=\"职位\">" + field("jobname", "job", "lang.String") + "</data></api>";
        // The final replace escapes the XML's double quotes so that the XML stays inside the
        // single JSON string value.
        data(("{'hbss_apideploy': [{'id': 10, 'xmldesc': '" + api1 + "'}, {'id': 11, 'xmldesc': '" + api2 + "'}],"
            + "'hbss_subscribeapi': [{'id': 1, 'name': 'A1', 'apideploy': 10}, {'id': 2, 'name': 'A2', 'apideploy': 11}],"
            + "'hsas_payrollact': [{'id': 1, 'name': 'P1'}, {'id': 2, 'name': 'P2'}],"
            + "'bos_entityobject': [{'id': 'hsas_person', 'number': 'hsas_person', 'name': '人员'},"
            + "{'id': 'hsas_empposinfo', 'number': 'hsas_empposinfo', 'name': '任职信息'},"
            + "{'id': 'hsas_personalinfo', 'number': 'hsas_personalinfo', 'name': '人员信息'},"
            + "{'id': 'hsas_salaryfile', 'number': 'hsas_salaryfile', 'name': '薪资档案'}],"
            + "'hsbs_fieldmap': [{'id': 100, 'subscribeapi': 1, 'payrollact': 1, 'entryentity': ["
            + "{'entityobject': 'hsas_person', 'subapiobjgroup': ',emp,org,', 'fieldmapdetail': ["
            + "{'targetobjectfield': 'name', 'subscibeapifield': 'name', 'subscibeobject': 'emp'}]},"
            + "{'entityobject': 'hsas_empposinfo', 'subapiobjgroup': ',org,'}]}]}").replace("\"", "\\\""));
    }

    /** Bill 101, mappings whose entity and API field names differ: person|emp with birthday->birth, empposinfo|org with position->orgname. */
    private void billOtherNames() {
        bill();
        data("{'hsbs_fieldmap': [{'id': 101, 'subscribeapi': 1, 'payrollact': 1, 'entryentity': ["
            + "{'entityobject': 'hsas_person', 'subapiobjgroup': ',emp,', 'fieldmapdetail': ["
            + "{'targetobjectfield': 'birthday', 'subscibeapifield': 'birth', 'subscibeobject': 'emp'}]},"
            + "{'entityobject': 'hsas_empposinfo', 'subapiobjgroup': ',org,', 'fieldmapdetail': ["
            + "{'targetobjectfield': 'position', 'subscibeapifield': 'orgname', 'subscibeobject': 'org'}]}]}]}");
    }

    private DynamicObjectCollection rows() {
        // Rows come from the open form's model rather than the store, so unsaved edits are
        // visible.
        return view().getModel().getEntryEntity("entryentity");
    }

    private int details(int row) {
        return rows().get(row).getDynamicObjectCollection("fieldmapdetail").size();
    }

    @Test
    public void openShowsPairTreeAndApiEntities() {
        bill();
        List<String> out = run("open hsbs_fieldmap 100");
        // The root counts every mapped field. The person pair has one mapping and empposinfo has
        // none, which gives the total of 1.
        assertTrue(out.contains(F + "options subapiobjgroup: [emp:员工, org:组织]"));
        assertTrue(out.contains(F + "tree pairtree node root 全部(1): [" + PERSON + " 人员(1), hsas_empposinfo|,org, 任职信息(0)]"));
        // A new bill has no API, so the tree is empty and no group options are printed.
        out = run("open hsbs_fieldmap");
        assertTrue(out.contains(F + "tree pairtree node root 全部(0): []"));
        assertFalse(out.stream().anyMatch(l -> l.contains("options")));
    }

    @Test
    public void addObjectNeedsPayrollActAndOffersUnusedPersonEntities() {
        bill();
        run("open hsbs_fieldmap", "set subscribeapi 1");
        // Adding an object before a payroll activity is chosen only shows a tip and opens no
        // picker.
        assertTrue(run("item bar_addobject").contains(F + "tip: 请先选择“发薪活动”"));
        run("set payrollact 1", "item bar_addobject", "pick hsas_person");
        assertEquals("hsas_person", rows().get(0).getString("entityobject.id"));
        List<String> out = run("item bar_addobject");
        // The picker offers only the four allowed entity numbers and leaves out the ones already
        // used in rows, so salaryfile never appears.
        assertTrue(out.contains("[bos_treelistf7] filters [number in [hsas_person, hsas_personalinfo, hsas_empposinfo, hsas_empposinfoent],"
            + " number not in [hsas_person]]"));
        assertTrue(out.contains("[bos_treelistf7] row {id=hsas_empposinfo, number=hsas_empposinfo, name=任职信息}"));
        assertFalse(out.stream().anyMatch(l -> l.contains("hsas_salaryfile") || l.contains("row {id=hsas_person,")));
        // Picking two entities appends two rows in pick order, which makes three rows.
        run("pick hsas_empposinfo hsas_personalinfo");
        assertEquals(3, rows().size());
        assertEquals("hsas_personalinfo", rows().get(2).getString("entityobject.id"));
        out = run("f7 entityobject 0");
        // Row 0's own entity F7 also excludes every entity already used, its own included.
        assertTrue(out.stream().anyMatch(l -> l.endsWith("filters [number not in [hsas_person, hsas_empposinfo, hsas_personalinfo]]")));
        // bar_addentry appends a blank row without opening a picker.
        run("close", "item bar_addentry");
        assertEquals(4, rows().size());
    }

    @Test
    public void deleteRowsAsksOnlyForMappedRows() {
        bill();
        run("open hsbs_fieldmap 100");
        assertTrue(run("item bar_deleteentry").contains(F + "tip: 请选择要执行的数据！"));
        // Row 1 is the new personalinfo row with no mappings, so deleting it needs no confirm and
        // the tree is redrawn straight away.
        run("item bar_addobject", "pick hsas_personalinfo", "select entryentity 1");
        List<String> out = run("item bar_deleteentry");
        assertTrue(out.contains(F + "tree pairtree node root 全部(1): [" + PERSON + " 人员(1)]"));
        assertEquals(2, rows().size());
        assertEquals("hsas_personalinfo", rows().get(1).getString("entityobject.id"));
        // Row 0 holds a mapping, so deleting it asks first, and Cancel keeps both rows.
        run("select entryentity 0", "item bar_deleteentry", "confirm Cancel");
        assertEquals(2, rows().size());
        out = run("item bar_deleteentry", "confirm Yes");
        assertTrue(out.contains(F + "tree pairtree node root 全部(0): []"));
        assertEquals("hsas_personalinfo", rows().get(0).getString("entityobject.id"));
        assertEquals(1, rows().size());
    }

    @Test
    public void payrollActNoPutsBackTheOldActivityYesClearsRows() {
        bill();
        run("open hsbs_fieldmap 100");
        // Changing the payroll activity on a bill with rows asks first. No puts activity 1 back
        // and keeps the rows, while Yes clears them.
        assertTrue(run("set payrollact 2").contains(F + "confirm YesNo: 更改发薪活动，会清空目标实体与API实体设置和字段关联设置，是否继续？"));
        run("confirm No");
        assertEquals(1L, ((DynamicObject) value("payrollact")).getPkValue());
        assertEquals(2, rows().size());
        run("set payrollact 2", "confirm Yes");
        assertEquals(2L, ((DynamicObject) value("payrollact")).getPkValue());
        assertEquals(0, rows().size());
    }

    @Test
    public void changesThatLoseMappingsAskFirst() {
        bill();
        run("open hsbs_fieldmap 100");
        // a target entity change on a mapped row
        assertTrue(run("set entityobject hsas_personalinfo 0").stream().anyMatch(l -> l.contains("若修改目标实体对象")));
        run("confirm Cancel");
        assertEquals("hsas_person", rows().get(0).getString("entityobject.id"));
        // After Yes the row takes the new entity and its single mapping is dropped.
        run("set entityobject hsas_personalinfo 0", "confirm Yes");
        assertEquals(0, details(0));
        // API entities: adding one keeps the mappings, dropping one asks
        run("set entityobject hsas_person 0", "tree pairtree " + PERSON, "click flex_fieldumsourcehsas_personname",
            "click flex_fieldumtargetempname", "click btn_map");
        // Row 1 has no mappings, so replacing its group applies without a prompt.
        run("set subapiobjgroup ,emp, 1");
        assertEquals(",emp,", rows().get(1).getString("subapiobjgroup"));
        // Dropping emp from row 0 would lose the emp mapping, so it asks; Cancel keeps both the
        // group and the detail.
        assertTrue(run("set subapiobjgroup ,org, 0").stream().anyMatch(l -> l.contains("若修改API实体对象")));
        run("confirm Cancel");
        assertEquals(",emp,org,", rows().get(0).getString("subapiobjgroup"));
        assertEquals(1, details(0));
        run("set subapiobjgroup ,org, 0", "confirm Yes");
        assertEquals(0, details(0));
        // the API: Cancel puts the old one back, Yes clears the rows and offers the new API's entities
        assertTrue(run("set subscribeapi 2").stream().anyMatch(l -> l.contains("更改订阅消息API结构")));
        run("confirm Cancel");
        assertEquals(1L, ((DynamicObject) value("subscribeapi")).getPkValue());
        run("set subscribeapi 2", "confirm Yes");
        assertEquals(0, rows().size());
        // After Yes the rows are gone, and a new row's group options come from API 2's XML, which
        // only has job.
        assertTrue(run("item bar_addentry").contains(F + "options subapiobjgroup: [job:职位]"));
    }

    @Test
    public void apiSwitchWithoutApiEntitiesOffersTheNewApisEntities() {
        bill();
        run("open hsbs_fieldmap", "set subscribeapi 1");
        // With no rows to lose, switching the API asks nothing and lists the new entities right
        // away.
        assertTrue(run("set subscribeapi 2").contains(F + "options subapiobjgroup: [job:职位]"));
    }

    @Test
    public void nodeClickDrawsThreePanelsAndSearchesFilterThem() {
        bill();
        run("open hsbs_fieldmap 100");
        List<String> out = run("tree pairtree " + PERSON);
        // The name field is mapped, so it leaves both unmapped panels: the API side shows 4 of its
        // 5 fields. The source panel also leaves out 数据状态 and fields from 人员信息.
        assertTrue(out.contains(F + "label lbl_soucehead: 目标实体字段(3)"));
        assertTrue(out.contains(F + "label lbl_targethead: API字段(4)"));
        assertTrue(out.contains(F + "drawn flex_mappedfields: 人员 | 姓名 | 文本 | 预 | 员工 | name | 文本 | 预 |"));
        assertTrue(out.stream().anyMatch(l -> l.startsWith(F + "drawn flex_sourcefields: 人员 | id | 长整数") && !l.contains("姓名")
            && !l.contains("数据状态") && !l.contains("人员信息")));
        // Searching for "号" leaves one target field. Searching for "org" on the API side keeps
        // both org fields.
        assertTrue(run("search search_source 号").contains(F + "label lbl_soucehead: 目标实体字段(1)"));
        assertTrue(run("search search_target org").contains(F + "drawn flex_targetfields: 组织 | orgname | 文本 | 预 | 组织 | orgid | 长整数 | 预 |"));
        // A search with no matches draws an empty mapped panel.
        assertTrue(run("search mapped_target x").contains(F + "drawn flex_mappedfields: "));
        assertTrue(run("tree pairtree hsas_empposinfo|,org,").contains(F + "label lbl_soucehead: 目标实体字段(3)"));
    }

    @Test
    public void mappedRowKeysItsApiSideApartFromItsEntitySide() {
        bill();
        run("open hsbs_fieldmap 100", "tree pairtree " + PERSON);
        // The mapped pair's label, keyed by the target field name, shows the entity field's
        // display name 姓名.
        assertEquals("姓名", view().getControl("lbl_fnname").getMetadata().get("text"));
    }

    @Test
    public void mappedFieldsOfTheClickedNodesRowStayOutOfTheUnmappedPanels() {
        billOtherNames();
        List<String> out = run("open hsbs_fieldmap 101", "tree pairtree hsas_person|,emp,");
        // On bill 101, birth is mapped, so emp's three fields drop to 2. On empposinfo,
        // position→orgname leaves 2 target fields and only orgid on the API side.
        assertTrue(out.contains(F + "label lbl_targethead: API字段(2)"));
        out = run("tree pairtree hsas_empposinfo|,org,");
        assertTrue(out.contains(F + "label lbl_soucehead: 目标实体字段(2)"));
        assertTrue(out.contains(F + "label lbl_targethead: API字段(1)"));
    }

    @Test
    public void targetChangeFreesTheOldPairsFields() {
        billOtherNames();
        // Switching row 0's entity away with Yes drops its birthday mapping. Switching back then
        // shows all 4 person fields and all 3 emp fields.
        run("open hsbs_fieldmap 101", "tree pairtree hsas_person|,emp,", "set entityobject hsas_personalinfo 0", "confirm Yes",
            "set entityobject hsas_person 0");
        List<String> out = run("tree pairtree hsas_person|,emp,");
        assertTrue(out.contains(F + "label lbl_soucehead: 目标实体字段(4)"));
        assertTrue(out.contains(F + "label lbl_targethead: API字段(3)"));
    }

    @Test
    public void clickSelectsOneFieldPerSideAndTogglesMappedPairs() {
        bill();
        run("open hsbs_fieldmap 100", "tree pairtree " + PERSON);
        // A blue border marks the selected field.
        assertTrue(run("click flex_fieldumsourcehsas_personnumber")
            .contains(F + "drawn flex_fieldumsourcehsas_personnumber [1px_solid_#5582F3]: 人员 | 工号 | 文本 | 预 |"));
        List<String> out = run("click flex_fieldumsourcehsas_personbirthday");
        // Selecting a second source field first redraws the old one grey and then the new one
        // blue, so each side holds one selection.
        assertEquals(F + "drawn flex_fieldumsourcehsas_personnumber [1px_solid_#CCCCCC]: 人员 | 工号 | 文本 | 预 |", out.get(0));
        assertTrue(out.get(1).startsWith(F + "drawn flex_fieldumsourcehsas_personbirthday [1px_solid_#5582F3]"));
        // Nothing was selected on the API side, so only the clicked field is redrawn.
        assertEquals(1, run("click flex_fieldumtargetempnumber").size());
        // Clicking a mapped pair twice selects it and then deselects it.
        assertTrue(run("click flex_fieldmmname_name").get(0).startsWith(F + "drawn flex_fieldmmname_name [1px_solid_#5582F3]"));
        assertTrue(run("click flex_fieldmmname_name").get(0).startsWith(F + "drawn flex_fieldmmname_name [1px_solid_#CCCCCC]"));
    }

    @Test
    public void mapNeedsBothSidesOfOneTypeAndUnmapConfirms() {
        bill();
        run("open hsbs_fieldmap 100", "tree pairtree " + PERSON);
        // Mapping with nothing selected is an error. birthday is a Date and orgname is a String,
        // so the next map fails on type.
        assertTrue(run("click btn_map").contains(F + "error: 请选择需要关联的字段!"));
        run("click flex_fieldumsourcehsas_personbirthday", "click flex_fieldumtargetorgorgname");
        assertTrue(run("click btn_map").contains(F + "error: 字段类型不同，请重新选择字段！"));
        // birth is a Date like birthday, so the map succeeds. Two target fields stay unmapped and
        // the person count rises to 2.
        run("click flex_fieldumtargetempbirth");
        List<String> out = run("click btn_map");
        assertTrue(out.contains(F + "label lbl_soucehead: 目标实体字段(2)"));
        assertTrue(out.contains(F + "tree pairtree node root 全部(2): [" + PERSON + " 人员(2), hsas_empposinfo|,org, 任职信息(0)]"));
        // The new detail is appended after the existing name mapping, at index 1.
        DynamicObject added = rows().get(0).getDynamicObjectCollection("fieldmapdetail").get(1);
        assertEquals("birthday birth emp", added.getString("targetobjectfield") + " " + added.getString("subscibeapifield") + " "
            + added.getString("subscibeobject"));
        assertTrue(run("click btn_unmap").contains(F + "error: 请选择需要解除关联的字段！"));
        // Both mapped pairs are selected together, so one confirmed unmap removes both details.
        // The API panel goes back to 5.
        run("click flex_fieldmmname_name", "click flex_fieldmmbirthday_birth");
        assertTrue(run("click btn_unmap").contains(F + "confirm OKCancel: 确认解除关联？"));
        run("confirm Cancel");
        assertEquals(2, details(0));
        out = run("click btn_unmap", "confirm OK");
        assertEquals(0, details(0));
        assertTrue(out.contains(F + "label lbl_targethead: API字段(5)"));
        assertTrue(out.contains(F + "tree pairtree node root 全部(0): [" + PERSON + " 人员(0), hsas_empposinfo|,org, 任职信息(0)]"));
    }

    @Test
    public void apiEntityCellNeedsAnApiFirst() {
        bill();
        run("open hsbs_fieldmap", "set payrollact 1", "item bar_addobject", "pick hsas_person");
        // The API entity cell shows a tip until an API is chosen; after that, clicking it prints
        // nothing.
        assertTrue(run("cell entryentity subapiobjgroup 0").contains(F + "tip: 请先选择订阅消息API结构！"));
        run("set subscribeapi 1");
        assertTrue(run("cell entryentity subapiobjgroup 0").isEmpty());
    }
}
