/** Salary platform library replacement (kd.swc.hsbp): the show parameter of the operation result form. */
package kd.swc.hsbp.business.servicehelper;

import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public class SWCShowFormServiceHelper {
    public static FormShowParameter getOperationResultParameter(String operateName, String title, List<String> failList) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("swc_operationresult");
        p.getOpenStyle().setShowType(ShowType.Modal);
        p.setCustomParam("operateName", operateName);
        p.setCustomParam("title", title);
        p.setCustomParam("failList", failList);
        return p;
    }
}
