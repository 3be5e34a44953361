/*
 * Edit-form plugin whose two handlers both lead to loadSummary, which passes the record's name,
 * number, status, enable flag, creating org, creator and creation time to the embedded summary
 * form; afterBindData chooses between hiding and loading, and afterDoOperation reloads after the
 * listed operations.
 */
package kd.swc.hsbs.formplugin.web.basedata;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.swc.hsbp.business.servicehelper.SWCBaseDataSummaryHelper;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 历史基础资料汇总编辑界面基类
 * <p>
 * 在容器 summaryap 中加载汇总信息表单 hsbs_summary（名称、编码、状态、创建信息）；新数据没有汇总信息，容器隐藏；
 * 改变数据状态的操作成功后重新加载。
 */
public class HisBaseDataSummaryEdit extends SWCDataBaseEdit {

    private static final String SUMMARYAP = "summaryap";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Newness is decided by the helper from the bound data entity; for new data no summary
        // form is opened at all.
        if (SWCBaseDataSummaryHelper.isNew(getModel().getDataEntity())) {
            getView().setVisible(false, SUMMARYAP);
        } else {
            loadSummary();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        switch (args.getOperateKey()) {
            case "save":
            case "submit":
            case "unsubmit":
            case "audit":
            case "unaudit":
            case "enable":
            case "disable":
                // A failed operation leaves the summary as it was; operation keys not listed never
                // reload it.
                if (args.getOperationResult().isSuccess()) {
                    loadSummary();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 加载汇总信息动态表单
     */
    private void loadSummary() {
        // Re-showing is needed because afterBindData hid the container for new data, so after the
        // first successful save the summary becomes visible.
        getView().setVisible(true, SUMMARYAP);
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hsbs_summary");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(SUMMARYAP);
        DynamicObject dataEntity = getModel().getDataEntity();
        formShowParameter.setCustomParam("name", dataEntity.getString("name"));
        formShowParameter.setCustomParam("number", dataEntity.getString("number"));
        formShowParameter.setCustomParam("status", dataEntity.getString("status"));
        formShowParameter.setCustomParam("enable", dataEntity.getString("enable"));
        // Org and creator are passed by name through their basedata references, and the creation
        // time as a Date rather than a string.
        formShowParameter.setCustomParam("createorg", dataEntity.getString("createorg.name"));
        formShowParameter.setCustomParam("creator", dataEntity.getString("creator.name"));
        formShowParameter.setCustomParam("createtime", dataEntity.getDate("createtime"));
        getView().showForm(formShowParameter);
    }
}
