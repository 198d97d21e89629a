/*
 * Search reply: the hits are left as a raw Gson JsonArray for callers to parse, and the hit total
 * comes from totalHits through getCount.
 */
package ir.cytalin.map.mobile.Model;

import com.google.gson.JsonArray;

public class ResultSearchResponse {
    private JsonArray data;
    int totalHits ;

    public int getCount() {
        return totalHits;
    }

    public JsonArray getResultItem() {
        return data;
    }
}
