/*
 * Copies each user's nonzero reimbursement level into the reimbursement setting relation table,
 * paired with the nearest company above the user's main organization. afterExecuteSqlWithResult
 * first builds a user-to-company map via getCompanyByUser, which asks the user service for main
 * organizations and getCompanyByOrg for each one's company, then reads the same users again,
 * assigns pre-generated global IDs and batch-inserts the complete rows.
 */
package kd.bd.master.mservice.upgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * 补偿数据升级用户报销等级
 *
 */
public class UpgradeReimburseLevel implements IUpgradeService {
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();

        String querySql = "SELECT FID,FREIMBURSELEVELID FROM T_SEC_USER_E WHERE FREIMBURSELEVELID != 0";
        DBRoute dbRoute = DBRoute.of(dbKey);
        List<Object[]> params = new ArrayList<>(32);
        //查询用户-主组织上级公司对应表
        Map<Long, Long> companyByUser = getCompanyByUser(dbRoute);

        //组装批量插入参数
        try (DataSet ds = DB.queryDataSet("upgrade.reimburselevel", dbRoute, querySql)) {
            // 获取id数量
            int size = ds.copy().count("fid", true);
            // IDs are generated for the counted rows up front; the count runs on a copy so the set
            // being iterated is not consumed.
            long[] genGlobalLongIds = DB.genGlobalLongIds(size);
            int i = 0;
            while (ds.hasNext()) {
                Row next = ds.next();
                Object[] param = new Object[4];
                Object userId = next.get("FID");
                // The index advances before the null check, so skipped rows still use up an ID,
                // but it never exceeds the counted size.
                param[0] = genGlobalLongIds[i++];
                param[1] = userId;
                param[2] = next.get("FREIMBURSELEVELID");
                // 设置公司id
                param[3] = companyByUser.get(userId);
                // A user the service returned no main organization for has no map entry and is
                // dropped here.
                if (param[1] == null || param[2] == null || param[3] == null) {
                    continue;
                }
                params.add(param);
            }
        }

        // An empty batch is not sent.
        if (!params.isEmpty()) {
            DB.executeBatch(dbRoute, "INSERT INTO t_er_reimbursesetting_rel (FID,FUSER,FREIMBURSELEVEL,FCOMPANY) VALUES (?,?,?,?)", params);
        }

        // The same log is set whether or not any rows were inserted.
        result.setLog("insert t_er_reimbursesetting_rel success");
        return result;
    }

    // 组装用户-上级组织对应关系
    private Map<Long, Long> getCompanyByUser(DBRoute dbRoute) {
        // 查询历史数据
        String querySql = "SELECT FID FROM T_SEC_USER_E WHERE FREIMBURSELEVELID != 0";
        List<Long> userIds = new ArrayList<>(32);
        try (DataSet ds = DB.queryDataSet("upgrade.reimburselevel", dbRoute, querySql)) {
            while (ds.hasNext()) {
                userIds.add(ds.next().getLong("FID"));
            }
        }
        Map<Long, Long> companyByUser = new HashMap<>(32);

        //查询用户对应主组织
        List<Map<Long, Long>> userMainOrgId = UserServiceHelper.getUserMainOrgId(userIds);
        userMainOrgId.forEach(v -> {
            // Only the first entry of each returned map is read, as one user-to-main-organization
            // pair.
            Map.Entry<Long,Long> entry =  v.entrySet().iterator().next();
            companyByUser.put(entry.getKey(), getCompanyByOrg(entry.getValue()));
        });
        return companyByUser;
    }

    // 获取最近的上级公司
    private Long getCompanyByOrg(Long org) {
        Map<String, Object> companyByOrg = OrgUnitServiceHelper.getCompanyfromOrg(org);
        // When the result has no id key the company becomes 0, which passes the later null check
        // and is still inserted.
        return (Long) companyByOrg.getOrDefault("id", 0L);
    }
}
