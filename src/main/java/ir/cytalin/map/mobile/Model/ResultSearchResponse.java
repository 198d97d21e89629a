package ir.cytalin.map.mobile.Model;

import com.google.a.g;

public class ResultSearchResponse {
    private g data;
    int totalHits ;

    public int getCount() {
        return totalHits;
    }

    public g getResultItem() {
        return data;
    }
}
