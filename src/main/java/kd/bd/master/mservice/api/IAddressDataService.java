package kd.bd.master.mservice.api;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.orm.query.QFilter;

/**
 * 地址相关服务接口， 提供地址的保存、查询和删除
 **/
public interface IAddressDataService {

    /**
     * 保存地址信息
     *
     * @param customerAddressDatas 地址数据
     * @return 操作成功或失败
     */
    ApiResult saveCustomerAddress(List<DynamicObject> customerAddressDatas);

    /**
     * 查询地址信息
     *
     * @param qfs 传入条件
     * @return 查询到的地址数据
     */
    Map<Object, DynamicObject> getCustomerAddress(List<QFilter> qfs);

    /**
     * 删除地址信息
     *
     * @param ids 地址id列表
     * @return 删除操作成功或失败
     */
    ApiResult deleteCustomerAddress(List<Long> ids);
}
