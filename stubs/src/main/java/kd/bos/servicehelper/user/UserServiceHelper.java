// Stand-in for the Kingdee Cosmic platform: users' main orgs from the store's bos_user objects (mainorg).
package kd.bos.servicehelper.user;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class UserServiceHelper {

    /** One map {user id: main org id} for each of the users that has a main org. */
    public static List<Map<Long, Long>> getUserMainOrgId(List<Long> userIds) {
        List<Map<Long, Long>> mainOrgs = new ArrayList<>();
        for (DynamicObject user : BusinessDataServiceHelper.load("bos_user", "id,mainorg",
                new QFilter[] { new QFilter("id", "in", userIds) })) {
            if (user.getLong("mainorg") != 0L) {
                mainOrgs.add(Collections.singletonMap(user.getLong("id"), user.getLong("mainorg")));
            }
        }
        return mainOrgs;
    }
}
