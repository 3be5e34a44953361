/*
 * Copies the application of a chosen operation-type category into this record's bizapp field
 * whenever operationcls changes, which keeps the two in step.
 */
package kd.swc.hsbs.formplugin.web.basedata.cloudcolla;

import kd.bos.bill.IBillPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class OpTypeEdit extends AbstractFormPlugin implements IBillPlugin {

    private static final String OP_CLS = "operationcls";
    private static final String BIZ_APP = "bizapp";

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        switch (e.getProperty().getName()) {
            case OP_CLS:
                // Only the first entry of the change set is used. A cleared category gives a
                // non-DynamicObject new value, which setBizAppField ignores, so bizapp keeps its
                // old value.
                setBizAppField(e.getChangeSet()[0].getNewValue());
                break;
            default:break;
        }
    }

    /**
     * 根据操作类型分类，设置操作类型的应用值
     */
    private void setBizAppField(Object opClsObj) {
        if(null != opClsObj && opClsObj instanceof DynamicObject) {
            DynamicObject opClsDyobj = (DynamicObject)opClsObj;
            this.getModel().setValue(BIZ_APP, opClsDyobj.get(BIZ_APP));
        }
    }
}
