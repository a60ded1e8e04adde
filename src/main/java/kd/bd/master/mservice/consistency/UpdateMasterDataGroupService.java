/*
 * Assigns a batch of master-data records to a group under a group standard, as a step of an
 * eventual-consistency transaction. execute reads entity, dataIds, groupId and groupStrandId from
 * a CommonParam map. It builds id-only objects and passes them to
 * MasterDataStandardService.updateGroupStandard. A failed update is thrown rather than returned.
 */
package kd.bd.master.mservice.consistency;

import com.alibaba.fastjson.JSONArray;

import java.util.Map;

import kd.bd.master.mservice.MasterDataStandardService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.invoke.CommonDtxResponse;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.api.EventualConsistencyService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class UpdateMasterDataGroupService extends EventualConsistencyService {

	private static Log logger = LogFactory.getLog(UpdateMasterDataGroupService.class);

	@Override
	public DtxResponse execute(Object param, Object lastParam) throws Exception {
		
		logger.info("call UpdateMasterDataGroupService");
		CommonDtxResponse result = new CommonDtxResponse();
		Map<String, Object> map = null;
		if(param instanceof CommonParam) {
			map = ((CommonParam)param).getAll();	
		}else {
			throw new KDBizException("invalid parameter");
		}
		Object entityParam = map.get("entity");
		Object dataIdParam = map.get("dataIds");
		Object groupIdParam = map.get("groupId");
		Object groupStrandIdParam = map.get("groupStrandId");
		// Only entity is checked for blankness; the others need only be non-null, so a non-numeric
		// groupId fails in parseLong and a non-JSONArray dataIds fails in the cast.
		if(StringUtils.isBlank(entityParam) || dataIdParam == null || groupIdParam == null || 
				groupStrandIdParam == null) {
			throw new KDBizException("parameter should not be null");
		}
		String entity = (String) entityParam;
		JSONArray dataIds = (JSONArray) dataIdParam;
		// toString then parseLong accepts a number or numeric string, so 42 and "42" both give
		// 42L.
		Long groupId = Long.parseLong(groupIdParam.toString());
		Long groupStrandId = Long.parseLong(groupStrandIdParam.toString());
		// An empty dataIds yields a zero-length array that is still passed on.
		DynamicObject[] datas = new DynamicObject[dataIds.size()];
		DynamicObject data = null;
		logger.info("call UpdateMasterDataGroupService:dataIdSize="+dataIds.size()+",groupId="+groupId+",groupStrandId="+groupStrandId);
		for(int i = 0, len = dataIds.size(); i < len; i++) {
			// Each object is new and holds only its id, so the update receives record identities,
			// not loaded data.
			data = BusinessDataServiceHelper.newDynamicObject(entity);
			data.set("id", dataIds.get(i));
			datas[i] = data;
		}
		
		MasterDataStandardService masterDataStandardSrv = new MasterDataStandardService(); 
		ApiResult updateGrpResult = masterDataStandardSrv.updateGroupStandard(datas, groupId, groupStrandId);
		boolean isSuccess =  updateGrpResult.getSuccess();
		String msg = updateGrpResult.getMessage();		
		// A failure leaves execute as an exception carrying the service message, not as a returned
		// result.
		if(!isSuccess) {
			throw new KDBizException(msg);
		}
		result.put("success", isSuccess);
		result.put("message", msg);
		return result;
	}

}
