/*
 * Rebuilds the long number of each material group and its Chinese full name before the upgrade SQL
 * runs. It reads every group with its zh_CN name into an ordered map, passes that map to the
 * inherited recalculation, and writes the two returned batches back in one transaction. A read
 * failure returns a failed result before any write, and a write failure rolls back both batches.
 */
package kd.bd.master.mservice.update;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 
 * 物料分组数据升级补丁<br>
 * beforeExecuteSqlWithResult实现sql执行前自定义操作<br>
 * 表名:bd_materialgroup<br>
 * <br>
 * 修改长编码和名称 ID拼接名称fullName
 * 
 */
public class MaterialGroupUpgradeService extends MasterDataGroupUpgradeService {

	private static final Log log = LogFactory.getLog(MaterialGroupUpgradeService.class);

	@Override
	public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
		UpgradeResult result = new UpgradeResult();
		// The left join keeps groups that have no zh_CN name row, so fname can be null. Sorting by
		// fparentid fixes the order in which entries enter the map below.
		String sql = "select cg.fparentid,cg.fid,cg.fnumber,cgl.fname from t_bd_materialgroup cg left join t_bd_materialgroup_l cgl on cg.fid =cgl.fid and cgl.flocaleid='zh_CN' order by cg.fparentid;";
		DBRoute dbRoute = new DBRoute(dbKey);

		// Each key is the group id, then SEPARATE, then the parent id. Each value is a two-element
		// list: the number at index 0 and the name at index 1. Insertion order keeps the query's
		// parent-id order.
		Map<String, List<String>> data = new LinkedHashMap<>();

		try (DataSet ds = DB.queryDataSet("MaterialGroupUpgradeService.beforeExecuteSqlWithResult", dbRoute, sql,
				null);) {
			List<String> groups = null;
			// fparentid,fid,fnumber,fname
			for (Row row : ds) {
				String parentid = row.getString("fparentid");
				String id = row.getString("fid");
				groups = new ArrayList<>(2);
				groups.add(row.getString("fnumber"));
				groups.add(row.getString("fname"));
				data.put(id + SEPARATE + parentid, groups);
			}
		} catch (Throwable e) {
			// Returning here skips the recalculation and every update.
			result.setSuccess(false);
			log.error("query data field failed,errorMsgInfo: ", e);
			final String err = "query data field failed,errorMsgInfo：" + e.getMessage();
			result.setErrorInfo(err);
			result.setLog(err);
			return result;
		}

		// Each array in the two lists must hold the new value first and the fid second, to bind
		// the placeholders of the update statements below.
		Map<String, List<Object[]>> results = recalculateLongNumberAndFullName(data);
		List<Object[]> longNumberParams = results.get("longNumber");
		List<Object[]> fullNameParams = results.get("fullName");

		log.info("group data updated before.");
		// 在事务中执行SQL语句
		try (TXHandle txHandle = TX.required(this.getClass().getName());) {
			try {
				if (longNumberParams.size() > 0) {
					String longNumberSql = "update t_bd_materialgroup set flongnumber=? where fid=? ";
					DB.executeBatch(dbRoute, longNumberSql, longNumberParams);
				}
				if (fullNameParams.size() > 0) {
					// Only the zh_CN full name is rewritten; other locales keep their stored
					// value.
					String fullNameSql = "update t_bd_materialgroup_l set ffullName=? where fid=?  and flocaleid ='zh_CN'";
					DB.executeBatch(dbRoute, fullNameSql, fullNameParams);
				}
			} catch (Throwable e) {
				txHandle.markRollback();
				result.setSuccess(false);
				log.error("database execution failed,errorInfo: ", e);
				result.setErrorInfo("database execution failed,errorInfo" + e.getMessage());
				result.setLog("database execution failed,errorMsgInfo" + e.getMessage());
				return result;
			}
		}

		log.info("after supplier data updated.");
		result.setSuccess(true);
		result.setLog("data update successful.");
		return result;
	}

}
