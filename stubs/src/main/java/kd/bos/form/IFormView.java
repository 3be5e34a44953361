/** Host platform stand-in (kd.bos): a form as its plug-ins see it. */
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    IDataModel getModel();

    <T extends Control> T getControl(String key);

    FormShowParameter getFormShowParameter();

    String getEntityId();

    String getPageId();

    IPageCache getPageCache();

    IFormView getParentView();

    IFormView getView(String pageId);

    void setVisible(Boolean visible, String... keys);

    void setVisible(Boolean visible, int row, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void setStatus(OperationStatus status);

    void updateView();

    void updateView(String key);

    void updateView(String key, int row);

    void showTipNotification(String msg);

    void showTipNotification(String msg, Integer delay);

    void showErrorNotification(String msg);

    void showSuccessNotification(String msg);

    void showSuccessNotification(String msg, Integer delay);

    void showMessage(String msg);

    void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener,
        Map<Integer, String> btnNameMaps);

    void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener,
        Map<Integer, String> btnNameMaps, String customValue);

    void showForm(FormShowParameter parameter);

    void close();

    void returnDataToParent(Object data);

    OperationResult invokeOperation(String operateKey);

    OperationResult invokeOperation(String operateKey, OperateOption option);

    <T> T getService(Class<T> type);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void createControlIndex(List<Control> controls);
}
