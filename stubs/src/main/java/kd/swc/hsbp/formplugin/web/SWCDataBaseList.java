/** Salary platform library replacement (kd.swc.hsbp): the base of salary basedata list plug-ins. */
package kd.swc.hsbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public abstract class SWCDataBaseList extends AbstractListPlugin {
}
