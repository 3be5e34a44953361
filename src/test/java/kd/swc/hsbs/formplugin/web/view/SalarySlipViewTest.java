/*
 * Exercises the salary slip view form through the host runner. It covers how opening sets visible,
 * mandatory and enabled states from the stored record; the label buttons that insert placeholders;
 * the add-group and add-item pickers; moving items between groups; display name uniqueness; the
 * summary, top-show and zero-display limits; and the send-way rules applied by save and submit.
 * BASE holds the shared master data, and views(...) adds message templates plus record 101. slip()
 * climbs from whatever child is current back to the slip form, so groups(), items() and editor()
 * always read the slip's own model.
 */
package kd.swc.hsbs.formplugin.web.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import host.HostTestCase;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.RichTextEditor;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.list.ListView;

public class SalarySlipViewTest extends HostTestCase {
    /**
     * Items 11, 13 and 17 have country 1, 16 has country 2, and the rest are country-wide. 11, 13,
     * 15 have tag 1 and 12, 14 have tag 2. 13 has data type 1010 and 15 has 1030, where the rest
     * have 1020, and only 13 and 15 make summing or zero display fail below. 17 has status A.
     */
    private static final String BASE = "'bd_country': [{'id': 1, 'name': 'CN'}, {'id': 2, 'name': 'SG'}],"
        + "'hsbs_datatype': [{'id': 1010}, {'id': 1020}, {'id': 1030}],"
        + "'hsbs_salaryitemtype': [{'id': 1, 'name': '应发', 'status': 'C', 'enable': '1'}, {'id': 2, 'name': '扣款', 'status': 'C', 'enable': '1'},"
        + " {'id': 3, 'name': '停用', 'status': 'C', 'enable': '0'}],"
        + "'hsbs_struinstag': [{'id': 1, 'name': '固定', 'status': 'C', 'enable': '1'}, {'id': 2, 'name': '浮动', 'status': 'C', 'enable': '1'}],"
        + "'hsbs_salaryitem': [" + item(11, "基本工资", 1, 1, 1020, "'areatype': '2', 'country': 1")
        + item(12, "岗位津贴", 1, 2, 1020, "'areatype': '1'") + item(13, "出勤天数", 1, 1, 1010, "'areatype': '2', 'country': 1")
        + item(14, "社保扣款", 2, 2, 1020, "'areatype': '1'") + item(15, "备注", 2, 1, 1030, "'areatype': '1'")
        + item(16, "新加坡津贴", 1, 1, 1020, "'areatype': '2', 'country': 2")
        + item(17, "未审核", 1, 1, 1020, "'areatype': '2', 'country': 1, 'status': 'A'") + "],"
        + "'hsbs_mailsender': [{'id': 1, 'name': 'pay'}],";
    /** Two type groups: 应发 (11, 13) and 扣款 (14, summary on). */
    private static final String GROUPS = "'entryentity': [{'seq': 1, 'groupname': '应发', 'groupdisplayname': '应发', 'salaryitemtype': 1,"
        + " 'itemcount': 2, 'subentryentity': [{'seq': 1, 'salaryitem': 11, 'itemdisplayname': '基本工资'},"
        + " {'seq': 2, 'salaryitem': 13, 'itemdisplayname': '出勤天数'}]},"
        + " {'seq': 2, 'groupname': '扣款', 'groupdisplayname': '扣款', 'salaryitemtype': 2, 'itemcount': 1, 'isautoendsummary': true,"
        + " 'subentryentity': [{'seq': 1, 'salaryitem': 14, 'itemdisplayname': '社保扣款'}]}]";

    /**
     * Builds one salary item object with a trailing comma. area is spliced in raw after the
     * default status and enable.
     */
    private static String item(int id, String name, int type, int tag, int datatype, String area) {
        return "{'id': " + id + ", 'name': '" + name + "', 'salaryitemtype': " + type + ", 'struinstag': " + tag + ", 'datatype': "
            + datatype + ", 'status': 'C', 'enable': '1', " + area + "},";
    }

    /** Base data, the message templates given, and one view (id 101) of the given fields. */
    private void views(String templates, String view) {
        // Record 101 always starts in status A. view is spliced inside the record object, so it
        // must be bare key-value pairs.
        data("{" + BASE + "'msg_template': [" + templates + "], 'hsbs_salaryslipview': [{'id': 101, 'name': 'V1', 'status': 'A', " + view
            + "}]}");
    }

    /**
     * Record 101 with country 1, mail and self-service sending on, push notify with a salary slip
     * template, and validduration 30. more is appended inside the same record.
     */
    private void mailAndAuto(String more) {
        views("{'id': 1, 'msgentity': 'hsas_salaryslip'}", "'country': 1, 'salaryclassref': '0', 'issendbymail': true, 'mailsender': 1,"
            + " 'emailtheme': '工资条', 'emailcontent': '<p>您好</p>', 'issendbyauto': true, 'ispushnotify': true, 'msgtemplate': 1,"
            + " 'validduration': 30, " + more);
    }

    /**
     * Walks up parents from the current view until the entity id starts with hsbs_salaryslipview,
     * so the slip form is found even while a picker, a dialog or the summary child is current.
     */
    private BaseView slip() {
        BaseView v = view();
        while (!v.getEntityId().startsWith("hsbs_salaryslipview")) {
            v = v.getParent();
        }
        return v;
    }

    private DynamicObjectCollection groups() {
        return slip().getModel().getEntryEntity("entryentity");
    }

    private List<Long> items(int group) {
        return groups().get(group).getDynamicObjectCollection("subentryentity").stream().map(r -> r.getLong("salaryitem.id"))
            .collect(Collectors.toList());
    }

    private String editor() {
        return slip().<RichTextEditor>getControl("richtexteditorap").getText();
    }

    /**
     * True when any output line contains text.
     */
    private static boolean saw(List<String> out, String text) {
        return out.stream().anyMatch(l -> l.contains(text));
    }

    @Test
    public void openSetsStatesFromTheRecord() {
        mailAndAuto(GROUPS);
        // Record 102 has status C, mail on, unlimited duration and a stored 12, and 501 is a
        // history record.
        data("{'hsbs_salaryslipview': [{'id': 102, 'status': 'C', 'issendbymail': true, 'isunlimited': true, 'validduration': 12}],"
            + "'hsbs_salaryslipviewhis': [{'id': 501, 'datastatus': '-5'}]}");
        run("open hsbs_salaryslipview 101");
        BaseView v = slip();
        // Mail on makes sender, theme and duration mandatory. Push notify shows the template and
        // makes it mandatory. Auto sending shows the summary panel and the add-group button.
        assertTrue(v.isMustInput("mailsender") && v.isMustInput("emailtheme") && v.isMustInput("queryduration"));
        assertTrue(v.isVisible("msgtemplate") && v.isMustInput("msgtemplate"));
        assertTrue(v.isVisible("flexpanelautoendap") && v.isVisible("isautoendsummary") && v.isVisible("adv_addgroup"));
        // queryduration is filled from the stored validduration of 30.
        assertEquals(30, v.getModel().getValue("queryduration"));
        // Opening also embeds the summary form in the summaryap container.
        assertEquals("hsbs_summary", v.getOpenChild().getFormShowParameter().getFormId());
        assertEquals("summaryap", v.getOpenChild().getFormShowParameter().getOpenStyle().getTargetKey());
        assertEquals("<p>您好</p>", editor());
        assertFalse(v.getModel().getDataChanged());
        run("open hsbs_salaryslipview 102");
        v = slip();
        // Unlimited shows 0 in place of the stored 12, and record 102 also has the duration,
        // editor and label locked.
        assertEquals(0, v.getModel().getValue("queryduration"));
        assertFalse(v.isEnable("queryduration") || v.isEnable("richtexteditorap") || v.isEnable("themenamelabel"));
        assertFalse(v.isVisible("msgtemplate") || v.isVisible("flexpanelautoendap") || v.isVisible("adv_addgroup"));
        assertFalse(v.getModel().getDataChanged());
        run("open hsbs_salaryslipviewhis 501");
        // The history form leaves the editor enabled and opens no child.
        assertTrue(view().isEnable("richtexteditorap") && view().getChildren().isEmpty());
        // A new view shows no summary panel, has no mandatory sender and opens no child.
        run("open hsbs_salaryslipview");
        assertFalse(view().isVisible("summaryap") || view().isMustInput("mailsender"));
        assertTrue(view().getChildren().isEmpty());
    }

    @Test
    public void templatePickerNeedsASalarySlipTemplate() {
        views("{'id': 1, 'msgentity': 'hrpi_person'}", "'ispushnotify': true");
        // The only template here is for another message entity, so the F7 is cancelled with a tip.
        // Once a salary slip template exists, a multi-select list opens.
        List<String> out = run("open hsbs_salaryslipview", "f7 msgtemplate");
        assertTrue(saw(out, "无可用消息模板") && saw(out, "F7 of msgtemplate cancelled"));
        data("{'msg_template': [{'id': 2, 'msgentity': 'hsas_salaryslip'}]}");
        run("f7 msgtemplate");
        assertTrue(view() instanceof ListView);
        assertEquals(Boolean.TRUE, view().getFormShowParameter().getCustomParam("tplF7MultiSelect"));
    }

    @Test
    public void labelsPutPlaceholdersOnlyInStatusA() {
        mailAndAuto("'salaryclassref': '2'");
        run("open hsbs_salaryslipview 101", "click themenamelabel", "click themecurrentdatelabel", "click emailjoblabel");
        // In status A, the name and date labels append placeholders to the theme and the job label
        // appends one to the editor.
        assertEquals("工资条{员工姓名}{当前日期}", slip().getModel().getValue("emailtheme"));
        assertEquals("<p>您好</p>{岗位}", editor());
        // After moving the stored record to status B and reopening, the same kind of clicks leave
        // both texts unchanged.
        Store.find("hsbs_salaryslipview", 101).set("status", "B");
        run("open hsbs_salaryslipview 101", "click themejoblabel", "click emailnamelabel");
        assertEquals("工资条", slip().getModel().getValue("emailtheme"));
        assertEquals("<p>您好</p>", editor());
    }

    @Test
    public void groupingBasisChangeAsksWhenGroupsExist() {
        mailAndAuto(GROUPS);
        // Changing the grouping basis while groups exist asks first. Cancel restores 0 and keeps
        // both groups, Yes clears them, and with no groups left no question is asked.
        run("open hsbs_salaryslipview 101", "set salaryclassref 1");
        run("confirm Cancel");
        assertEquals("0", slip().getModel().getValue("salaryclassref"));
        assertEquals(2, groups().size());
        run("set salaryclassref 1", "confirm Yes");
        assertEquals("1", slip().getModel().getValue("salaryclassref"));
        assertTrue(groups().isEmpty());
        assertTrue(run("set salaryclassref 0").stream().noneMatch(l -> l.contains("confirm")));
    }

    @Test
    public void addGroupsFillsTheirItems() {
        views("", "'salaryclassref': '1'");
        // Adding groups needs a country first and then a grouping basis.
        assertTrue(saw(run("open hsbs_salaryslipview 101", "op donothing_addgroup"), "请选择国家地区后再选择“薪酬项目”"));
        run("set country 1", "set salaryclassref null");
        assertTrue(saw(run("op donothing_addgroup"), "请选择薪酬项目分组依据"));
        run("set salaryclassref 1", "op donothing_addgroup");
        // Basis 1 picks from structure tags. Tag 1 adds 11, 13 and 15 as one group at seq 1,
        // leaving out 16 (country 2) and 17 (status A).
        assertEquals("hsbs_struinstag", ((ListView) view()).getBillFormId());
        run("pick 1");
        assertEquals("固定", groups().get(0).getString("groupdisplayname"));
        assertEquals(java.util.Arrays.asList(11L, 13L, 15L), items(0));
        assertEquals(3, groups().get(0).getInt("itemcount"));
        assertEquals(1, groups().get(0).getInt("seq"));
        // The picker then offers only tag 2, the one not yet used.
        run("op donothing_addgroup");
        assertEquals(1, ((ListView) view()).getRows().size());
        List<String> out = run("pick 2");
        assertFalse(saw(out, "已存在"));
        // Tag 2 adds 12 and 14, and nothing is reported as already grouped.
        assertEquals(java.util.Arrays.asList(12L, 14L), items(1));
    }

    @Test
    public void addGroupsSkipsItemsAlreadyGrouped() {
        // The existing type 2 group already holds 14 and 12, although 12 is type 1.
        views("", "'country': 1, 'salaryclassref': '0', 'entryentity': [{'groupdisplayname': '扣款', 'salaryitemtype': 2,"
            + " 'subentryentity': [{'salaryitem': 14}, {'salaryitem': 12}]}]");
        run("open hsbs_salaryslipview 101", "op donothing_addgroup");
        // With type 2 taken, only type 1 is offered. Picking it adds 11 and 13, drops 12 with a
        // one-item message, and gives the new group seq 2.
        assertEquals(1, ((ListView) view()).getRows().size());
        assertTrue(saw(run("pick 1"), "添加的分组中1个薪酬项目已存在，已为您自动排除。"));
        assertEquals(java.util.Arrays.asList(11L, 13L), items(1));
        assertEquals(2, groups().get(1).getInt("seq"));
    }

    @Test
    public void addSalaryItemsToTheCurrentGroup() {
        views("", "'country': 1, 'salaryclassref': '2'");
        // Adding items needs a current group.
        assertTrue(saw(run("open hsbs_salaryslipview 101", "op donothing_addsalaryitem"), "请添加薪酬项目分组信息"));
        // Stores record 101 again with a 合计 group holding 14 with summary on, followed by an empty
        // group.
        data("{'hsbs_salaryslipview': [{'id': 101, 'status': 'A', 'country': 1, 'salaryclassref': '2', 'entryentity': ["
            + "{'groupdisplayname': '合计', 'isautoendsummary': true, 'subentryentity': [{'salaryitem': 14}]}, {}]}]}");
        run("open hsbs_salaryslipview 101", "row entryentity 1");
        // The current group must have a display name before items can be added.
        assertTrue(saw(run("op donothing_addsalaryitem"), "请填写分组的显示名称"));
        run("row entryentity 0", "op donothing_addsalaryitem");
        // Four items are offered, the country 1 or country-wide items 11, 12, 13 and 15 that are
        // not yet placed.
        assertEquals(4, ((ListView) view()).getRows().size());
        List<String> out = run("pick 11 15");
        // Picks are appended after 14 with their names as display names. Summary on the group is
        // switched off with a message, since 15 cannot be summed.
        assertEquals(java.util.Arrays.asList(14L, 11L, 15L), items(0));
        assertEquals("备注", groups().get(0).getDynamicObjectCollection("subentryentity").get(2).getString("itemdisplayname"));
        assertEquals(3, groups().get(0).getInt("itemcount"));
        assertFalse(groups().get(0).getBoolean("isautoendsummary"));
        assertTrue(saw(out, "分组下包含数据类型不为金额的薪酬项目，无法进行汇总"));
    }

    @Test
    public void moveItemsToAnotherGroup() {
        mailAndAuto(GROUPS);
        List<String> out = run("open hsbs_salaryslipview 101", "op donothing_movegroup");
        assertTrue(saw(out, "请选择要移动分组的薪酬项目") && saw(out, "operation donothing_movegroup cancelled"));
        // Moving needs a selected item. The move dialog lists only the other group.
        run("row entryentity 0", "select subentryentity 1", "op donothing_movegroup");
        assertEquals("hsbs_movegroup", view().getEntityId());
        assertEquals(1, view().getModel().getEntryEntity("entryentity").size());
        assertTrue(saw(run("click btnok"), "请选择要移动到的分组"));
        // 13 moves to the end of the 扣款 group and both counts are updated. That group's summary is
        // switched off because 13 cannot be summed.
        out = run("row entryentity 0", "click btnok");
        assertEquals(java.util.Arrays.asList(11L), items(0));
        assertEquals(java.util.Arrays.asList(14L, 13L), items(1));
        assertEquals(1, groups().get(0).getInt("itemcount"));
        assertEquals(2, groups().get(1).getInt("itemcount"));
        assertFalse(groups().get(1).getBoolean("isautoendsummary"));
        assertTrue(saw(out, "无法进行汇总"));
    }

    @Test
    public void newGroupAndItemDeleteRecountsTheGroup() {
        mailAndAuto(GROUPS);
        // newentry adds a third group. Deleting 11 from group 0 leaves 13 and recounts the group
        // to 1.
        run("open hsbs_salaryslipview 101", "op newentry");
        assertEquals(3, groups().size());
        run("row entryentity 0", "select subentryentity 0", "op deleteentry_detail");
        assertEquals(java.util.Arrays.asList(13L), items(0));
        assertEquals(1, groups().get(0).getInt("itemcount"));
    }

    @Test
    public void moveNeedsNamedUniqueGroups() {
        // Two groups share the name A and the third has none. Both problems are reported together,
        // and no move dialog opens.
        views("", "'salaryclassref': '2', 'entryentity': [{'groupdisplayname': 'A', 'subentryentity': [{'salaryitem': 11}]},"
            + " {'groupdisplayname': 'A'}, {}]");
        List<String> out = run("open hsbs_salaryslipview 101", "select subentryentity 0", "op donothing_movegroup");
        assertTrue(saw(out, "存在分组显示名称为空的数据") && saw(out, "自定义分组名称不允许重复"));
        assertTrue(slip().getChildren().stream().noneMatch(c -> "hsbs_movegroup".equals(c.getEntityId())));
    }

    @Test
    public void displayNamesMustBeUnique() {
        mailAndAuto(GROUPS);
        // A group name used by the other group is refused, as is an item name used within the same
        // group. A fresh name passes.
        assertTrue(saw(run("open hsbs_salaryslipview 101", "row entryentity 1", "set groupdisplayname 应发 1"), "薪酬项目分组显示名称不允许重复"));
        assertTrue(saw(run("row entryentity 0", "row subentryentity 1", "set itemdisplayname 基本工资 1"),
            "薪酬项目“出勤天数”的显示名称“基本工资”已存在，请重新输入。"));
        assertTrue(run("set itemdisplayname 天数 1").stream().noneMatch(l -> l.contains("error")));
    }

    @Test
    public void itemDisplayNameIsCheckedInTheEditedGroup() {
        mailAndAuto(GROUPS);
        // 基本工资 sits in group 0, yet the clash is reported for 社保扣款 in group 1, and group 1 stays
        // current.
        assertTrue(saw(run("open hsbs_salaryslipview 101", "row entryentity 1", "row subentryentity 0", "set itemdisplayname 基本工资 0"),
            "薪酬项目“社保扣款”的显示名称“基本工资”已存在，请重新输入。"));
        assertEquals(1, slip().getModel().getEntryCurrentRowIndex("entryentity"));
    }

    @Test
    public void summaryTopShowAndZeroDisplayRules() {
        // Three groups already have summary and top show on. Group 0 holds 13 and 15, and group 3
        // holds 14 with neither flag on.
        views("", "'issendbyauto': true, 'salaryclassref': '2', 'entryentity': [{'isautoendsummary': true, 'isautoendtopshow': true,"
            + " 'subentryentity': [{'salaryitem': 13}, {'salaryitem': 15}]}, {'isautoendsummary': true, 'isautoendtopshow': true},"
            + " {'isautoendsummary': true, 'isautoendtopshow': true}, {'subentryentity': [{'salaryitem': 14}]}]");
        run("open hsbs_salaryslipview 101");
        // Top show stays locked until summary is on for that row.
        assertFalse(slip().isEnable("isautoendtopshow", 3));
        run("row entryentity 3", "set isautoendsummary true 3");
        assertTrue(slip().isEnable("isautoendtopshow", 3));
        // A fourth top-show group is refused, and its flag stays off.
        assertTrue(saw(run("set isautoendtopshow true 3"), "自助端顶部最多只能显示三个薪酬项目分组"));
        assertFalse(groups().get(3).getBoolean("isautoendtopshow"));
        // Turning summary off also turns top show off. Turning it back on fails because of group
        // 0's items.
        run("row entryentity 0", "set isautoendsummary false 0");
        assertFalse(groups().get(0).getBoolean("isautoendtopshow"));
        assertTrue(saw(run("set isautoendsummary true 0"), "无法进行汇总"));
        assertFalse(groups().get(0).getBoolean("isautoendsummary"));
        // Zero display is accepted for 13 but refused for 15.
        run("row subentryentity 0", "set iszerodisplay true 0");
        assertTrue(slip().getModel().getEntryRowEntity("subentryentity", 0).getBoolean("iszerodisplay"));
        assertTrue(saw(run("row subentryentity 1", "set iszerodisplay true 1"), "无法设置“数据为0时显示”"));
        assertFalse(slip().getModel().getEntryRowEntity("subentryentity", 1).getBoolean("iszerodisplay"));
    }

    @Test
    public void unlimitedKeepsTheDurationAndCountryChangeAsks() {
        mailAndAuto(GROUPS);
        // Unlimited shows 0 and locks the duration. Turning it off brings back 30 and unlocks it.
        run("open hsbs_salaryslipview 101", "set isunlimited true");
        assertEquals(0, slip().getModel().getValue("queryduration"));
        assertFalse(slip().isEnable("queryduration"));
        run("set isunlimited false");
        assertEquals(30, slip().getModel().getValue("queryduration"));
        assertTrue(slip().isEnable("queryduration"));
        // Changing the country while groups exist asks first. Cancel keeps country 1 and both
        // groups, Yes clears them, and with no groups left no question is asked.
        run("set country 2", "confirm Cancel");
        assertEquals(1L, ((DynamicObject) slip().getModel().getValue("country")).getPkValue());
        assertEquals(2, groups().size());
        run("set country 2", "confirm Yes");
        assertTrue(groups().isEmpty());
        assertTrue(run("set country 1").stream().noneMatch(l -> l.contains("confirm")));
    }

    @Test
    public void operationsNeedASendWayAndClearTheOthers() {
        mailAndAuto(GROUPS);
        run("open hsbs_salaryslipview 101", "set issendbymail false", "set issendbyauto false");
        // Each of the four operations is cancelled with a message while neither send way is on.
        for (String op : new String[] {"save", "submit", "audit", "donothing_confirmchange"}) {
            List<String> out = run("op " + op);
            assertTrue(op, saw(out, "请至少选择一项发布方式。") && saw(out, "operation " + op + " cancelled"));
        }
        // Saving with only auto sending stores 45 as validduration and clears the sender, the
        // theme and the editor.
        run("set issendbyauto true", "set queryduration 45", "op save");
        DynamicObject saved = Store.find("hsbs_salaryslipview", 101);
        assertEquals(45, saved.getInt("validduration"));
        assertNull(saved.get("mailsender"));
        assertNull(saved.get("emailtheme"));
        assertNull(editor());
        // Submitting with only mail on sets status B and stores just the name placeholder as
        // content. It also stores push notify off, queryscope 0 although 2 was set, and
        // currencytype 1.
        run("set issendbymail true", "set mailsender 1", "set emailtheme T", "set issendbyauto false", "set queryscope 2",
            "click emailnamelabel", "op submit");
        saved = Store.find("hsbs_salaryslipview", 101);
        assertEquals("B", saved.getString("status"));
        assertEquals("{员工姓名}", saved.getString("emailcontent"));
        assertFalse(saved.getBoolean("ispushnotify"));
        assertEquals("0", saved.getString("queryscope"));
        assertEquals("1", saved.getString("currencytype"));
        assertEquals("T", saved.getString("emailtheme"));
    }
}
