/*
 * Saves, loads and deletes records of the bd_address entity through the platform's service
 * helpers. Save and delete catch any exception, log it and return it as a failure ApiResult rather
 * than throwing.
 */
package kd.bd.master.helper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 地址服务帮助类，在地址实体上保存、查询和删除地址
 **/
public class AddressServiceHelper {

    private static final Log logger = LogFactory.getLog(AddressServiceHelper.class);

    public static final String ENTITY_ADDRESS = "bd_address";

    /**
     * 保存地址信息
     *
     * @param customerAddressDatas 地址数据
     * @return 成功时为保存后的地址数据，否则为失败信息
     */
    public static ApiResult saveCustomerAddress(List<DynamicObject> customerAddressDatas) {
        try {
            // An empty list saves nothing. A null list throws NullPointerException inside the try,
            // so it comes back as a failure result.
            return ApiResult.success(SaveServiceHelper.save(customerAddressDatas.toArray(new DynamicObject[0])));
        } catch (Exception ex) {
            logger.error(ex);
            return ApiResult.ex(ex);
        }
    }

    /**
     * 查询地址信息
     *
     * @param qfs 传入条件
     * @return 地址主键与地址数据
     */
    public static Map<Object, DynamicObject> getCustomerAddress(List<QFilter> qfs) {
        // There is no try here, unlike save and delete, so a failure or a null list is thrown to
        // the caller.
        return BusinessDataServiceHelper.loadFromCache(ENTITY_ADDRESS, qfs.toArray(new QFilter[0]));
    }

    /**
     * 删除地址信息
     *
     * @param ids 地址id列表
     * @return 成功时为删除的地址id，否则为失败信息
     */
    public static ApiResult deleteCustomerAddress(List<Long> ids) {
        try {
            DeleteServiceHelper.delete(ENTITY_ADDRESS, new QFilter[] { new QFilter("id", "in", ids) });
            // Success echoes the ids that were asked for, including any that matched no address,
            // because the deleted count is not checked.
            return ApiResult.success(ids);
        } catch (Exception ex) {
            logger.error(ex);
            return ApiResult.ex(ex);
        }
    }
}
