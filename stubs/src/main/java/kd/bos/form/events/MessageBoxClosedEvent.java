/** Host platform stand-in (kd.bos): the event fired when the user answers a confirm. */
package kd.bos.form.events;

import java.util.EventObject;
import kd.bos.form.MessageBoxResult;

public class MessageBoxClosedEvent extends EventObject {
    private String callBackId;
    private MessageBoxResult result;
    private String resultValue = null;
    private String customVaule = null;

    public MessageBoxClosedEvent(Object source, String callBackId, MessageBoxResult result) {
        super(source);
        this.callBackId = callBackId;
        this.result = result;
        this.resultValue = result == null ? null : result.name();
    }

    public String getCallBackId() {
        return callBackId;
    }

    public MessageBoxResult getResult() {
        return result;
    }

    public String getResultValue() {
        return resultValue;
    }

    public String getCustomVaule() {
        return customVaule;
    }

    public void setCustomVaule(String customVaule) {
        this.customVaule = customVaule;
    }
}
