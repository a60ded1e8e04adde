// Stand-in for the Kingdee Cosmic platform: the parent property of a tree and its long-number delimiter.
package kd.bos.entity.property;

public class ParentBasedataProp extends GroupProp {

    private final String longNumberDLM;

    public ParentBasedataProp(String name, String longNumberDLM) {
        super(name);
        this.longNumberDLM = longNumberDLM;
    }

    public String getLongNumberDLM() {
        return longNumberDLM;
    }
}
