// Stand-in for the Kingdee Cosmic platform: org answers from the store's bos_org objects
// (parent: the upper org or its key, none for the root; iscompany: whether the org is a company).
package kd.bos.servicehelper.org;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OrgUnitServiceHelper {

    public static long getRootOrgId() {
        for (DynamicObject org : BusinessDataServiceHelper.load("bos_org", "id,parent", null)) {
            if (org.getLong("parent") == 0L) {
                return org.getLong("id");
            }
        }
        return 0L;
    }

    /** The org itself or its nearest upper org that is a company, as a map with "id"; empty when none. */
    public static Map<String, Object> getCompanyfromOrg(Long orgId) {
        Map<String, Object> company = new HashMap<>();
        Long id = orgId;
        while (id != null && id != 0L) {
            DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache(id, "bos_org", "id,parent,iscompany");
            if (org == null) {
                break;
            }
            if (org.getBoolean("iscompany")) {
                company.put("id", org.getLong("id"));
                break;
            }
            id = org.getLong("parent");
        }
        return company;
    }
}
