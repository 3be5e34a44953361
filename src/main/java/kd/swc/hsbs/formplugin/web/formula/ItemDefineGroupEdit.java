/*
 * Makes system-preset records read-only on load. It switches to view status, disables number, name
 * and description, hides cancel and save, and shows close.
 */
package kd.swc.hsbs.formplugin.web.formula;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 项目定义分组编辑界面
 */
public class ItemDefineGroupEdit extends AbstractFormPlugin {


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The dirty flag is cleared before the preset handling, which changes only control state
        // and no field values.
        this.getModel().setDataChanged(false);
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        Boolean issyspreset = dynamicObject.getBoolean("issyspreset");
        FormShowParameter form = this.getView().getFormShowParameter();
        if(issyspreset){
            form.setStatus(OperationStatus.VIEW);
            this.getView().setEnable(Boolean.FALSE,new String[] {"number","name", "description"});
            this.getView().setVisible(Boolean.FALSE, "btncancel","btnsave");
            this.getView().setVisible(Boolean.TRUE,new String[] {"btnclose"});
        }
    }
}
