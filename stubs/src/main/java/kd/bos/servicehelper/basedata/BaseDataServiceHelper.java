// Stand-in for the Kingdee Cosmic platform: the control view of a base-data entity, from the store's
// bd_ctrlview objects (entity: the entity number, view: the view or its key).
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BaseDataServiceHelper {

    public static DynamicObject getCtrlview(String entity) {
        DynamicObject ctrl = BusinessDataServiceHelper.loadSingle("bd_ctrlview", "entity,view",
                new QFilter[] { new QFilter("entity", "=", entity) });
        return ctrl == null ? null : ctrl.getDynamicObject("view");
    }
}
