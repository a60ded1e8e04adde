/*
 * Seeds the material group table with seven fixed groups, each with a zh_CN and a zh_TW name row,
 * as an upgrade hook that runs before the upgrade's SQL file. The hook first checks whether any
 * group row exists and, if so, reports success without writing anything. Otherwise it builds one
 * 15-value parameter row per group and two 6-value language rows per group. It then deletes any
 * groups carrying the seven fixed ids and batch-inserts into the main and language tables on the
 * route named by dbKey. Any exception is logged and returned as a failed result.
 */
package kd.bd.master.mservice.update;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 
 * 物料分组数据升级补丁<br>
 * beforeExecuteSqlWithResult实现sql执行前自定义操作<br>
 * 表名:bd_materialgroup<br>
 * <br>
 * 
 *
 */
public class MaterialGroupInsertService implements IUpgradeService {

	/**
	 * Used only to record the exception message when the delete or either batch insert fails.
	 */
	private static final Log log = LogFactory.getLog(MaterialGroupInsertService.class);

	public MaterialGroupInsertService() {
		// Default constructor
	}

	/**
	 * Of the four parameters only dbKey is read, to build the database route for both batch
	 * inserts.
	 */
	@Override
	public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
		UpgradeResult result = new UpgradeResult();

		//判断是否存在数据
		boolean exists = QueryServiceHelper.exists("bd_materialgroup", new QFilter[] { new QFilter("id", ">", 1) });
		// Any row with an id above 1 counts, so a table holding even one group skips seeding
		// entirely and still reports success, which keeps reruns from inserting twice.
		if (exists) {
			result.setSuccess(true);
			result.setLog("data insert successful.");
			return result;
		}

		// 物料分组固定值数组，共7组
		// 插入物料分组
		List<Object[]> insertParams = new ArrayList<>(7);
		// Two language rows per group gives 14 for seven groups. Each main row below follows the
		// column order of getInsertSQlString: id, root org, master id equal to id, parent 0,
		// status "C", number, create time, modifier 1, preset flag "0", modify time, long number
		// equal to number, standard id, creator 1, disabler 0, level 1.
		List<Object[]> insertLanParams = new ArrayList<>(14);

		// 原材料
		insertParams.add(new Object[] { 1371064362223034368L, OrgUnitServiceHelper.getRootOrgId(),
				1371064362223034368L, 0L, "C", "01", new Date(), 1L, "0", new Date(), "01", 730148448254487552L, 1L, 0L,
				1L });
		// Language values follow the getInsertLanSQlString column order: full name, pkid, locale,
		// name, the group id that ties the row to the main row's FID, and a single-space
		// description.
		insertLanParams.add(
				new Object[] { "原材料", "2=DMGJ=PXI/=", "zh_CN", "原材料", 1371064362223034368L, " " });
		insertLanParams.add(
				new Object[] { "原材料", "2=DMGJ=PXI/A", "zh_TW", "原材料", 1371064362223034368L, " " });

		// 半成品
		insertParams.add(new Object[] { 1371065536334553088L, OrgUnitServiceHelper.getRootOrgId(),
				1371065536334553088L, 0L, "C", "02", new Date(), 1L, "0", new Date(), "02", 730148448254487552L, 1L, 0L,
				1L });
		insertLanParams.add(
				new Object[] { "半成品", "2=DMP2ZEIX74", "zh_CN", "半成品", 1371065536334553088L, " " });
		insertLanParams.add(
				new Object[] { "半成品", "2=DMP2ZEIX75", "zh_TW", "半成品", 1371065536334553088L, " " });

		// 产成品
		insertParams.add(new Object[] { 1371065909837324288L, OrgUnitServiceHelper.getRootOrgId(),
				1371065909837324288L, 0L, "C", "03", new Date(), 1L, "0", new Date(), "03", 730148448254487552L, 1L, 0L,
				1L });
		insertLanParams.add(
				new Object[] { "产成品", "2=DMRU34JHBG", "zh_CN", "产成品", 1371065909837324288L, " " });
		insertLanParams.add(
				new Object[] { "產成品", "2=DMRU34JHBH", "zh_TW", "產成品", 1371065909837324288L, " " });

		// 辅料
		insertParams.add(new Object[] { 1371067770967449600L, OrgUnitServiceHelper.getRootOrgId(),
				1371067770967449600L, 0L, "C", "04", new Date(), 1L, "0", new Date(), "04", 730148448254487552L, 1L, 0L,
				1L });
		insertLanParams.add(
				new Object[] { "辅料", "2=DN3D16BWYJ", "zh_CN", "辅料", 1371067770967449600L, " " });
		insertLanParams.add(
				new Object[] { "輔料", "2=DN3D16BWYK", "zh_TW", "輔料", 1371067770967449600L, " " });

		// 资产
		insertParams.add(new Object[] { 1371068307385376768L, OrgUnitServiceHelper.getRootOrgId(),
				1371068307385376768L, 0L, "C", "05", new Date(), 1L, "0", new Date(), "05", 730148448254487552L, 1L, 0L,
				1L });
		insertLanParams.add(
				new Object[] { "资产", "2=DN7=GCCLRP", "zh_CN", "资产", 1371068307385376768L, " " });
		insertLanParams.add(
				new Object[] { "資產", "2=DN7=GCCLRQ", "zh_TW", "資產", 1371068307385376768L, " " });

		// 服务
		insertParams.add(new Object[] { 1371068523819851776L, OrgUnitServiceHelper.getRootOrgId(),
				1371068523819851776L, 0L, "C", "06", new Date(), 1L, "0", new Date(), "06", 730148448254487552L, 1L, 0L,
				1L });
		insertLanParams.add(
				new Object[] { "服务", "2=DN8W+7L2++", "zh_CN", "服务", 1371068523819851776L, " " });
		insertLanParams.add(
				new Object[] { "服務", "2=DN8W+7L2+/", "zh_TW", "服務", 1371068523819851776L, " " });

		// 费用
		insertParams.add(new Object[] { 1371068679411752960L, OrgUnitServiceHelper.getRootOrgId(),
				1371068679411752960L, 0L, "C", "07", new Date(), 1L, "0", new Date(), "07", 730148448254487552L, 1L, 0L,
				1L });
		insertLanParams.add(
				new Object[] { "费用", "2=DN=/6Q74+S", "zh_CN", "费用", 1371068679411752960L, " " });
		insertLanParams.add(
				new Object[] { "費用", "2=DN=/6Q74+T", "zh_TW", "費用", 1371068679411752960L, " " });

		// The delete, main insert and language insert share one try, so a failure in any of them
		// yields the same failed result.
		try {

			// 删除物料分组数据，然后插入固定值
			Long[] mgIds = { 1371064362223034368L, 1371065536334553088L, 1371065909837324288L, 1371067770967449600L,
					1371068307385376768L, 1371068523819851776L, 1371068679411752960L };
			// Removing the seven fixed ids first means the inserts below do not meet rows that
			// already hold those ids.
			DeleteServiceHelper.delete("bd_materialgroup",
					new QFilter[] { new QFilter("id", "in", Arrays.asList(mgIds)) });

			// Main rows go in before language rows, whose FID values point at them.
			DB.executeBatch(new DBRoute(dbKey), this.getInsertSQlString(), insertParams);
			DB.executeBatch(new DBRoute(dbKey), this.getInsertLanSQlString(), insertLanParams);

		} catch (Exception e) {
			// Only the exception message is logged, not the stack trace.
			log.error("insert data fail.errorMsgInfo:" + e.getMessage());

			result.setSuccess(false);
			result.setLog("data insert fail.");
			return result;
		}

		// Reached only when the delete and both batches finished without throwing.
		result.setSuccess(true);
		result.setLog("data insert successful.");
		return result;

	}

	/**
	 * INSERT INTO T_BD_MATERIALGROUP() VALUES()
	 * 
	 * @return
	 */
	private String getInsertSQlString() {
		// The statement carries 15 placeholders, one per element of each main parameter row, in
		// the same order.
		StringBuilder sql = new StringBuilder();
		sql.append(
				"INSERT INTO T_BD_MATERIALGROUP(FID,FCREATEORGID,FMASTERID,FPARENTID,FSTATUS,FNUMBER,FCREATETIME,FMODIFIERID,FISPRESET,FMODIFYTIME,FLONGNUMBER,FSTANDARDID,FCREATORID,FDISABLERID,FLEVEL) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		return sql.toString();
	}

	/**
	 * INSERT INTO T_BD_MATERIALGROUP_L() VALUES()
	 * 
	 * @return
	 */
	private String getInsertLanSQlString() {
		// Six placeholders, matching the six-element language rows built in
		// beforeExecuteSqlWithResult.
		StringBuilder sql = new StringBuilder();
		sql.append(
				"INSERT INTO T_BD_MATERIALGROUP_L(FFULLNAME,FPKID,FLOCALEID,FNAME,FID,FDESCRIPTION) VALUES(?,?,?,?,?,?)");
		return sql.toString();
	}

}
