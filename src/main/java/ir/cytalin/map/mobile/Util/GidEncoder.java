/*
 * Static helpers for the values the app sends and checks: the fields payload of a place as JSON,
 * the gid as the server wants it, regex checks of user input, and clearing the map tile cache
 * when a new app version starts.
 */
package ir.cytalin.map.mobile.Util;

import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GidEncoder {

    /** The "filds" payload: the list of field maps as a JSON array. */
    public static String encode(List<HashMap<String, String>> fields) {
        return new Gson().toJson(fields);
    }

    /** The gid for op=getPopupInf/getImage; the server takes it as the app holds it. */
    public static String encode(String gid) {
        return gid;
    }

    public static boolean matchesPattern(String text, String regex) {
        return Pattern.compile(regex).matcher(text).matches();
    }

    public static Matcher getMatcher(String text, String regex) {
        return Pattern.compile(regex).matcher(text);
    }

    /** Deletes everything inside the tile cache folder, keeping the folder itself. */
    public static void reset(File tileCacheDir) {
        File[] files = tileCacheDir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) reset(file);
            file.delete();
        }
    }
}
