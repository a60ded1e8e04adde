// Stand-in for the Kingdee Cosmic platform: a group property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class GroupProp extends DynamicProperty {

    public GroupProp(String name) {
        super(name, null);
    }
}
