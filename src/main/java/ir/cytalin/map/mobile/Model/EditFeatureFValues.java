/*
 * Serializable holder for one field of an edited feature: its key, value, display name, type,
 * label, pattern and related ids. The fields are private and have getters only, so instances are
 * filled by reflection-based deserialization or Java serialization rather than by callers.
 */
package ir.cytalin.map.mobile.Model;

import java.io.Serializable;

public class EditFeatureFValues implements Serializable{
    private String key,value,name,fid,gid,
                 type,lable,comment,pattern,combo_value,duplicate;

    public String getCombo_value() {
        return combo_value;
    }

    public String getComment() {
        return comment;
    }

    public String getDuplicate() {
        return duplicate;
    }

    public String getFid() {
        return fid;
    }

    public String getGid() {
        return gid;
    }

    public String getKey() {
        return key;
    }

    public String getLable() {
        return lable;
    }

    public String getName() {
        return name;
    }

    public String getPattern() {
        return pattern;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
