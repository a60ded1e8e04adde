/*
 * Clears the base-data control cache for customer, supplier and material before the upgrade SQL
 * runs, using the cache type reported for the control plugin.
 */
package kd.bd.master.mservice.update;

import kd.bos.basedata.cache.BaseDataCtrlCacheMrg;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 *
 * <p>description: 主数据控制升级 </p>
 */
public class MasterDataCtrlUpgradeService implements IUpgradeService {

    /**
     * Entity keys whose control cache entries are cleared.
     */
    private static final String[] masterData = {"bd_customer","bd_supplier","bd_material"};

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        String type = BaseDataCtrlCacheMrg.getType4BaseDataCtrlPlugin();
        BaseDataCtrlCacheMrg.clearCache(type, masterData);
        // No UpgradeResult is built, and null is returned after the clear.
        return null;
    }

}
