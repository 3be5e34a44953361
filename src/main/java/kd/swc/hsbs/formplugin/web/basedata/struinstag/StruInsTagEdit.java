/*
 * Fills in a structure tag's category from the parent page's cache when a new record is created.
 * On save and on import it derives the two upper category levels from that category. The
 * category's parent id becomes level 2, and StruTagCatServiceHelper supplies that parent's own
 * parent as level 1.
 */
package kd.swc.hsbs.formplugin.web.basedata.struinstag;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.cache.PageCache;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;
import kd.swc.hsbs.service.StruTagCatServiceHelper;

public class StruInsTagEdit extends SWCDataBaseEdit {
	public void afterCreateNewData(final EventObject e) {
		// Only a form opened from a parent page gets a default, read from the parent's page cache
		// under the key "pagecache".
		IFormView parentFormView = this.getView().getParentView();
		if (null != parentFormView) {
			PageCache pageCache = new PageCache(parentFormView.getPageId());
			String struInsCategoryId = pageCache.get("pagecache");
			this.getModel().setValue("struinscategory", struInsCategoryId);
		}
	}


	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		// Any operation whose source text contains "Save" runs the derivation. A missing category
		// or parent leaves both levels as they were.
		if (args.getSource().toString().contains("Save")) {
			DynamicObject stuTagCatObj = (DynamicObject)getModel().getValue("struinscategory");
			if (stuTagCatObj == null || stuTagCatObj.getString("parent.id") == null){
				return;
			}
			long secondParentId =  stuTagCatObj.getLong("parent.id");
			long firstParentId = StruTagCatServiceHelper.getParentId(secondParentId);
			getModel().setValue("struinscategoryl1",firstParentId);
			getModel().setValue("struinscategoryl2",secondParentId);
		}
	}

	@Override
	public void beforeImportData(BeforeImportDataEventArgs e) {
	}

	@Override
	public void afterImportData(ImportDataEventArgs e) {
		super.afterImportData(e);
		// Import works on the model passed as the event source rather than the form's model, so
		// the levels are written there.
		BillModel billModel = (BillModel)e.getSource();
		DynamicObject stuTagCatObj = (DynamicObject)billModel.getDataEntity().get("struinscategory");
		if (stuTagCatObj == null || stuTagCatObj.getString("parent.id") == null){
			return;
		}
		long secondParentId =  stuTagCatObj.getLong("parent.id");
		long firstParentId = StruTagCatServiceHelper.getParentId(secondParentId);
		billModel.setValue("struinscategoryl1",firstParentId);
		billModel.setValue("struinscategoryl2",secondParentId);
	}
}
