/*
 * Exercises the pay node time rule dialog, both when opened from a group's rule link and when
 * opened alone with only a title. The tests check how a stored rule or the defaults fill the
 * fields. They also check which inputs the auto-create switch, the mode radio and the holiday
 * switch enable, show or make required. Further tests cover the order of the save checks, the rule
 * object handed back, and the confirm raised on closing with unsaved edits. Dialog views are kept
 * in locals before later commands, because view() moves on once the dialog closes.
 */
package kd.swc.hsbs.formplugin.web.basedata.paynode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

import host.HostTestCase;
import kd.bos.mvc.base.BaseView;
import kd.swc.hsbs.common.vo.PayNodeTimeConfig;

public class PayNodeTimeConfigPluginTest extends HostTestCase {
    /**
     * The dialog's editable fields. When the dialog is opened from a group in VIEW status, every
     * one of them must be disabled.
     */
    private static final String[] INPUTS = {"autocreatebox", "radiogroup", "calperiodfield", "calperiodway", "calperioddays",
        "workcalday", "holiday", "holidayway", "specifictime", "intetimezone"};

    /** A group whose one row holds a work-calendar rule (auto create on, holiday handling "next"). */
    private void group() {
        // The stored end rule has auto create on, work calendar day 12, holiday handling next,
        // specific time 3600 and time zone 8. The dialog tests expect exactly these values.
        data("{'hsbs_paynode': [{'id': 1, 'name': '算薪'}], 'inte_timezone': [{'id': 8, 'name': '北京时间'}],"
            + "'perm_userpermission': [{'user': 1, 'app': '/UHLXNRR9KPZ', 'entity': 'hsbs_paynodegrp', 'permitem': '4715a0df000000ac'}],"
            + "'hsbs_paynodegrp': [{'id': 100, 'status': 'A', 'mulpaynode': [1], 'entryentity': [{'paynode': 1, 'endtimebox': true,"
            + "'endtimecfg': '{\"autoCreateEnable\":true,\"radio\":\"workCalendar\",\"workCalDay\":12,\"holidayEnable\":true,"
            + "\"holidayWay\":\"next\",\"specificTime\":3600,\"inteTimeZoneId\":8}'}]}]}");
    }

    @Test
    public void openLoadsRuleOrDefaultsAndSetsStates() {
        group();
        run("open hsbs_paynodegrp 100", "hyperlink entryentity endtimeoperate 0");
        // Loading the stored rule shows the work calendar panel and hides the calculation period
        // panel.
        assertEquals("workCalendar", value("radiogroup"));
        assertEquals(new BigDecimal(12), value("workcalday"));
        assertEquals(3600, value("specifictime"));
        assertEquals("next", value("holidayway"));
        assertTrue(view().isEnable("holidayway") && view().isEnable("radiogroup"));
        assertTrue(view().isVisible("workcalap"));
        assertFalse(view().isVisible("calperiodap"));
        // The same link opened from a VIEW group locks every input.
        run("close", "open hsbs_paynodegrp 100 status=VIEW", "hyperlink entryentity endtimeoperate 0");
        for (String key : INPUTS) {
            assertFalse(key, view().isEnable(key));
        }
        // Opened alone, the dialog shows the title parameter as a label. The specific time
        // defaults to 86399, which is 24 × 3600 − 1, the last second of a day.
        List<String> out = run("open hsbs_paynodetimecfg title=规则");
        assertTrue(out.contains("[hsbs_paynodetimecfg] label title: 规则"));
        assertEquals(86399, value("specifictime"));
        // With auto create off by default, the rule inputs are disabled and all three option
        // panels are hidden.
        for (String key : new String[] {"radiogroup", "holiday", "holidayway", "specifictime", "intetimezone"}) {
            assertFalse(key, view().isEnable(key));
        }
        assertFalse(view().isVisible("calperiodap") || view().isVisible("workcalap") || view().isVisible("publicap"));
    }

    @Test
    public void holidayWayIsLockedWithoutHolidayWhenAutoCreateIsOn() {
        group();
        // Holiday is switched off and the rule saved while auto create stays on. On reopening,
        // only the holiday way is locked.
        run("open hsbs_paynodegrp 100", "hyperlink entryentity endtimeoperate 0", "set holiday false", "op donothing_save", "close");
        run("hyperlink entryentity endtimeoperate 0");
        assertFalse(view().isEnable("holidayway"));
        assertTrue(view().isEnable("holiday"));
    }

    @Test
    public void autoCreateModeDayAndHolidayChanges() {
        // Turning auto create on defaults the mode to calPeriod, enables its inputs and makes the
        // day count required.
        run("open hsbs_paynodetimecfg title=T", "set autocreatebox true");
        assertEquals("calPeriod", value("radiogroup"));
        for (String key : new String[] {"calperiodfield", "calperiodway", "calperioddays", "radiogroup", "holiday", "intetimezone"}) {
            assertTrue(key, view().isEnable(key));
        }
        assertTrue(view().isMustInput("calperioddays"));
        assertFalse(view().isVisible("workcalday"));
        // Switching to workCalendar resets calperioddays to 0 and moves both the required mark and
        // the visible panel to the work calendar day.
        run("set calperioddays 5", "set radiogroup workCalendar");
        assertEquals(0, value("calperioddays"));
        assertTrue(view().isMustInput("workcalday") && view().isVisible("workcalap") && !view().isVisible("calperiodap"));
        // Day 30 warns that a month without that day falls back to its last day. Day 28 exists in
        // every month, so it gives no tip.
        assertTrue(run("set workcalday 30").contains("[hsbs_paynodetimecfg] tip: 如果该月并无30号，将取该月最后一天。"));
        assertFalse(run("set workcalday 28").stream().anyMatch(l -> l.contains("tip")));
        // Switching back to calPeriod resets the work calendar day to 1.
        run("set radiogroup calPeriod");
        assertEquals(BigDecimal.ONE, value("workcalday"));
        run("set holiday true", "set holidayway next");
        assertTrue(view().isEnable("holidayway"));
        // Turning holiday off clears the holiday way as well as locking it.
        run("set holiday false");
        assertNull(value("holidayway"));
        assertFalse(view().isEnable("holidayway"));
    }

    @Test
    public void saveChecksInOrderThenReturnsRule() {
        // Each save stops at the first failing check. The time zone is checked first, then the
        // holiday way when holiday is on, then the general required-field check, which the empty
        // mode fails.
        run("open hsbs_paynodetimecfg title=T", "set autocreatebox true", "set holiday true", "set radiogroup null");
        assertTrue(run("op donothing_save").contains("[hsbs_paynodetimecfg] tip: 请按要求填写“时区”"));
        data("{'inte_timezone': [{'id': 8, 'name': '北京时间'}]}");
        run("set intetimezone 8");
        assertTrue(run("op donothing_save").contains("[hsbs_paynodetimecfg] tip: 请选择遇非工作日如何处理。"));
        run("set holidayway prev");
        assertTrue(run("op donothing_save").contains("[hsbs_paynodetimecfg] tip: 有内容未按要求填写。"));
        // A dialog opened on its own leaves no return data after this save.
        run("set radiogroup workCalendar", "op donothing_save");
        assertNull(view().getReturnData());
        group();
        run("open hsbs_paynodegrp 100", "hyperlink entryentity starttimeoperation 0", "set intetimezone 8");
        // The dialog is kept here because view() no longer returns it once the save closes it.
        BaseView dialog = view();
        // A specific time of −1 comes back as 86399. The work calendar day is null because the
        // mode is calPeriod.
        run("set autocreatebox true", "set calperioddays 3", "set specifictime -1", "op donothing_save");
        PayNodeTimeConfig rule = (PayNodeTimeConfig) dialog.getReturnData();
        assertEquals("calPeriod", rule.getRadio());
        assertEquals(3, rule.getCalPeriodDays());
        assertEquals(86399, rule.getSpecificTime());
        assertEquals(Long.valueOf(8), rule.getInteTimeZoneId());
        assertNull(rule.getWorkCalDay());
    }

    @Test
    public void closeAsksOnlyWithUnsavedChanges() {
        data("{'inte_timezone': [{'id': 8, 'name': '北京时间'}]}");
        // Only the time zone is changed, so the close prompt names just that field.
        run("open hsbs_paynodetimecfg title=T", "set intetimezone 8");
        BaseView dialog = view();
        assertTrue(run("close").stream().anyMatch(l -> l.contains("是否不保存直接退出") && l.endsWith("(时区)")));
        // Close is held back while the prompt waits for an answer, and Cancel keeps the dialog
        // open.
        assertFalse(dialog.isClosed());
        run("confirm Cancel");
        assertFalse(dialog.isClosed());
        run("close", "confirm Yes");
        assertTrue(dialog.isClosed());
        // After a save nothing is pending, so close goes through without a prompt.
        run("open hsbs_paynodetimecfg title=T", "set intetimezone 8", "op donothing_save");
        assertTrue(run("close").contains("[hsbs_paynodetimecfg] closed"));
    }
}
