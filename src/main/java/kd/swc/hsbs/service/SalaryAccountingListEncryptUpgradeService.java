package kd.swc.hsbs.service;

/**
 * 核算列表数据加密升级
 */
public class SalaryAccountingListEncryptUpgradeService {

    public void afterExecuteSqlWithResult(String dbType, String ver, String userId, String region) {
        throw new UnsupportedOperationException("TODO issue 13");
    }
}
