/*
 * Edits an enum configuration whose entry grid holds values and multilingual names. System-preset
 * records open read-only. Each edit of a value, or of the name in the current language, is
 * compared with the other rows for duplicates. Each save pushes the saved record's values into
 * EnumConfigCacheUtils by id. The duplicate check only shows a notification; it neither undoes the
 * edit nor blocks the save.
 */
package kd.swc.hsbs.formplugin.web.formula;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.business.formula.utils.EnumConfigCacheUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 枚举配置编辑界面
 */
public class EnumConfigEdit extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        Boolean issyspreset = dynamicObject.getBoolean("issyspreset");
        FormShowParameter form = this.getView().getFormShowParameter();
        // Preset records switch to view status, lose their editing controls and hide the save
        // button. The dirty flag is reset afterwards in both cases.
        if(issyspreset){
            form.setStatus(OperationStatus.VIEW);
            this.getView().setEnable(Boolean.FALSE,new String[] {"number", "name", "entryentity", "del", "add"});
            this.getView().setVisible(Boolean.FALSE, "bar_save");
        }
        this.getModel().setDataChanged(false);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();
        String newValue = "";
        // 枚举值重复检查
        if (StringUtils.equals(fieldKey, "enumvalue")) {
            // Only the first change in the set is checked.
            ChangeData data = e.getChangeSet()[0];
            newValue =  (String)data.getNewValue();
            isEnumConfigRepeat(newValue,"enumvalue");
        }else if (StringUtils.equals(fieldKey, "enumname")) {
            ChangeData data = e.getChangeSet()[0];
            // A multilingual name arrives as a collection of per-language rows. Only the row whose
            // localeid equals the current locale is checked.
            DynamicObjectCollection dataObjs = (DynamicObjectCollection)data.getNewValue();
            for (DynamicObject dynamicObject : dataObjs) {
                if(isLocalStr(dynamicObject.get("localeid").toString())){
                    newValue = dynamicObject.getString("enumname");
                    isEnumConfigRepeat(newValue,"enumname");
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        FormOperate operate = (FormOperate)args.getSource();
        String opKey = operate.getOperateKey();
        DynamicObject obj = this.getModel().getDataEntity();
        if(SWCStringUtils.equals(opKey,"save")){
            Long id = obj.getLong("id");
            // This runs after the save, so the cache call gets the saved id and reads the saved
            // values.
            EnumConfigCacheUtils.putEnumValueToCache(id);
        }
    }


    /**
     * 枚举值重复检查
     */
    private void isEnumConfigRepeat(String newValue,String feild) {
        int count =0;
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        if (!ObjectUtils.isEmpty(entryEntity)) {
            for (DynamicObject dynamicObject : entryEntity) {
                String fieldAlias = dynamicObject.getString(feild);
                if (StringUtils.isNotBlank(fieldAlias) && StringUtils.equals(fieldAlias, newValue)) {
                    count++;
                }
            }
            // The edited row already holds the new value here, so a count of 1 is that row alone.
            // For example, rows "A" and "B" with the second changed to "A" count 2 and raise the
            // error. Blank values are never counted.
            if (count >1) {
                this.getView().showErrorNotification(String
                        .format(ResManager.loadKDString("值[%s]重复，请检查!", "EnumConfigEdit_0", "swc-hsbs-formplugin", new Object[0]), newValue));
                return;
            }
        }

    }
    /**
     *判断当前行是否是当前系统语言对应的行
     *@param localid  单据节点的多语言id
     */
    private boolean isLocalStr(String localid) {
        // Compares the locale's string form, such as zh_CN, with the row's localeid text exactly.
        String str = RequestContext.get().getLang().getLocale().toString();
        return str.equals(localid);
    }

}
