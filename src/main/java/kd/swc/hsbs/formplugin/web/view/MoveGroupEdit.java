/*
 * Fills the dialog's entry with the groups the parent passed as a custom parameter, one row per
 * group in list order; on OK it maps the focused row to the group at the same index, returns it
 * with fromParentSeq and closes. Both steps call getGroups, so rows and list stay aligned.
 */
package kd.swc.hsbs.formplugin.web.view;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbs.common.vo.SalaryItemGroupObject;

/**
 * hsbs_movegroup 移动分组：列出工资条视图的其他分组，确定后返回 {fromParentSeq, selectedObj}
 */
public class MoveGroupEdit extends AbstractFormPlugin {
    private static final String ENTRYENTITY = "entryentity";
    private static final String BTNOK = "btnok";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the OK button is registered, so click handles it without checking the control key.
        this.addClickListeners(BTNOK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IDataModel model = this.getModel();
        for (SalaryItemGroupObject group : getGroups()) {
            int row = model.createNewEntryRow(ENTRYENTITY);
            model.setValue("groupname", group.getGroupName(), row);
            model.setValue("groupdisplayname", group.getGroupDisplayName(), row);
        }
        // Resetting the flag keeps the filled rows from counting as user changes.
        model.setDataChanged(false);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        EntryGrid entryGrid = this.getControl(ENTRYENTITY);
        int row = entryGrid.getEntryState().getFocusRow();
        // A negative focus row means nothing is selected; the dialog then stays open with a tip.
        if (row < 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要移动到的分组", "MoveGroupEdit_0", "swc-hsbs-formplugin"));
            return;
        }
        Object fromParentSeq = this.getView().getFormShowParameter().getCustomParam("fromParentSeq");
        Map<String, Object> returnData = new HashMap<>(2);
        // The value goes through String.valueOf, so 3 and "3" both yield 3, while an absent
        // parameter becomes "null" and throws NumberFormatException.
        returnData.put("fromParentSeq", Integer.valueOf(String.valueOf(fromParentSeq)));
        returnData.put("selectedObj", getGroups().get(row));
        this.getView().returnDataToParent(returnData);
        this.getView().close();
    }

    /**
     * 父页面传入的分组（自定义参数 entryentity）
     */
    private List<SalaryItemGroupObject> getGroups() {
        Object groups = this.getView().getFormShowParameter().getCustomParam(ENTRYENTITY);
        // Serializing and reparsing turns whatever form the parameter arrives in, such as a list
        // of maps, into typed SalaryItemGroupObject values.
        return JSON.parseArray(JSON.toJSONString(groups), SalaryItemGroupObject.class);
    }
}
