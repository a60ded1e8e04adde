// Stand-in for the Kingdee Cosmic platform: a form's view; a tip shown on it goes to standard error.
package kd.bos.form;

import kd.bos.entity.datamodel.DataModel;

public class FormView {

    private final DataModel model;

    public FormView(DataModel model) {
        this.model = model;
    }

    public DataModel getModel() {
        return model;
    }

    public void showTipNotification(String tip) {
        System.err.println("TIP   " + tip);
    }
}
