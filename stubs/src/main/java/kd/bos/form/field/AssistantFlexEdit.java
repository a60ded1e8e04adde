// Stand-in for the Kingdee Cosmic platform: an assistant-data item of a flex field on a form.
package kd.bos.form.field;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.FormView;

public class AssistantFlexEdit extends BasedataEdit {

    public AssistantFlexEdit(FormView view, DynamicProperty property) {
        super(view, property);
    }
}
