/*
 * Pairs an Integer type tag with an untyped Object payload; both start null, and nothing here
 * checks that the payload matches the tag.
 */
package app.data;

public class InfoWrapper {

    private Integer info_type;
    private Object info_object;

    public Object getInfo_object() {
        return info_object;
    }

    public Integer getInfo_type() {
        return info_type;
    }

    public void setInfo_object(Object info_object) {
        this.info_object = info_object;
    }

    public void setInfo_type(Integer info_type) {
        this.info_type = info_type;
    }
}
