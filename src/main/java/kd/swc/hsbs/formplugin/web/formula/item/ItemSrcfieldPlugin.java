/*
 * Shows a list of source fields in a popup and hands one selected row back to its caller. The
 * caller supplies the fields in custom param "srcfieldslist" as maps holding "srcfieldnum" and
 * "srcfieldname", and they are loaded into the entry after data binding. OK returns the first
 * selected row to the parent and then closes the form. Cancel closes it without returning data.
 */
package kd.swc.hsbs.formplugin.web.formula.item;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 单据体取某行的某个字段
 */
public class ItemSrcfieldPlugin extends AbstractFormPlugin {

    private static final String SWC_HSBS_FORMPLUGIN = "swc-hsbs-formplugin";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.showSrcfieldList();
    }

    @Override
    public void initialize() {
        super.initialize();
        // Both buttons go to click. OK with no selected row shows a tip and returns before the
        // form closes.
        this.addClickListeners("btnok", "btncancel");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctlSource = (Control)evt.getSource();
        Map<String, Object> returnData = new HashMap<>();

        if ("btnok".equalsIgnoreCase(ctlSource.getKey())) {
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            EntryGrid entryGrid = (EntryGrid)this.getControl("entryentity");
            int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
            if (ObjectUtils.isEmpty(selectedRows)) {
                this.getView()
                    .showTipNotification(String.format(ResManager.loadKDString("请选择要执行的数据！", "ItemSrcfieldPlugin_0", SWC_HSBS_FORMPLUGIN)));
                return;
            }
            // Only the first selected row is returned, even when several rows are selected.
            DynamicObject obj = entryEntity.get(selectedRows[0]);
            returnData.put("clickStatus", "ok");
            // The parent receives clickStatus "ok" and the row object itself under "fieldInfo".
            returnData.put("fieldInfo", obj);
            this.getView().returnDataToParent(returnData);
        }
        // Reached after a successful OK and after any Cancel, so the form closes in both cases.
        this.getView().close();
    }

    // 根据传入的来源字段列表填充分录
    private void showSrcfieldList() {

        // An unchecked cast of the caller's list; when the list is null or empty, the entry stays
        // empty.
        List<Map<String, String>> list = (List<Map<String, String>>)this.getView().getFormShowParameter().getCustomParam("srcfieldslist");
        if (!ObjectUtils.isEmpty(list)) {
            AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
            // Init mode wraps the batch insert of one row per map, and endInit comes before the
            // grid is refreshed.
            model.beginInit();
            TableValueSetter vs = new TableValueSetter();
            vs.addField("srcfieldnum");
            vs.addField("srcfieldname");
            for (Map<String, String> fieldinfo : list) {
                String srcfieldnum = fieldinfo.get("srcfieldnum");
                String srcfieldname = fieldinfo.get("srcfieldname");
                vs.addRow(srcfieldnum, srcfieldname);
            }
            model.batchCreateNewEntryRow("entryentity", vs);
            model.endInit();
            this.getView().updateView("entryentity");
        }
    }
}
