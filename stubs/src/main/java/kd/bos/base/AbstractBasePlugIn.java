/** Host platform stand-in (kd.bos): the base of basedata form plug-ins. */
package kd.bos.base;

import kd.bos.bill.IBillPlugin;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBasePlugIn extends AbstractFormPlugin implements IBillPlugin {
}
