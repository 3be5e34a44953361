/*
 * Declares no members, so all behaviour comes from SWCDataBaseEdit.
 */
package kd.swc.hsbs.formplugin.web.formula;

import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

public class FormulaExampleEdit extends SWCDataBaseEdit {

}
