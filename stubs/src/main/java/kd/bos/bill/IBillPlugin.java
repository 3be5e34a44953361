/** Host platform stand-in (kd.bos): marks a plug-in of a bill form. */
package kd.bos.bill;

import kd.bos.form.plugin.IFormPlugin;

public interface IBillPlugin extends IFormPlugin {
    
}
