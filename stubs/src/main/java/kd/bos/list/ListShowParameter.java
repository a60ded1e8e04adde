// Stand-in for the Kingdee Cosmic platform: how a list form is to be shown.
package kd.bos.list;

public class ListShowParameter {

    private final String caption;
    private final String billFormId;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public ListShowParameter(String caption, String billFormId) {
        this.caption = caption;
        this.billFormId = billFormId;
    }

    public String getCaption() {
        return caption;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
}
