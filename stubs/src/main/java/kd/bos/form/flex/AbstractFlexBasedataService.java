// Stand-in for the Kingdee Cosmic platform: the base of a flex-field service the form engine calls.
package kd.bos.form.flex;

import kd.bos.form.field.events.BeforeF7SelectEvent;

public abstract class AbstractFlexBasedataService {

    public void beforeFlexItemF7(BeforeF7SelectEvent e) {
    }
}
