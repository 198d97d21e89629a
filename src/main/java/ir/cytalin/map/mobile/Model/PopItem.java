/*
 * One subject and value row of feature details plus an integer size. It is Serializable, so it can
 * be carried inside PopInfoResponse.
 */
package ir.cytalin.map.mobile.Model;

import java.io.Serializable;

public class PopItem implements Serializable {

    private String Subject;
    private String Value;
    private int size;

    public int getSize() {
        return size;
    }

    public String getSubject() {
        return Subject;
    }

    public String getValue() {
        return Value;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public void setValue(String value) {
        Value = value;
    }
    /**
     * Prints Subject and Value only; size does not appear.
     */
    @Override
    public String toString() {
        return "PopItem{" +
                "Subject='" + Subject + '\'' +
                ", Value='" + Value + '\'' +
                '}';
    }
}
