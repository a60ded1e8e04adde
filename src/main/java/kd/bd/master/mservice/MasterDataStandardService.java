/*
 * Looks up classification standards and groups for customer, supplier and material master data,
 * based on where organizations sit in a control view, and writes standard-detail rows that link
 * master data to a group. Most lookups follow one chain: find each org's long number in
 * bos_org_structure for the entity's control view, split it on "!" into the org numbers on its
 * path, map those numbers to ids in bos_org, then query by createorg. getGroupOrgId and
 * getInterSeciton are shared helpers, and getGroupByOrgs combines getGroupOrgId with
 * getGroupStandardByOrgs. getDataByType turns a loaded reference into a Long id, and no state is
 * kept between calls.
 */
package kd.bd.master.mservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 主数据分类标准快速取值
 */
public class MasterDataStandardService {
	private static final Log logger = LogFactory.getLog(MasterDataStandardService.class);
	
	/**
	 * Suffixes appended to a master data entity number to name its standard and detail entities,
	 * e.g. bd_customer plus ENTITY_GROUPSTANDARD gives bd_customergroupstandard.
	 */
	public static final String ENTITY_GROUPSTANDARD = "groupstandard";
	public static final String ENTITY_GROUPDETAIL = "groupdetail";

	/**
	 * 获取创建组织及其上级组织所创建的主数据分类标准
	 * @param entityNumber 标准的实体Number
	 * @param createOrg 传入创建组织
	 * @param isAddEnable 是否添加的启用条件
	 * @return 分类标准ID集合，出错时为空集合
	 */
	public Set<Long> getGroupStandard(String entityNumber, Long createOrg , boolean isAddEnable){
		// Exceptions below are logged and swallowed, so callers get this set empty or partly
		// filled rather than an error.
		Set<Long> standardSetIds = new HashSet<>();
		try{
			DynamicObject ctrlview = BaseDataServiceHelper.getCtrlview(entityNumber);
			// With no control view for the entity there is no org tree to walk, so the result is
			// empty.
			if (ctrlview == null){
				return standardSetIds;
			}
			// 1.查询组织在控制视图中的长编码
			ORM orm = ORM.create();
			QFilter f1 = new QFilter("view.id", "=", ctrlview.getPkValue());
			QFilter f2 = new QFilter("org","=",createOrg);
			Set<String> orglongnumberSets = new HashSet<>();
			try (DataSet ds = orm.queryDataSet(MasterDataStandardService.class.getName(),"bos_org_structure",
				"longnumber", new QFilter[] { f1, f2 })) {
					Iterator<Row> iter = ds.iterator();
					while (iter.hasNext()) {
						final Row row = iter.next();
						if (row.getString("longnumber") != null) {
							orglongnumberSets.add(row.getString("longnumber"));
						}
					}
				}
			Set<String> orgnumberSets = new HashSet<>();
			for (String orglongnumber : orglongnumberSets) {
				// A long number joins the org numbers on the org's path with "!", e.g.
				// "100!110!111" adds 100, 110 and 111, so the set holds the org itself and every
				// org on its path.
				String[] orgnumbers = orglongnumber.split("!");
				orgnumberSets.addAll(new HashSet<>(Arrays.asList(orgnumbers)));
			}
			// 通过编码查询组织ID
			f1 = new QFilter("number", "in", orgnumberSets);
			// f2 is kept after this query: when isAddEnable is true it is reused as the enable
			// filter on the standard entity below.
			f2 = new QFilter("enable", "=", "1");
			QFilter[] qFilters = new QFilter[] {f1,f2};
			Set<Long> orgIdSets = new HashSet<>();
			try (DataSet ds = orm.queryDataSet(MasterDataStandardService.class.getName(),"bos_org",
				"id", qFilters)) {
					Iterator<Row> iter = ds.iterator();
					while (iter.hasNext()) {
						final Row row = iter.next();
						if (row.getLong("id") != null) {
							orgIdSets.add(row.getLong("id"));
						}
					}
				}
			// 通过创建组织查询单据的分类标准
			f1 = new QFilter("createorg", "in", orgIdSets);
			if (isAddEnable){
				qFilters = new QFilter[] {f1,f2};
			}else{
				qFilters = new QFilter[] {f1};
			}
			// Ids are read as generic values and parsed from their string form, so the result does
			// not depend on the id column's Java type.
			try (DataSet ds = orm.queryDataSet(MasterDataStandardService.class.getName(),entityNumber+ENTITY_GROUPSTANDARD,
				"id", qFilters)) {
					Iterator<Row> iter = ds.iterator();
					while (iter.hasNext()) {
						final Row row = iter.next();
						if (row.get("id") != null) {
							standardSetIds.add(Long.parseLong(row.get("id").toString()));
						}
					}
				}
			return standardSetIds;
		}catch (Exception ex){
			logger.error(ex);
		}
		return standardSetIds;
	}

	/**
	 * 获取多个创建组织的公共上级组织所创建的主数据分类标准
	 * @param entityNumber 标准的实体Number
	 * @param createOrgs 传入创建组织
	 * @param isAddEnable 是否添加的启用条件
	 * @return 分类标准ID集合，出错时为空集合
	 */
	public Set<Long> getGroupStandardByOrgs(String entityNumber, List<Long> createOrgs , boolean isAddEnable){
		// Failures are handled as in getGroupStandard: they are logged and the set is returned as
		// it stands.
		Set<Long> standardSetIds = new HashSet<>();
		try{
			DynamicObject ctrlview = BaseDataServiceHelper.getCtrlview(entityNumber);
			if (ctrlview == null){
				return standardSetIds;
			}
			// 1.查询组织在控制视图中的长编码
			ORM orm = ORM.create();
			QFilter f1 = new QFilter("view.id", "=", ctrlview.getPkValue());
			// All given orgs are looked up at once; an org with no entry in the view adds no long
			// number.
			QFilter f2 = new QFilter("org","in",createOrgs);
			Set<String> orglongnumberSets = new HashSet<>();
			try (DataSet ds = orm.queryDataSet(MasterDataStandardService.class.getName(),"bos_org_structure",
				"longnumber", new QFilter[] { f1, f2 })) {
				Iterator<Row> iter = ds.iterator();
				while (iter.hasNext()) {
					final Row row = iter.next();
					if (row.getString("longnumber") != null) {
						orglongnumberSets.add(row.getString("longnumber"));
					}
				}
			}
			//2.待查询的组织编码
			List<String> orglongnumberList = new ArrayList<>(orglongnumberSets);
			String orgLongNumber = "";
			// Folds the long numbers pairwise through getInterSeciton, so only segments shared by
			// all of them remain, e.g. "100!110!111" and "100!110!120" give "100!110!".
			if (orglongnumberList.size()>1){
				for (int i = 1;i <orglongnumberList.size();i++){
					if (i == 1){
						orgLongNumber = getInterSeciton(orglongnumberList.get(i-1),orglongnumberList.get(i));
					}else {
						orgLongNumber = getInterSeciton(orgLongNumber,orglongnumberList.get(i));
					}
				}
			}else if (orglongnumberList.size() == 1) {
				orgLongNumber =  orglongnumberList.get(0);
			}else {
				// None of the input orgs is placed in the view, so there is nothing to intersect.
				return standardSetIds;
			}
			// split drops the trailing empty piece left by getInterSeciton's final "!", so
			// "100!110!" yields 100 and 110.
			String[] orgnumbers = orgLongNumber.split("!");
			Set<String> orgnumberSets = new HashSet<>();
			orgnumberSets.addAll(new HashSet<>(Arrays.asList(orgnumbers)));
			// 通过编码查询组织ID
			f1 = new QFilter("number", "in", orgnumberSets);
			f2 = new QFilter("enable", "=", "1");
			QFilter[] qFilters = new QFilter[] {f1,f2};
			Set<Long> orgIdSets = new HashSet<>();
			try (DataSet ds = orm.queryDataSet(MasterDataStandardService.class.getName(),"bos_org",
				"id", qFilters)) {
				Iterator<Row> iter = ds.iterator();
				while (iter.hasNext()) {
					final Row row = iter.next();
					if (row.getLong("id") != null) {
						orgIdSets.add(row.getLong("id"));
					}
				}
			}
			// 通过创建组织查询单据的分类标准
			f1 = new QFilter("createorg", "in", orgIdSets);
			// As in getGroupStandard, f2 still holds the enable filter at this point.
			if (isAddEnable){
				qFilters = new QFilter[] {f1,f2};
			}else{
				qFilters = new QFilter[] {f1};
			}
			try (DataSet ds = orm.queryDataSet(MasterDataStandardService.class.getName(),entityNumber+ENTITY_GROUPSTANDARD,
				"id", qFilters)) {
				Iterator<Row> iter = ds.iterator();
				while (iter.hasNext()) {
					final Row row = iter.next();
					if (row.get("id") != null) {
						standardSetIds.add(Long.parseLong(row.get("id").toString()));
					}
				}
			}
			return standardSetIds;
		}catch (Exception ex){
			logger.error(ex);
		}
		return standardSetIds;
	}

	/**
	 * 根据创建组织和分类标准构造分类的过滤条件
	 * @param entityNumber 必填
	 * @param creates 必填
	 * @param standardId 可选
	 * @param isAddEnable 是否添加的启用条件
	 * @return 过滤条件，出错时可能为null
	 */
	public QFilter getGroupByOrgs(String entityNumber , List<Long> creates, Long standardId, boolean isAddEnable){
		// Stays null if an exception occurs before the first filter is built, so callers must
		// handle a null return.
		QFilter qFilter = null;
		try{
			// Duplicates in creates are removed before the orgs on their paths are looked up.
			Set<Long> createOrgs = new HashSet<>(creates);
			Set<Long> useOrgIds = getGroupOrgId(entityNumber,createOrgs);
			// Limits groups to those created by any org on the path of any given org, including
			// the given orgs themselves.
			qFilter = new QFilter("createorg","in",useOrgIds);
			// Without a specific standard, the allowed standards are those created by orgs on the
			// path shared by all creates.
			if (StringUtils.isBlank(standardId)){
				Set<Long> standardIds = getGroupStandardByOrgs(entityNumber,creates,isAddEnable);
				QFilter f1 = new QFilter("standard","in",standardIds);
				qFilter.and(f1);
			}else{
				QFilter f1 = new QFilter("standard","=",standardId);
				qFilter.and(f1);
			}
			QFilter f2 = new QFilter("enable","=","1");
			if (isAddEnable){
				qFilter.and(f2);
			}
		}catch (Exception ex){
			logger.error(ex);
		}
		return qFilter;
	}

	/**
	 * 根据组织ID,查询此组织能使用的主数据分类标准的组织ID
	 * @param entity 实体Number
	 * @param useOrgs 使用组织
	 * @return 组织长编码路径上的组织ID
	 */
	public static Set<Long> getGroupOrgId(String entity , Set<Long> useOrgs)  {
		// Unlike the other lookups, this one has no try/catch and no enable filter on bos_org, so
		// disabled orgs on the path are included and failures reach the caller.
		DynamicObject ctrlview = BaseDataServiceHelper.getCtrlview(entity);
		Set<String> longnumberSet = new HashSet<>();
		// 1.查询组织在控制视图中的长编码
		ORM orm = ORM.create();
		try (DataSet ds = orm.queryDataSet(MasterDataStandardService.class.getName(),"bos_org_structure",
			"longnumber", new QFilter[] { new QFilter("org", "in", useOrgs), new QFilter("view.id", "=", ctrlview.getLong("id"))})) {
				Iterator<Row> iter = ds.iterator();
				while (iter.hasNext()) {
					final Row row = iter.next();
					if (row.getString("longnumber") != null) {
						longnumberSet.add(row.getString("longnumber"));
					}
				}
			}
		Set<String> numberSets = new HashSet<>();
		// Every segment of every long number is collected, giving the union of all the paths.
		for (String longnumber : longnumberSet) {
			String[] numbers = longnumber.split("!");
			numberSets.addAll(new HashSet<>(Arrays.asList(numbers)));
		}
		Set<Long> ids = new HashSet<>();
		try (DataSet ds1 = orm.queryDataSet(MasterDataStandardService.class.getName(),"bos_org",
			"id", new QFilter[] { new QFilter("number", "in", numberSets)})) {
				Iterator<Row> iter = ds1.iterator();
				while (iter.hasNext()) {
					final Row row = iter.next();
					if (row.getLong("id") != null) {
						ids.add(row.getLong("id"));
					}
				}
			}
		return ids;
	}

	/**
	 * 按位置比较两个长编码，拼接相同的编码段
	 */
	public  static  String getInterSeciton(String max ,String min){
		// Segments are compared index by index over the shorter array, and each equal position is
		// appended with a trailing "!". E.g. "100!110" and "100!110!120" are swapped so max has
		// three parts, two are compared, and "100!110!" is returned.
		StringBuilder sb = new StringBuilder();
		String[] maxarray = max.split("!");
		String[] minarray = min.split("!");
		// The swap ensures max has at least as many segments as min, so maxarray[i] stays in range
		// in the loop.
		if (maxarray.length < minarray.length){
			String s = max;
			max = min;
			min = s;
		}
		// Re-splits after a possible swap so that the arrays match the swapped strings.
		minarray = min.split("!");
		maxarray = max.split("!");
		for(int i = 0;i< minarray.length;i++){
			if (maxarray[i].equals(minarray[i])){
				sb.append(maxarray[i]).append("!");
			}
		}
		return sb.toString();
	}
	
	/**
	 * 创建对应的主数据分类标准详情数据
	 * @param datas 主数据信息
	 * @param groupId 主数据分类
	 * @param groupStrandId 主数据分类标准
	 * @return fail or success 信息
	 */
	public ApiResult updateGroupStandard(DynamicObject[] datas,Long groupId,Long groupStrandId)
	{
		// Null or empty input counts as success with nothing to write.
		if(datas==null||datas.length==0){
			return ApiResult.success(datas);
		}else{
			QFilter f1 = new QFilter("standard","=",groupStrandId);
			QFilter f2 ;
			String entityName = "";
			// The first element's type decides the entity, and the whole batch is handled as that
			// one type.
			String entity = datas[0].getDataEntityType().getName();
			List<Long> dataIds = new ArrayList<>(datas.length);
			for (DynamicObject data : datas) {
				Long dataId = data.getLong("id");
				dataIds.add(dataId);
			}
			logger.info("传入分类标准为:"+groupStrandId+";分类为: "+groupId+";主数据类型为: "+entity +";主数据为: "+dataIds);
			// 查询分类及其创建组织
			DynamicObject group = BusinessDataServiceHelper.loadSingleFromCache(groupId, entity +"group", "id,createorg");
			Long groupOrgId = getDataByType(group.get("createorg"));

			// 查询主数据分类标准标准详情是否存在
			String defGroupStandard="";
			StringBuilder selectfield =  new StringBuilder("id").append(',').append("standard").append(',').append("group");
			// Each supported type sets the detail field that refers to the master data, the extra
			// fields to load and the fixed standard id compared below; any other type fails with
			// code 0001 before any write.
			if (entity.equals("bd_customer")){
				f2 = new QFilter("customer","in",dataIds);
				selectfield.append(',').append("customer").append(',').append("createorg");
				entityName = "customer";
				defGroupStandard = "712984405228187648";
			}else if (entity.equals("bd_supplier")){
				f2 = new QFilter("supplier","in",dataIds);
				selectfield.append(',').append("supplier").append(',').append("createorg");
				entityName = "supplier";
				defGroupStandard = "716529547008326656";
			}else if (entity.equals("bd_material")){
				f2 = new QFilter("material","in",dataIds);
				selectfield.append(',').append("material").append(',').append("createorg");
				entityName = "material";
				defGroupStandard = "730148448254487552";
			}else{
				return ApiResult.fail(ResManager.loadKDString("请传入主数据(客户，物料，供应商)","MasterDataStandardService_1","bd-master-mservice"), "0001");
			}
			// Runs in a new transaction; any Throwable inside is logged, marks the transaction for
			// rollback and is returned as an exception result instead of being thrown.
			try (TXHandle tx = TX.requiresNew("MasterDataStandardService.updateGroupStandard")) {
				try {
					// The group field on the master data records themselves is also updated, but
					// only when the passed standard id equals this entity's fixed id held in
					// defGroupStandard.
					if (defGroupStandard.equals(groupStrandId.toString())) {
						DynamicObject[] basedatas = BusinessDataServiceHelper.load(entity, "id,group",
							new QFilter[] { new QFilter("id", "in", dataIds) });
						for (DynamicObject entitydata : basedatas) {
							entitydata.set("group", groupId);
						}
						SaveServiceHelper.update(basedatas);
					}
					QFilter[] qFilters = new QFilter[]{f1,f2};
					DynamicObject[] details = BusinessDataServiceHelper.load(entity + ENTITY_GROUPDETAIL,
						selectfield.toString(), qFilters);
					List<DynamicObject> standards = new ArrayList<>(details.length);
					// Existing detail rows for this standard move to the new group and org, and
					// their data ids are taken out of dataIds so only data without a detail is
					// left for insertion.
					for(DynamicObject data:details){
						data.set("group",groupId);
						data.set("createorg",groupOrgId);
						standards.add(data);
						Long entityId = data.getDynamicObject(entityName).getLong("id");
						if (dataIds.contains(entityId)){
							// entityId is a Long object, so List.remove(Object) runs rather than
							// the index overload.
							dataIds.remove(entityId);
						}
					}
					// 为尚无明细的主数据新增分类标准明细
					for(Long dataId :dataIds){
						DynamicObject entityGroupDetail = BusinessDataServiceHelper.newDynamicObject(entity + ENTITY_GROUPDETAIL);
						entityGroupDetail.set("standard",groupStrandId);
						entityGroupDetail.set("group",groupId);
						entityGroupDetail.set(entityName,dataId);
						entityGroupDetail.set("createorg",groupOrgId);
						standards.add(entityGroupDetail);
					}
					// Updated rows and new rows are saved in one call inside the transaction.
					SaveServiceHelper.save(standards.toArray(new DynamicObject[0]));
					return ApiResult.success(datas);
				} catch (Throwable error) {
					logger.error(error);
					tx.markRollback();
					return ApiResult.ex(error);
				}
			}
		}

	}
	
	/**
	 * 获取当前创建组织允许使用的主数据
	 * @param entity 主数据实体Number
	 * @param orgMasterData 组织与主数据ID的对应关系
	 * @return 各组织可使用的主数据ID
	 */
	public Map<Long,Set<Long>> checkAvailableMasterData(String entity,Map<Long,Set<Long>> orgMasterData){
		// Narrows orgMasterData so each org keeps only data ids that have a detail row created by
		// that org or by any org on its path in the control view. The input's value sets are
		// changed in place and reused in the result.
		Map<Long,Set<Long>> orgEffectMasterData = new HashMap<>(orgMasterData.size());
		String datafield = "";
		if (entity.equals("bd_customer")){
			datafield = "customer";
			entity =  "bd_customer";
		}
		else if(entity.equals("bd_supplier")){
			datafield = "supplier";
			entity =  "bd_supplier";
		}
		else if(entity.equals("bd_material")){
			datafield = "material";
			entity =  "bd_material";
		}
		// 查询所有分类明细
		Set<Long>	allDataIds= new HashSet<>();
		// The ids of all orgs are loaded in one query and then grouped by each detail's createorg.
		for(Set<Long> dataIds :orgMasterData.values()){
			allDataIds.addAll(dataIds);
		}
		QFilter qf = new QFilter(datafield, "in", allDataIds);
		String selectfield = new StringBuilder().append(datafield).append(",").append("createorg").toString();
		Map<Object,DynamicObject> loadFromCache = BusinessDataServiceHelper.loadFromCache(entity+ENTITY_GROUPDETAIL, selectfield, new QFilter[] {qf});
		Map<Long,Set<Long>> queryMasterData = new HashMap<>(loadFromCache.size());
		for (DynamicObject data:loadFromCache.values()){
			// getDataByType returns 0 for a value it cannot read, so such rows are grouped under
			// data id 0 or org 0.
			Long dataId = getDataByType(data.get(datafield));
			Long createOrg = getDataByType(data.get("createorg"));
			Set<Long> queryDataIds = queryMasterData.get(createOrg);
			if (queryDataIds == null){
				queryDataIds =new HashSet<>();
			}
			queryDataIds.add(dataId);
			queryMasterData.put(createOrg,queryDataIds);
		}
		for (Map.Entry<Long,Set<Long>> entry:orgMasterData.entrySet()){
			Long orgId = entry.getKey();
			Set<Long> useOrgs = new HashSet<>();
			useOrgs.add(orgId);
			// Runs one getGroupOrgId query for each org in the input map.
			Set<Long> groupOrgIds = getGroupOrgId(entity,useOrgs);
			Set<Long> dataIds = entry.getValue();
			Set<Long> orgsQueryDataIds = new HashSet<>();
			for (Long groupOrgId :groupOrgIds){
				Set<Long> queryDataIds = queryMasterData.get(groupOrgId);
				if (queryDataIds == null){
					continue;
				}
				orgsQueryDataIds.addAll(queryDataIds);
			}
			if (dataIds == null || orgsQueryDataIds == null) {
				continue;
			}
			// E.g. if org 1 asks for {5,6,7} and orgs on its path created details for 5 and 7, org
			// 1 maps to {5,7}; an org whose path has no details maps to an empty set.
			dataIds.retainAll(orgsQueryDataIds);
			orgEffectMasterData.put(orgId, dataIds);
		}
		return orgEffectMasterData;
	}

	/**
	 * 查询分类及其在指定标准和组织下的所有下级分类ID
	 * @param entity 分类实体Number
	 * @param standardId 分类标准ID
	 * @param id 分类ID
	 * @param useOrgs 创建组织
	 * @return 分类ID列表，包含传入的分类ID
	 */
	public List<Long> queryGroupsByGroupId(String entity , Long standardId , Long id , Set<Long> useOrgs) {
		List<Long> list = new ArrayList<>();
		if (id == null){
			return list;
		}
		String selectfield = "longnumber,parent";
		DynamicObject group = BusinessDataServiceHelper
			.loadSingleFromCache(entity, selectfield, new QFilter[] {new QFilter("id", "=", id)});
		// Once id is non-null it is added first, even when no group with that id is found.
		list.add(id);
		if (group == null) {
			return list;
		}
		// Group long numbers join codes with a delimiter that defaults to "." and is read from the
		// parent property when that property is a ParentBasedataProp.
		String longNumberDlm = ".";
		MainEntityType dataEntityType = (MainEntityType) group.getDataEntityType();
		GroupProp groupProp = (GroupProp) dataEntityType.getProperty("parent");
		if (groupProp instanceof ParentBasedataProp) {
			longNumberDlm = ((ParentBasedataProp) groupProp).getLongNumberDLM();
		}
		String longnumber = group.getString("longnumber");
		// Putting the delimiter before % matches only descendants: for longnumber "01" and ".",
		// "01.02" matches but "011" and "01" itself do not.
		QFilter f1 = new QFilter("longnumber", "like", longnumber + longNumberDlm + "%");
		QFilter f2 = new QFilter("standard", "=", Long.valueOf(standardId.toString()));
		QFilter f3 = new QFilter("createorg", "in", useOrgs);
		QFilter[] qFilters = new QFilter[]{f1,f2,f3};
		ORM orm = ORM.create();
		try (DataSet ds = orm.queryDataSet(MasterDataStandardService.class.getName(),entity,
			"id", qFilters)) {
				Iterator<Row> iter = ds.iterator();
				while (iter.hasNext()) {
					final Row row = iter.next();
					if (row.getLong("id") != null) {
						list.add(row.getLong("id"));
					}
				}
			}
		return list;
	}

	/**
	 * 获取加载主数据的主键
	 * @param object 主数据对象或主键
	 * @return 主键，无法识别时为0
	 */
	public Long getDataByType(Object object){
		// Any other type, including null, leaves the result at 0.
		Long dataId = 0L;
		if ( object instanceof DynamicObject){
			DynamicObject createorg = (DynamicObject) object;
			dataId = ((Long)createorg.getPkValue());
		}else if (object instanceof Long ){
			dataId = ((Long)object);
		}
		return dataId;
	}
	
}
