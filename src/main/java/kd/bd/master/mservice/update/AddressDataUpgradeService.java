package kd.bd.master.mservice.update;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlObject;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Upgrade hook for supplier addresses where both FSUPPLIER and FCUSTOMER are 0. It copies the text
 * ids FCUSTOMERID and FSUPPLIERID into those columns, then sets FCREATEORG from the create org of
 * the customer or supplier each address refers to.
 */
public class AddressDataUpgradeService implements IUpgradeService {

	@Override
	public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey,
			String sqlFileName) {

		UpgradeResult result = new UpgradeResult();
		List<SqlObject> customerSqlObjs = null;
		List<SqlObject> createOrgSqlObjs = null;
		List<SqlObject> supplierSqlObjs = null;
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT FID,FCREATEORG,FSUPPLIER,FCUSTOMER,FSUPPLIERID,FCUSTOMERID FROM T_BD_SUPPLIERADDRESS");
		// Only rows with neither link set are selected, so rows filled by an earlier run are not
		// picked up again.
		sql.append(" WHERE FSUPPLIER=0 AND FCUSTOMER=0");
		SqlParameter[] sqlParam = null;
		DBRoute rt = new DBRoute(dbKey);
		DataSet ds = DB.queryDataSet(this.getClass().getName() + UUID.randomUUID(), rt, sql.toString(),
				sqlParam);
		String customerid = "";
		String supplierid = "";
		List<Long> supplierIds = new ArrayList<Long>();
		List<Long> customerIds = new ArrayList<Long>();
		// The copy is taken before the first loop, so the create-org pass below iterates its own
		// copy of the same rows.
		DataSet dsCopy = ds.copy();
		if (ds != null) {
			customerSqlObjs = new ArrayList<SqlObject>();
			createOrgSqlObjs = new ArrayList<SqlObject>();
			supplierSqlObjs = new ArrayList<SqlObject>();
			sqlParam= null;
			SqlObject sqlObject;
			for (Row row : ds) {
				// A null id counts as empty, and empty means the row has no link of that kind. A
				// non-numeric id makes Long.parseLong throw before any update runs.
				customerid = row.getString("FCUSTOMERID") == null ? "" : row.getString("FCUSTOMERID");
				supplierid = row.getString("FSUPPLIERID") == null ? "" : row.getString("FSUPPLIERID");
				if (!"".equals(customerid)) {
					sqlParam = new SqlParameter[2];
					sqlParam[0] = new SqlParameter("FCUSTOMERID", Types.NVARCHAR, customerid);
					sqlParam[1] = new SqlParameter("FID", Types.BIGINT, row.getLong("FID"));
					sqlObject = new SqlObject(
							"UPDATE T_BD_SUPPLIERADDRESS SET FCUSTOMER=? WHERE FID=? ", sqlParam);
					customerSqlObjs.add(sqlObject);
					// These ids drive the create-org lookup. A row with both ids set adds to both
					// lists.
					customerIds.add(Long.parseLong(customerid));
				}
				if (!"".equals(supplierid)) {
					sqlParam = new SqlParameter[2];
					sqlParam[0] = new SqlParameter("FSUPPLIERID", Types.NVARCHAR, supplierid);
					sqlParam[1] = new SqlParameter("FID", Types.BIGINT, row.getLong("FID"));
					sqlObject = new SqlObject(
							"UPDATE T_BD_SUPPLIERADDRESS SET FSUPPLIER=? WHERE FID=? ", sqlParam);
					supplierSqlObjs.add(sqlObject);
					supplierIds.add(Long.parseLong(supplierid));
				}
			}
			// Both link batches share one transaction. Any failure rolls back both and returns a
			// failed result before any create-org update.
			try (TXHandle txHandle = TX.required(this.getClass().getName())) {
				try {
					if (customerSqlObjs.size() > 0) {
						List<Object[]> paramList = new ArrayList<Object[]>(customerSqlObjs.size());
						for (SqlObject sqlObj : customerSqlObjs) {
							paramList.add(sqlObj.getParams());
						}
						// Every SqlObject in the list holds the same statement, so the first one's
						// SQL serves the whole batch with each row's parameters.
						DB.executeBatch(rt, customerSqlObjs.get(0).getSql(), paramList);
					}
					if (supplierSqlObjs.size() > 0) {
						List<Object[]> paramList2 = new ArrayList<Object[]>(supplierSqlObjs.size());
						for(SqlObject sqlObj : supplierSqlObjs) {
							paramList2.add(sqlObj.getParams());
						}
						DB.executeBatch(rt, supplierSqlObjs.get(0).getSql(), paramList2);
					}
				} catch (Throwable errorMsgInfo) {
					txHandle.markRollback();
					result.setSuccess(false);
					result.setErrorInfo("database execution failed,errorInfo" + errorMsgInfo.getMessage());
					result.setLog(
							"database execution failed,errorMsgInfo" + errorMsgInfo.getMessage());
					ds.close();
					dsCopy.close();
					return result;
				}
			}
			// A map stays null when there were no ids of that kind. The loop below reads a map
			// only for rows that had such an id.
			Map<Long, Long> supplierMap = null;
			Map<Long, Long> customerMap = null;
			if (customerIds.size() > 0) {
				 customerMap = getCustomerOrg(customerIds);
			}
			if (supplierIds.size() > 0) {
				supplierMap = getSupplierOrg(supplierIds);
			}
			for (Row row : dsCopy) {
				customerid = row.getString("FCUSTOMERID") == null ? "" : row.getString("FCUSTOMERID");
				supplierid = row.getString("FSUPPLIERID") == null ? "" : row.getString("FSUPPLIERID");
				// A row with both ids gets two FCREATEORG updates for the same FID. The supplier
				// one is queued later in the batch.
				if (!"".equals(customerid)) {
					sqlParam = new SqlParameter[2];
					sqlParam[0] = new SqlParameter("FCREATEORG", Types.BIGINT,
							customerMap.get(Long.parseLong(customerid)));
					sqlParam[1] = new SqlParameter("FID", Types.BIGINT, row.getLong("FID"));
					sqlObject = new SqlObject(
							"UPDATE T_BD_SUPPLIERADDRESS SET FCREATEORG=? WHERE FID=? ", sqlParam);
					createOrgSqlObjs.add(sqlObject);
				}
				if (!"".equals(supplierid)) {
					sqlParam = new SqlParameter[2];
					sqlParam[0] = new SqlParameter("FCREATEORG", Types.BIGINT,
							supplierMap.get(Long.parseLong(supplierid)));
					sqlParam[1] = new SqlParameter("FID", Types.BIGINT, row.getLong("FID"));
					sqlObject = new SqlObject(
							"UPDATE T_BD_SUPPLIERADDRESS SET FCREATEORG=? WHERE FID=? ", sqlParam);
					createOrgSqlObjs.add(sqlObject);
				}
			}
			ds.close();
			dsCopy.close();
			// This is a separate transaction, so a failure here rolls back only the create-org
			// values. The link columns written above stay committed.
			try (TXHandle txHandle1 = TX.required(this.getClass().getName())) {
				try {
					if (createOrgSqlObjs.size() > 0) {
						List<Object[]> paramList = new ArrayList<Object[]>(createOrgSqlObjs.size());
						for (SqlObject sqlObj : createOrgSqlObjs) {
							paramList.add(sqlObj.getParams());
						}
						DB.executeBatch(rt, createOrgSqlObjs.get(0).getSql(), paramList);
					}
				} catch (Throwable errorMsgInfo) {
					txHandle1.markRollback();
					result.setSuccess(false);
					result.setErrorInfo(
							"database execution failed,errorInfo" + errorMsgInfo.getMessage());
					result.setLog(
							"database execution failed,errorMsgInfo" + errorMsgInfo.getMessage());
					return result;
				}
			}
			result.setLog("update address end.");
		}
		result.setSuccess(true);
		return result;
	}

	/**
	 * Maps customer id to its create-org id, with 0 when the customer has no create org. Ids not
	 * found in bd_customer get no entry. Ids are loaded in chunks of at most 1000 per IN filter;
	 * for example, 2500 ids give chunks of 1000, 1000 and 500.
	 */
	private Map<Long, Long> getCustomerOrg(List<Long> customerIds) {
		int pointsDataLimit = 1000;// 限制条数
		Map<Long, Long> map = new HashMap<>();
		List<Long> newList = new ArrayList<>(pointsDataLimit);
		for (int i = 0; i < customerIds.size(); i++) {
			newList.add(customerIds.get(i));
			// Loads when the chunk is full or at the last id, so a final partial chunk is still
			// loaded.
			if (pointsDataLimit == newList.size() || i == customerIds.size() - 1) {
				Map<Object, DynamicObject> datas = BusinessDataServiceHelper.loadFromCache("bd_customer", 
						new QFilter[]{new QFilter("id", "in", newList)});
				if (datas != null && datas.size() > 0) {
					for (Map.Entry<Object, DynamicObject> m : datas.entrySet()) {
						map.put(Long.parseLong(m.getKey().toString()),
								m.getValue().getDynamicObject("createorg") == null ? 0L
										: m.getValue().getDynamicObject("createorg").getLong("id"));
					}
				}
				newList.clear();
			}
		}
		return map;
	}

	/**
	 * Same as getCustomerOrg, but reads bd_supplier.
	 */
	private Map<Long, Long> getSupplierOrg(List<Long> supplierIds) {
		int pointsDataLimit = 1000;// 限制条数
		Map<Long, Long> map = new HashMap<>();
		List<Long> newList = new ArrayList<>(pointsDataLimit);
		for (int i = 0; i < supplierIds.size(); i++) {
			newList.add(supplierIds.get(i));
			if (pointsDataLimit == newList.size() || i == supplierIds.size()-1) {
				Map<Object, DynamicObject> datas = BusinessDataServiceHelper.loadFromCache("bd_supplier", 
						new QFilter[]{new QFilter("id", "in", newList)});
				if (datas != null && datas.size() > 0) {
					for (Map.Entry<Object, DynamicObject> m : datas.entrySet()) {
						map.put(Long.parseLong(m.getKey().toString()),
								m.getValue().getDynamicObject("createorg") == null ? 0L
										: m.getValue().getDynamicObject("createorg").getLong("id"));
					}
				}
				newList.clear();
			}
		}
		return map;
	}
}
