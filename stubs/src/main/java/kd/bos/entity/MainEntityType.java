// Stand-in for the Kingdee Cosmic platform: an entity type, its name and properties.
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType {

    private final String name;
    private final Map<String, DynamicProperty> properties = new HashMap<>();

    public MainEntityType(String name, DynamicProperty... properties) {
        this.name = name;
        for (DynamicProperty property : properties) {
            this.properties.put(property.getName(), property);
        }
    }

    public String getName() {
        return name;
    }

    public DynamicProperty getProperty(String name) {
        return properties.get(name);
    }

    public DynamicProperty findProperty(String name) {
        return getProperty(name);
    }
}
