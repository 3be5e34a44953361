/** Salary platform library replacement (kd.swc.hsbp): the base of salary basedata form plug-ins. */
package kd.swc.hsbp.formplugin.web;

import kd.bos.base.AbstractBasePlugIn;

public abstract class SWCDataBaseEdit extends AbstractBasePlugIn {
}
