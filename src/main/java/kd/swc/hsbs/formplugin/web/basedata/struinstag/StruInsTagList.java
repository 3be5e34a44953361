/*
 * Restricts the filter-panel pickers for a structure tag list's three category fields to
 * categories of the matching level.
 */
package kd.swc.hsbs.formplugin.web.basedata.struinstag;

import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

public class StruInsTagList extends SWCDataBaseList {

	@Override
	public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
		QFilter filter;
		// Name or id of level 1 maps to categorylevel 1, level 2 maps to 2, and the category
		// itself maps to 3. Any other field keeps its filters unchanged.
		if (SWCStringUtils.equals(args.getFieldName(), "struinscategoryl1.name")||SWCStringUtils.equals(args.getFieldName(), "struinscategoryl1.id")) {
			filter = new QFilter("categorylevel", "=", "1");
			args.getQfilters().add(filter);
		}else if (SWCStringUtils.equals(args.getFieldName(), "struinscategoryl2.name")||SWCStringUtils.equals(args.getFieldName(), "struinscategoryl2.id")) {
			filter = new QFilter("categorylevel", "=", "2");
			args.getQfilters().add(filter);
		} else if (SWCStringUtils.equals(args.getFieldName(), "struinscategory.name")||SWCStringUtils.equals(args.getFieldName(), "struinscategory.id")) {
			filter = new QFilter("categorylevel", "=", "3");
			args.getQfilters().add(filter);
		}
	}

}
