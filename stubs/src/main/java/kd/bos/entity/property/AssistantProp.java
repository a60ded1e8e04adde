// Stand-in for the Kingdee Cosmic platform: an assistant-data property and its assistant group.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class AssistantProp extends DynamicProperty {

    private final String asstTypeId;

    public AssistantProp(String name, String alias, String asstTypeId) {
        super(name, alias);
        this.asstTypeId = asstTypeId;
    }

    public String getAsstTypeId() {
        return asstTypeId;
    }
}
