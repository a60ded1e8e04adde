/*
 * Finds the id of the newest BOM version for a material, using cached reads. It returns null when
 * the id is null or 0, when the material is missing or has versioning turned off, when no version
 * exists, or when any exception occurs.
 */
package kd.bd.master.mservice;

import java.util.LinkedHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 主数据服务提供者
 *
 */
public class MasterDataService {

    private static final Log logger = LogFactory.getLog(MasterDataService.class);

    public static final String ENTITY_MATERIAL = "bd_material";
    public static final String ENTITY_MATERIALVERSION = "bd_bomversion";

    /**
     * 获取物料对应的版本
     *
     * @param materialId 物料
     * @return 获取物料对应的版本
     */
    public String getVersionByMaterial(Long materialId) {

        if (materialId == null || materialId == 0) {

            return null;
        }

        try {

            DynamicObject material = BusinessDataServiceHelper.loadSingleFromCache(materialId,
                    ENTITY_MATERIAL, "id,isenablematerialversion");
            if (material == null || !material.getBoolean("isenablematerialversion")) {

                return null;
            }
            // The versions are sorted by createtime descending, and the LinkedHashMap keeps that
            // order, so its first entry is the newest version.
            LinkedHashMap<Object, DynamicObject> materialversions = (LinkedHashMap<Object, DynamicObject>) BusinessDataServiceHelper.loadFromCache(ENTITY_MATERIALVERSION, "id",
                    new QFilter[] { new QFilter("material", "in", materialId) }, "createtime desc");

            if (materialversions == null || materialversions.isEmpty()) {

                return null;
            }
            DynamicObject materialversion = materialversions.entrySet().iterator().next().getValue();

            return materialversion.getString("id");
        } catch (Exception ex) {
            // The exception is logged and then swallowed, so a null result can mean either that no
            // version exists or that the lookup failed.
            logger.error(ex);

            return null;
        }
    }
}
