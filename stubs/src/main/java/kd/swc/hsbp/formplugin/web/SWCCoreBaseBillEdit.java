/** Salary platform library replacement (kd.swc.hsbp): the base of salary bill form plug-ins. */
package kd.swc.hsbp.formplugin.web;

import kd.bos.bill.IBillPlugin;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class SWCCoreBaseBillEdit extends AbstractFormPlugin implements IBillPlugin {
}
