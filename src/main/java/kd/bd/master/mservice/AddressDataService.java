/*
 * Implements the address service by passing each save, query and delete call unchanged to
 * AddressServiceHelper, so all persistence logic lives there and this class keeps no state.
 */
package kd.bd.master.mservice;

import java.util.List;
import java.util.Map;

import kd.bd.master.helper.AddressServiceHelper;
import kd.bd.master.mservice.api.IAddressDataService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.orm.query.QFilter;

/**
 * 地址相关服务实现类， 实现对地址的保存、查询和删除
 **/
public class AddressDataService implements IAddressDataService {

    /**
     * 保存地址信息
     *
     * @param customerAddressDatas 地址数据
     * @return 操作成功或失败
     */
    @Override
    public ApiResult saveCustomerAddress(List<DynamicObject> customerAddressDatas) {

        // The helper's ApiResult is returned as is, so success or failure reporting comes entirely
        // from it.
        return AddressServiceHelper.saveCustomerAddress(customerAddressDatas);
    }

    /**
     * 查询地址信息
     *
     * @param qfs 传入条件
     * @return 查询到的地址数据
     */
    @Override
    public Map<Object, DynamicObject> getCustomerAddress(List<QFilter> qfs){

        // The filters go straight to the helper, which builds the returned map.
        return AddressServiceHelper.getCustomerAddress(qfs);
    }

    /**
     * 删除地址信息
     *
     * @param ids 地址id列表
     * @return 删除操作成功或失败
     */
    @Override
    public ApiResult deleteCustomerAddress(List<Long> ids) {

        // Ids are not checked here for null or empty lists before delegation.
        return AddressServiceHelper.deleteCustomerAddress(ids);
    }
}
