/*
 * Notification list item whose desc field is read from the JSON property introtext when Gson
 * deserializes it.
 */
package ir.cytalin.map.mobile.Model;

import com.google.gson.annotations.SerializedName;

public class ItemListNotifications {
    public int id;
    public String title;

    @SerializedName("introtext")
    public String desc;

    public String images;
    public String publish_up;
    public String publish_down;
    public int read_status;

}
