/*
 * Gives each tax rate the taxation system that is enabled for its country, when exactly one
 * enabled system there differs from the rate's current one. A first query finds the qualifying tax
 * rate ids. A second query, limited to those ids, reads the target system for each. A batch update
 * then writes it, and the counts are returned as the log message. The dbKey argument is not used;
 * every query goes to the basedata route.
 */
package kd.bd.master.mservice.update;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * @Desc 按国家的启用税制更新税率的税制
 */
public class TaxRateUpgradeService implements IUpgradeService {

	private Log log = LogFactory.getLog(TaxRateUpgradeService.class);

	@Override
	public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey,
			String sqlFileName) {
		UpgradeResult result = new UpgradeResult();
		
		String message = "";
		try {
			// Any exception from the query or the update fails the result with its message;
			// success carries the count summary from update.
			message = this.update();
		} catch (Exception e) {
			log.error("update data fail.errorMsgInfo:" + e.getMessage());
			result.setSuccess(false);
			result.setLog("data update fail." + e.getMessage());
			return result;
		}
		
		result.setSuccess(true);
		result.setLog(message);
		return result;
	}
	
	/**
	 * 修改历史脏数据
	 */
	private String update() {
		
		// Each entry is {taxation system id, tax rate id}, in the order of the update's two
		// placeholders.
		List<Object[]> paramList = new ArrayList(32);
		
		
		StringBuilder selectSql = new StringBuilder();
		
		// Pairs each rate with the enabled systems of its country other than its current one and
		// keeps rates with exactly one such pair. Example: a country has enabled systems S1 and
		// S2. A rate on S1 matches only S2, so count is 1 and it qualifies. A rate on an unenabled
		// S3 matches both, so count is 2 and it is skipped.
		selectSql.append(" select a.fid as TAXRATEID ");
		selectSql.append(" from t_bd_taxrate a,t_bd_taxationsys b ");
		selectSql.append(" where a.fcountry = b.fcountryid and b.fcountryid  is not null and b.fcountryid !=0 and b.fenable = '1'and a.ftaxationsys != b.fid ");
		selectSql.append(" group by a.fid having count(1) = 1 ");
		
		List<Object> taxrateids = DB.query(DBRoute.basedata, selectSql.toString(), new ResultSetHandler<List<Object>>() {
			@Override
			public List<Object> handle(ResultSet resultSet) throws Exception {
				List<Object> list = new ArrayList(32);
				while(resultSet.next()) {
					list.add(resultSet.getLong("TAXRATEID"));
				}
				return list;
			}
			
		});
		
		// With no candidates, nothing is written and the message reports zeros.
		if(ObjectUtils.isEmpty(taxrateids)) {
			return String.format("dataUpdate total:%s ,success: %s, fail: %s ", 0,0,0);
		}
		
		
		DataSet ds = null;
		
		SqlBuilder selSql = new SqlBuilder();
		
		selSql.append(" select a.fid as TAXRATEID, b.fid as TAXATIONSYSID");
		selSql.append(" from t_bd_taxrate a,t_bd_taxationsys b ");
		selSql.append(" where a.fcountry = b.fcountryid and b.fcountryid  is not null and b.fcountryid !=0 and b.fenable = '1'and a.ftaxationsys != b.fid ");
		// Repeats the join but limits it to the qualifying ids, so each id gives exactly one row
		// and its single target system.
		selSql.appendIn(" and a.fid", taxrateids);
        
		try {

			ds = DB.queryDataSet(this.getClass().getCanonicalName() + ".beforeExecuteSqlWithResult", DBRoute.basedata,selSql);

			for (Row row : ds) {
				Object taxationsysid = row.get("TAXATIONSYSID");
				Object taxrateid = row.get("TAXRATEID");
				

				paramList.add(new Object[] {taxationsysid,taxrateid});
			}
			

			
		} finally {
			if (ds != null) {
				ds.close();
			}
		}
		
		String updateSql = "update t_bd_taxrate set ftaxationsys = ?  where fid = ? ";
		
		int[] total= DB.executeBatch(DBRoute.basedata, updateSql, paramList);
		
		// Total is the number of qualifying ids, success is the length of the array executeBatch
		// returned, and fail is their difference.
		return String.format("dataUpdate total:%s ,success: %s, fail: %s ", taxrateids.size(),total.length,taxrateids.size() - total.length);
	}
}
