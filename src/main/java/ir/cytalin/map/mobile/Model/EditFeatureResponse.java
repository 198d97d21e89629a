/*
 * Serializable response for editing a feature, holding its identifiers, name, zoom, timestamp,
 * ownership and status flags, three codes and two raw JSON arrays. Every scalar value, including
 * zoom and the flags, is stored as a string, so callers parse it as needed. The fields are private
 * and have getters only, so instances come from reflection-based deserialization.
 */
package ir.cytalin.map.mobile.Model;

import com.google.gson.JsonArray;

import java.io.Serializable;

public class EditFeatureResponse implements Serializable{
    /**
     * fValues and the_geomList stay as Gson JsonArray trees, and whoever reads them decides how
     * their elements are structured.
     */
    private String infoid,name,zoom,dateTime,isok, type,gid,isowner,opration,
                code1,code2,code3; private JsonArray fValues, the_geomList;


    public String getCode1() {
        return code1;
    }

    public String getCode2() {
        return code2;
    }

    public String getCode3() {
        return code3;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getGid() {
        return gid;
    }

    public String getInfoid() {
        return infoid;
    }

    public String getIsok() {
        return isok;
    }

    public String getIsowner() {
        return isowner;
    }

    public String getName() {
        return name;
    }

    public String getOpration() {
        return opration;
    }

    public String getType() {
        return type;
    }

    public String getZoom() {
        return zoom;
    }

    public JsonArray getThe_geomList() {
        return the_geomList;
    }

    public JsonArray getfValues() {
        return fValues;
    }

    @Override
    public String toString() {
        // Prints every field, with the two arrays shown as their JSON text.
        return "EditFeatureResponse{" +
                "infoid='" + infoid + '\'' +
                ", name='" + name + '\'' +
                ", zoom='" + zoom + '\'' +
                ", dateTime='" + dateTime + '\'' +
                ", isok='" + isok + '\'' +
                ", type='" + type + '\'' +
                ", gid='" + gid + '\'' +
                ", isowner='" + isowner + '\'' +
                ", opration='" + opration + '\'' +
                ", the_geomList='" + the_geomList + '\'' +
                ", code1='" + code1 + '\'' +
                ", code2='" + code2 + '\'' +
                ", code3='" + code3 + '\'' +
                ", fValues=" + fValues +
                '}';
    }
}
