/*
 * Form plugin with maintenance buttons, where each click branch runs one independent action. The
 * actions are: resetting a form's parent metadata from two field values, running the
 * accounting-list encryption upgrade, clearing payslip caches and a payslip parameter lock, and
 * invoking the history base-data upgrade service for four application pairs.
 */
package kd.swc.hsbs.formplugin.web.tools;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.dlock.DLockInfo;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataExtends;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbs.service.SalaryAccountingListEncryptUpgradeService;

public class Tools extends AbstractFormPlugin{

	private static final Log log = LogFactory.getLog(Tools.class);

	@Override
	public void initialize() {
		this.addClickListeners("reset","buttonap","buttonap2","buttonap21","syncempgroup1","upgradehisdata");
	}

	@Override
	public void click(EventObject evt) {
		String controlKey = ((Control) evt.getSource()).getKey();
		if("reset".equals(controlKey)) {
			// Both values are read from the model as Strings and passed straight to
			// MetadataExtends.resetParent.
			String formId = (String) this.getModel().getValue("formid");
			String pFormId = (String) this.getModel().getValue("pformid");
			MetadataExtends.resetParent(formId, pFormId);
			this.getView().showMessage(ResManager.loadKDString("重置父页面成功","Tools_0","swc-hsbs-formplugin",new Object[0]));
		} else if ("buttonap".equals(controlKey)) {
			log.info("核算列表的数据加密开始...");
			SalaryAccountingListEncryptUpgradeService salaryAccountingListEncryptUpgradeService
					= new SalaryAccountingListEncryptUpgradeService();
			// The upgrade hook is called directly with all four arguments null, synchronously
			// within the click.
			salaryAccountingListEncryptUpgradeService.afterExecuteSqlWithResult(null,null,null,null);
			log.info("对核算列表的数据加密结束...");
		}else if ("buttonap2".equals(controlKey)) {
			log.info("通用语言升级开始...");
			log.info("通用语言升级结束...");
		}
		else if ("syncempgroup1".equals(controlKey)) {
			// 清理工资条相关缓存
			ISWCAppCache appCache=SWCAppCache.get("paySalarySlip");
			// Each cache is fetched by a name and its entry of the same name removed, so the three
			// payslip caches are cleared before the lock is released.
			appCache.remove("paySalarySlip");
			appCache=SWCAppCache.get("payedlock");
			appCache.remove("payedlock");
			appCache=SWCAppCache.get("recoverSalarySlip");
			appCache.remove("recoverSalarySlip");
			// 强制释放工资条参数锁
			DLockInfo dLockInfo=DLock.getLockInfo("salaryslipparameterlock");
			// The null check means the force-unlock runs only when lock info exists for that key.
			if(dLockInfo!=null){
				DLock.forceUnlock(dLockInfo.getKey());
			}
			this.getView().showSuccessNotification(ResManager.loadKDString("解锁成功","Tools_1","swc-hsbs-formplugin",new Object[0]),2000);
		} else if("upgradehisdata".equals(controlKey)){
			// The same remote service method is invoked four times in sequence, differing only in
			// the last two arguments. The success message appears only if none of the calls
			// throws.
			SWCMServiceUtils.invokeBizService("swc", "hsbs", "SWCHisBaseDataUpgradeService", "afterExecuteSqlWithResult",
					new Object[]{"0", "0", "swc", "hsbs"});
			SWCMServiceUtils.invokeBizService("swc", "hsbs", "SWCHisBaseDataUpgradeService", "afterExecuteSqlWithResult",
					new Object[]{"0", "0", "swc", "hsas"});
			SWCMServiceUtils.invokeBizService("swc", "hsbs", "SWCHisBaseDataUpgradeService", "afterExecuteSqlWithResult",
					new Object[]{"0", "0", "swc", "pcs"});
			SWCMServiceUtils.invokeBizService("swc", "hsbs", "SWCHisBaseDataUpgradeService", "afterExecuteSqlWithResult",
					new Object[]{"0", "0", "hcdm", "hcdm"});
			this.getView().showMessage(ResManager.loadKDString("历史数据升级成功", "Tools_2","swc-hsbs-formplugin",new Object[0]));
		}

	}
}
