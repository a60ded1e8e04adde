// Stand-in for the Kingdee Cosmic platform: the event raised before a field's F7 list opens.
package kd.bos.form.field.events;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.list.ListShowParameter;

public class BeforeF7SelectEvent {

    private final Object source;
    private final DynamicProperty property;
    private final ListShowParameter formShowParameter;

    public BeforeF7SelectEvent(Object source, DynamicProperty property, ListShowParameter formShowParameter) {
        this.source = source;
        this.property = property;
        this.formShowParameter = formShowParameter;
    }

    public Object getSource() {
        return source;
    }

    public DynamicProperty getProperty() {
        return property;
    }

    public ListShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
