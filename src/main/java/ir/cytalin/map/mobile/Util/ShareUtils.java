/*
 * Sends text to other apps through an ACTION_SEND chooser: free text (the circle menu's share
 * button) or a place's name and address from the info sheet.
 */
package ir.cytalin.map.mobile.Util;

import android.app.Activity;
import android.content.Intent;

import ir.cytalin.map.mobile.Model.PopInfoResponse;
import ir.cytalin.map.mobile.Model.PopItemsKey;

/**
 * share pulls a title and a city value out of a place's popup fields and formats them; both paths
 * end in shareText, which wraps a plain-text ACTION_SEND intent in a chooser.
 */
public class ShareUtils {

    public static void shareText(Activity activity, String text) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lets the user pick the receiving app each time.
        activity.startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری"));
    }

    public static void share(Activity activity, PopInfoResponse popInfoResponse) {
        String title = "";
        String address = "";
        if (popInfoResponse.getPopInfo() != null) {
            for (int i = 0; i < popInfoResponse.getPopInfo().length; i++) {
                // Keeps the first matching non-empty value: once title is set, later items with
                // the same trimmed subject are skipped.
                if (popInfoResponse.getPopInfo()[i].getSubject().trim().equals(PopItemsKey.title) && title.equals(""))
                    title = popInfoResponse.getPopInfo()[i].getValue();
                if (popInfoResponse.getPopInfo()[i].getSubject().trim().equals(PopItemsKey.city) && address.equals(""))
                    address = popInfoResponse.getPopInfo()[i].getValue();
            }
        }
        // Each part is left out when empty; with neither found, an empty text is shared.
        String text = "";
        if (!title.equals("")) {
            text = "نام مکان : " + title + " \n\n ";
        }
        if (!address.equals("")) {
            text = text + "آدرس : " + address;
        }
        shareText(activity, text);
    }
}
