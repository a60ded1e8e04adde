// Stand-in for the Kingdee Cosmic platform: a base-data field on a form.
package kd.bos.form.field;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.FormView;

public class BasedataEdit {

    private final FormView view;
    private final DynamicProperty property;

    public BasedataEdit(FormView view, DynamicProperty property) {
        this.view = view;
        this.property = property;
    }

    public FormView getView() {
        return view;
    }

    public DynamicProperty getProperty() {
        return property;
    }
}
