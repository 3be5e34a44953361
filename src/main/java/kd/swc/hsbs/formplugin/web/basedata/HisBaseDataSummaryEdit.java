package kd.swc.hsbs.formplugin.web.basedata;

import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 历史基础资料汇总编辑界面基类
 */
public class HisBaseDataSummaryEdit extends SWCDataBaseEdit {
}
