// Stand-in for the Kingdee Cosmic platform: a flex property and the base property it hangs on.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FlexProp extends DynamicProperty {

    private final String basePropertyKey;

    public FlexProp(String name, String basePropertyKey) {
        super(name, null);
        this.basePropertyKey = basePropertyKey;
    }

    public String getBasePropertyKey() {
        return basePropertyKey;
    }
}
